package unnamed;

import java.io.IOException;

/**
 * A file list of a backup set cannot be created, read or saved.
 */
public class FileListException extends IOException {
}
