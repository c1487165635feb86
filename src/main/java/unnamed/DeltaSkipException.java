package unnamed;

/**
 * The user declined to go on with a delta restore (no encryption key given for it). The restore
 * callers end the whole run with USER_INTERRUPTED.
 */
public class DeltaSkipException extends Exception {
    public DeltaSkipException(String message) {
        super(message);
    }
}
