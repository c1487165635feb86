package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file by which a run and others tell each other something, such as that the run is
 * going or that it is to stop. hasChanged tells whether someone else wrote it since it was
 * opened or last written here; close removes it.
 */
class MarkerFile {
    private final File file;
    private long seenTime;
    private long seenLength;

    MarkerFile(File file) throws IOException {
        this.file = file;
        File dir = file.getParentFile();
        if (dir != null && !FileUtil.mkdirs(dir)) throw new IOException("Cannot create " + dir);
        see();
    }

    /** Writes text as the marker's one line. */
    void write(String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write((text + System.getProperty("line.separator")).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        see();
    }

    boolean hasChanged() {
        return file.lastModified() != seenTime || file.length() != seenLength;
    }

    void close() throws IOException {
        if (file.exists() && !file.delete()) throw new IOException("Cannot delete " + file);
    }

    private void see() {
        seenTime = file.lastModified();
        seenLength = file.length();
    }
}
