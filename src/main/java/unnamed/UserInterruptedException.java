package unnamed;

/**
 * Thrown when the user stops a restore or decrypt; the run ends instead of going on to the next
 * file.
 */
public class UserInterruptedException extends Exception {
    public UserInterruptedException(String message) {
        super(message);
    }
}
