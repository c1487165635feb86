package unnamed;

import java.util.EventListener;

/**
 * A listener of a run's events (BackupSetEvent). Each fire method of BackupSetEvent reaches the
 * hooks named in its javadoc; AbstractLogHandler gives empty hooks to override.
 */
public interface RunEventListener extends EventListener {

    /** fireLogInfoEvent: a line for the run's log. */
    public abstract void doLogInfo(BackupEvent event);

    /** fireLogWarnEvent. */
    public abstract void doLogWarn(BackupEvent event);

    /** fireLogErrorEvent, fireFSErrorEvent and fireInterruptedBySystemEvent; the value may be an exception. */
    public abstract void doLogError(BackupEvent event);

    /** fireLogServerInfoEvent: a line for the log kept on the server. */
    public abstract void doServerLogInfo(BackupEvent event);

    /** fireLogServerWarnEvent. */
    public abstract void doServerLogWarn(BackupEvent event);

    /** fireLogServerErrorEvent. */
    public abstract void doServerLogError(BackupEvent event);

    /** fireStartBackupEvent. */
    public abstract void onStartBackup(BackupEvent event);

    /** fireStartSnapShotEvent. */
    public abstract void onStartSnapShot(BackupEvent event);

    /** fireSetTotalNoProcessEvent: the number of entries to process (Integer). */
    public abstract void onSetTotalCount(BackupEvent event);

    /** fireSetTotalSizeEvent: the bytes to send (Long). */
    public abstract void onSetTotalSize(BackupEvent event);

    /** fireSetTotalUploadSizeEvent: the bytes sent so far (Long). */
    public abstract void onSetUploadedSize(BackupEvent event);

    /** fireSetCurrentFileNoEvent: the number of the entry in process (Integer). */
    public abstract void onSetCurrentFileNo(BackupEvent event);

    /** fireSetCurrentFilenameEvent: the name of the entry in process. */
    public abstract void onSetCurrentFilename(BackupEvent event);

    /** fireNoMoreRequestEvent: every request of the run is queued. */
    public abstract void onNoMoreRequest(BackupEvent event);

    /** fireCompletedEvent, first: the run's closing message, the text of its stop status. */
    public abstract void onStopStatus(BackupEvent event);

    /** fireCompletedEvent, last: the run is over. */
    public abstract void onCompleted(BackupEvent event);

    /** fireInterruptedByRunning, last: the run ends at once, as another run of the set is going. */
    public abstract void onInterruptedByRunning(BackupEvent event);

    /** fireCompletedEvent: the run is done; work still going stops. */
    public abstract void handleDone(BackupEvent event);

    /** fireInterruptedBySystemEvent: the run stops on an error of the system or the server. */
    public abstract void handleError(BackupEvent event);

    /** fireInterruptedByRunning: the run stops, another run of the set is going (value: the message key). */
    public abstract void handleWarning(BackupEvent event);

    /** fireInterruptedByUserEvent and fireInterruptedBySchedulerEvent: the run is cancelled. */
    public abstract void handleCancel(BackupEvent event);
}
