package unnamed;

/**
 * Empty hooks for every event of a run, so a listener overrides only those it needs. The
 * javadoc of RunEventListener tells which fire method of BackupSetEvent reaches which hook.
 */
public abstract class AbstractLogHandler implements RunEventListener {
    public void doLogInfo(BackupEvent event) {
    }

    public void doLogWarn(BackupEvent event) {
    }

    public void doLogError(BackupEvent event) {
    }

    public void doServerLogInfo(BackupEvent event) {
    }

    public void doServerLogWarn(BackupEvent event) {
    }

    public void doServerLogError(BackupEvent event) {
    }

    public void onStartBackup(BackupEvent event) {
    }

    public void onStartSnapShot(BackupEvent event) {
    }

    public void onSetTotalCount(BackupEvent event) {
    }

    public void onSetTotalSize(BackupEvent event) {
    }

    public void onSetUploadedSize(BackupEvent event) {
    }

    public void onSetCurrentFileNo(BackupEvent event) {
    }

    public void onSetCurrentFilename(BackupEvent event) {
    }

    public void onNoMoreRequest(BackupEvent event) {
    }

    public void onStopStatus(BackupEvent event) {
    }

    public void onCompleted(BackupEvent event) {
    }

    public void onInterruptedByRunning(BackupEvent event) {
    }

    public void handleDone(BackupEvent event) {
    }

    public void handleError(BackupEvent event) {
    }

    public void handleWarning(BackupEvent event) {
    }

    public void handleCancel(BackupEvent event) {
    }
}
