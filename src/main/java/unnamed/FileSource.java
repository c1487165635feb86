package unnamed;

import java.io.File;

/** The entry of a file spooled for a backup set: read from file, named by its path under the spool folder. */
public class FileSource extends BackupFileEntry {

    public FileSource(File file, String path) {
        super(file, path, "");
    }
}
