package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Finds the files spooled for a backup set. A time limit leaves out the files changed after it,
 * which may still be being written; a limit of 0 or less leaves out nothing.
 */
public class RequestFileScanner {
    /** absolute path -> FileEntry, for what the last scan found */
    private final HashMap found = new HashMap();

    /** Finds the files and folders in root (and under it, when recursive) within the limit. */
    public void scan(File root, long limit, boolean recursive) {
        found.clear();
        add(root, limit, recursive);
    }

    private void add(File dir, long limit, boolean recursive) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!within(files[i], limit)) continue;
            found.put(files[i].getAbsolutePath(), new FileEntry(files[i]));
            if (recursive && files[i].isDirectory()) add(files[i], limit, true);
        }
    }

    /** The files and folders in dir within the limit, by name. */
    public Collection listFiles(File dir, long limit) {
        ArrayList list = new ArrayList();
        File[] files = dir.listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (!within(files[i], limit)) continue;
            FileEntry e = (FileEntry) found.get(files[i].getAbsolutePath());
            list.add(e != null ? e : new FileEntry(files[i]));
        }
        return list;
    }

    /** The entry of the file at the absolute path. */
    public FileEntry getRequest(String path) {
        FileEntry e = (FileEntry) found.get(path);
        return e != null ? e : new FileEntry(new File(path));
    }

    private static boolean within(File file, long limit) {
        return limit <= 0 || file.isDirectory() || file.lastModified() <= limit;
    }
}
