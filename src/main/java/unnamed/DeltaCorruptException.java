package unnamed;

import java.io.IOException;

/**
 * A delta does not fit the file it is applied to, or is cut short (DELTA_CORRUPT).
 */
public class DeltaCorruptException extends IOException {
    public DeltaCorruptException(String message) {
        super(message);
    }
}
