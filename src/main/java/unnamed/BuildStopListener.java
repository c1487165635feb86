package unnamed;

/**
 * Stops the building of a tree of spooled files when the run stops. FileTreeBuilder's stop flag
 * is shared, so this stops every builder at work.
 */
class BuildStopListener extends AbstractLogHandler {

    BuildStopListener(FileTreeBuilder owner) {
    }

    public void handleDone(BackupEvent event) {
        FileTreeBuilder.setStopped(true);
    }

    public void handleError(BackupEvent event) {
        FileTreeBuilder.setStopped(true);
    }

    public void handleWarning(BackupEvent event) {
        FileTreeBuilder.setStopped(true);
    }

    public void handleCancel(BackupEvent event) {
        FileTreeBuilder.setStopped(true);
    }
}
