package unnamed;

/**
 * The request generator's listener on its run's events: keeps the generator's stop status, stops
 * it when the run is cancelled or fails, and closes its request queue once every request is
 * queued, which ends the Dispatcher.
 */
public class BackupSetEventListener extends AbstractLogHandler {
    private final BackupRequestGenerator generator;

    public BackupSetEventListener(BackupRequestGenerator generator) {
        this.generator = generator;
    }

    public void doLogWarn(BackupEvent event) {
        if ("BS_STOP_SUCCESS".equals(generator.stopStatus)) generator.stopStatus = "BS_STOP_SUCCESS_WITH_WARNING";
    }

    public void doLogError(BackupEvent event) {
        if ("BS_STOP_SUCCESS".equals(generator.stopStatus) || "BS_STOP_SUCCESS_WITH_WARNING".equals(generator.stopStatus)) {
            generator.stopStatus = "BS_STOP_SUCCESS_WITH_ERROR";
        }
    }

    public void onNoMoreRequest(BackupEvent event) {
        generator.requestQueue.close();
    }

    /** The run failed on the system or the server. */
    public void handleError(BackupEvent event) {
        stop("BS_STOP_SYSTEM_ERROR");
    }

    /** Another run of the set is going; the value is the message key. */
    public void handleWarning(BackupEvent event) {
        stop(event.toString());
    }

    /** The user, or the scheduler ("SCHEDULER"), stopped the run. */
    public void handleCancel(BackupEvent event) {
        stop("SCHEDULER".equals(event.getValue()) ? "BS_STOP_INTERRUPTED_BY_SCHEDULER" : "BS_STOP_INTERRUPTED_BY_USER");
    }

    private void stop(String status) {
        generator.stopStatus = status;
        generator.cancelled = true;
        generator.requestQueue.cancel();
        DeltaContext delta = generator.deltaState;
        if (delta != null) delta.cancel();
    }
}
