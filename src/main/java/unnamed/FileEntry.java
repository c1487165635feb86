package unnamed;

import java.io.File;

/** A file or folder found by a RequestFileScanner. */
public class FileEntry {
    private final File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** The absolute path of the file. */
    public String getPath() {
        return file.getAbsolutePath();
    }
}
