package unnamed;

/** Cancels the making of a set's change lists when the run stops. */
class GeneratorEventListener extends AbstractLogHandler {
    private final BackupSetChangeGenerator owner;

    GeneratorEventListener(BackupSetChangeGenerator owner) {
        this.owner = owner;
    }

    public void handleDone(BackupEvent event) {
        owner.cancelled = true;
    }

    public void handleError(BackupEvent event) {
        owner.cancelled = true;
    }

    public void handleWarning(BackupEvent event) {
        owner.cancelled = true;
    }

    public void handleCancel(BackupEvent event) {
        owner.cancelled = true;
    }
}
