package unnamed;

/**
 * The local request generator's listener on its run's events: keeps the generator's stop status
 * and stops it, between entries, when the run is cancelled or fails.
 */
public class RequestEventListener extends AbstractLogHandler
{
    private final LocalRequestGenerator generator;

    public RequestEventListener(LocalRequestGenerator generator)
    {
        this.generator = generator;
    }

    public void doLogWarn(BackupEvent event)
    {
        if ("BS_STOP_SUCCESS".equals(generator.getStopStatus()))
        {
            LocalRequestGenerator.assignStopStatus(generator, "BS_STOP_SUCCESS_WITH_WARNING");
        }
    }

    public void doLogError(BackupEvent event)
    {
        String status = generator.getStopStatus();
        if ("BS_STOP_SUCCESS".equals(status) || "BS_STOP_SUCCESS_WITH_WARNING".equals(status))
        {
            LocalRequestGenerator.assignStopStatus(generator, "BS_STOP_SUCCESS_WITH_ERROR");
        }
    }

    /** The run failed on the system or the server. */
    public void handleError(BackupEvent event)
    {
        stop("BS_STOP_SYSTEM_ERROR");
    }

    /** Another run of the set is going; the value is the message key. */
    public void handleWarning(BackupEvent event)
    {
        stop(event.toString());
    }

    /** The user, or the scheduler ("SCHEDULER"), stopped the run. */
    public void handleCancel(BackupEvent event)
    {
        stop("SCHEDULER".equals(event.getValue()) ? "BS_STOP_INTERRUPTED_BY_SCHEDULER" : "BS_STOP_INTERRUPTED_BY_USER");
    }

    private void stop(String status)
    {
        LocalRequestGenerator.assignStopStatus(generator, status);
        LocalRequestGenerator.assignStopped(generator, true);
    }
}
