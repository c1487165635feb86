package unnamed;

import java.io.IOException;

/**
 * Block checksums or the checksum information of a file are missing or unreadable.
 */
public class ChecksumException extends IOException {
}
