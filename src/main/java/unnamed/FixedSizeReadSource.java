package unnamed;

import java.io.IOException;

/**
 * The bytes of a file sent as they are, neither compressed nor encrypted: the block checksums
 * of a file (requests marked with the size code "8193").
 */
public class FixedSizeReadSource extends ContentStream {

    public FixedSizeReadSource(String path, long size) throws IOException {
        super(path, size);
    }
}
