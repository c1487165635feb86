package unnamed;

import java.io.IOException;

/**
 * A file or a run could not be gone on with: the file cannot be reached, or the work was stopped
 * while it was being read. Callers treat it as an interruption, not as a fault of one file.
 */
public class AccessException extends IOException {

    public AccessException(String message) {
        super(message);
    }
}
