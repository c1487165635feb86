package unnamed;

/**
 * Cancels the steps of a backup run that are still to come when the run stops, and keeps the
 * run's stop status up to date with its warnings and errors for the whole run.
 */
class BackupSetListener extends AbstractLogHandler {
    private final BackupSetCommand owner;

    BackupSetListener(BackupSetCommand owner) {
        this.owner = owner;
    }

    /** A warning or error the Dispatcher logs after the request generator has ended still counts. */
    public void doLogWarn(BackupEvent event) {
        new BackupSetEventListener(owner.getRequestGenerator()).doLogWarn(event);
    }

    public void doLogError(BackupEvent event) {
        new BackupSetEventListener(owner.getRequestGenerator()).doLogError(event);
    }

    public void handleError(BackupEvent event) {
        BackupSetCommand.setCancelled(owner, true);
    }

    public void handleWarning(BackupEvent event) {
        BackupSetCommand.setCancelled(owner, true);
    }

    public void handleCancel(BackupEvent event) {
        BackupSetCommand.setCancelled(owner, true);
    }
}
