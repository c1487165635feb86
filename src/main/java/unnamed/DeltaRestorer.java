package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prepares a file that is stored as a full version and deltas: writes the full version to the
 * merged file and the last delta to the delta file, applying the deltas before the last to the
 * merged file on the way, so that the caller's DeltaMerger(merged, delta) gives the file. The
 * items come from the server (RestoreWorker) or a local backup folder (LocalDecryptCommand), as
 * for FullRestorer. A key the user declines to give for them throws DeltaSkipException.
 */
public class DeltaRestorer {
    private final ArrayList deltaList;
    private final ArrayList fullList;
    private final File tempDir;
    private final File deltaFile;
    private final File mergedFile;
    private final DeltaContext context;
    private final Restorers restorers;

    public DeltaRestorer(AppContext session, String serverName, String accountName, String storageName,
                         String password, ArrayList deltaList, ArrayList fullList, File tempDir,
                         File deltaFile, File mergedFile, ProgressListener progress, Dialog parentDialog,
                         String restoreTag, RestoreWorker worker, DeltaContext context) {
        this(deltaList, fullList, tempDir, deltaFile, mergedFile, context, new Restorers() {
            public FullRestorer create(ArrayList items, File out) {
                return new FullRestorer(session, serverName, accountName, storageName, worker.password, items, out,
                                        progress, parentDialog, restoreTag, worker);
            }
        });
    }

    public DeltaRestorer(ArrayList deltaList, ArrayList fullList, String key, File tempDir, File deltaFile,
                         File mergedFile, ProgressListener reporter, Dialog parentDialog,
                         LocalDecryptCommand command, DeltaContext context) {
        this(deltaList, fullList, tempDir, deltaFile, mergedFile, context, new Restorers() {
            public FullRestorer create(ArrayList items, File out) {
                return new FullRestorer(items, command.encryptKey, tempDir, out, reporter, parentDialog, command);
            }
        });
    }

    private DeltaRestorer(ArrayList deltaList, ArrayList fullList, File tempDir, File deltaFile, File mergedFile,
                          DeltaContext context, Restorers restorers) {
        this.deltaList = deltaList;
        this.fullList = fullList;
        this.tempDir = tempDir;
        this.deltaFile = deltaFile;
        this.mergedFile = mergedFile;
        this.context = context;
        this.restorers = restorers;
    }

    public void restore() throws IOException, DeltaSkipException, UserInterruptedException {
        try {
            restorers.create(fullList, mergedFile).restore();
            for (int i = 0; i < deltaList.size(); i++) {
                ArrayList one = new ArrayList();
                one.add(deltaList.get(i));
                restorers.create(one, deltaFile).restore();
                if (i + 1 < deltaList.size()) {
                    File next = File.createTempFile("_restoreNext", ".tmp", tempDir);
                    try {
                        new DeltaMerger(mergedFile, deltaFile, context).mergeTo(next);
                        mergedFile.delete();
                        if (!next.renameTo(mergedFile)) {
                            throw new IOException("Cannot rename " + next.getAbsolutePath());
                        }
                    } finally {
                        next.delete();
                    }
                }
            }
        } catch (RestoreException e) {
            throw new DeltaSkipException(e.getMessage());
        }
    }

    /** Sets the time of the merged file; failures are not reported. */
    public void applyLastModified(File file, long time) {
        file.setLastModified(time);
    }

    /** Makes the FullRestorer that writes some items to a file. */
    private interface Restorers {
        FullRestorer create(ArrayList items, File out);
    }
}
