/*
 * Unpacks a zip stream into a folder, entry by entry in stream order. Each file's parent folders
 * are created first, then its bytes are written and its time is set.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks zip streams. */
public class StreamCopier {

    /** Unpacks the zip in into dir, keeping each entry's time, and closes in. */
    public static void extract(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    FileUtil.mkdirs(target);
                } else {
                    // A file entry may come before any entry for its folder.
                    if (target.getParentFile() != null) FileUtil.mkdirs(target.getParentFile());
                    OutputStream out = new FileOutputStream(target);
                    try {
                        zip.transferTo(out);
                    } finally {
                        out.close();
                    }
                }
                // Folders get their time as well; an entry without a time keeps the time it was
                // written.
                if (entry.getLastModifiedTime() != null) target.setLastModified(entry.getLastModifiedTime().toMillis());
            }
        } finally {
            // Closing the zip stream closes in too.
            zip.close();
        }
    }
}
