package unnamed;

/** Cancels the steps of a backup run that are still to come when the run stops. */
class BackupSetListener extends AbstractLogHandler {
    private final BackupSetCommand owner;

    BackupSetListener(BackupSetCommand owner) {
        this.owner = owner;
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
