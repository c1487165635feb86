package unnamed;

/**
 * Stops a LocalDecryptCommand, and the delta merge it runs, when the user cancels. The second
 * constructor argument is not used.
 */
class ProgressListener2 implements ProgressObserver {
    private final LocalDecryptCommand command;

    ProgressListener2(LocalDecryptCommand command, Object unused) {
        this.command = command;
    }

    public void cancelRequested() {
        command.cancelled = true;
        DeltaContext context = LocalDecryptCommand.getDeltaContext(command);
        if (context != null) {
            context.cancel();
        }
    }
}
