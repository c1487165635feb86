package unnamed;

/**
 * Receives the events of a restore or decrypt run from its ProgressListener. Every handler does
 * nothing here; subclasses override the ones they show. Event values: Strings for names and
 * messages, Longs for sizes.
 */
public abstract class RestoreEventAdapter {

    public void doStartRestore(BackupEvent event) {
    }

    public void doStopRestore(BackupEvent event) {
    }

    public void doShowStatus(BackupEvent event) {
    }

    /** The backed-up path of the file now restored. */
    public void doSetCurrentFilename(BackupEvent event) {
    }

    /** The local file now written. */
    public void doSetSaveTo(BackupEvent event) {
    }

    /** The local file is complete. */
    public void doFileDownloaded(BackupEvent event) {
    }

    public void doSetTotalSize(BackupEvent event) {
    }

    public void setBytesRestored(BackupEvent event) {
    }

    /** Size of the file now written. */
    public void setTotalSaved(BackupEvent event) {
    }

    /** Bytes of the file now written so far. */
    public void setBytesSaved(BackupEvent event) {
    }
}
