package unnamed;

import java.io.ByteArrayInputStream;

/**
 * A request's content that carries no bytes: the entry is sent with its sizes and times only.
 */
public class EmptyReadSource extends ContentStream {

    public EmptyReadSource(String path, long size) {
        super(new ByteArrayInputStream(new byte[0]), size);
    }
}
