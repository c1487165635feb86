package unnamed;

/**
 * A file could not be restored or decrypted; the message is shown and the next file goes on.
 */
public class RestoreException extends Exception {
    public RestoreException(String message) {
        super(message);
    }
}
