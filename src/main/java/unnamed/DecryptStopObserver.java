package unnamed;

/**
 * Stops a LocalDecryptCommand, and the delta merge it runs, when the user cancels. The second
 * constructor argument is not used.
 */
class DecryptStopObserver implements ProgressObserver {
    private final LocalDecryptCommand command;

    DecryptStopObserver(LocalDecryptCommand command, Object unused) {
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
