package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * A folder of the tree of a backup set's files as the server holds them. The server's list is
 * fetched elsewhere (RemoteTreeBuilder, on its own thread) and given to fill.
 */
public class RemoteFileTree extends BackupFileList {
    private volatile boolean shut = false;

    public RemoteFileTree(JobEntryList job, String path) {
        super(job, path);
    }

    /** The job of the server's tree, kept in the set's job folder. */
    public static JobEntryList createRemoteJob(File jobDir) {
        return new JobEntryList(jobDir, "RemoteFileList", new ShadowCopyControl(), 12);
    }

    public void open() throws IOException {
        shut = false;
        job.open();
    }

    /**
     * Adds the server's entries, named by their full paths, in any order; the folders above them
     * are added where the list lacks them. Nothing is added once the tree is shut down.
     */
    public synchronized void fill(Collection entries) {
        for (Iterator it = entries.iterator(); it.hasNext() && !shut; ) {
            addPathEntry((BackupFileEntry) it.next());
        }
    }

    /** Drops the entries once they are compared. */
    public void clear() {
        release();
    }

    /** Ends the tree: a fill still going stops, and the entries are dropped. */
    public void shutdown() {
        shut = true;
        synchronized (this) {
            release();
        }
    }
}
