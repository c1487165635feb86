package unnamed;

/**
 * The request generator's listener on a delta being made (DeltaContext): the file being scanned
 * is shown as the current file, and a failure of the delta is logged as a warning.
 */
public class TaskProgressListener extends AbstractBackupListener {
    private final BackupRequestGenerator generator;

    public TaskProgressListener(BackupRequestGenerator generator) {
        this.generator = generator;
    }

    public void doStart(BackupEvent event) {
        generator.backupSetEvent.fireSetCurrentFilenameEvent(event.toString());
    }

    public void doError(BackupEvent event) {
        generator.backupSetEvent.fireLogWarnEvent(event.toString());
    }
}
