package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A stream fetched from the server, buffered for reading in small pieces.
 */
public class StreamWrapper extends BufferedInputStream {

    public StreamWrapper(InputStream in) {
        super(in, 65536);
    }
}
