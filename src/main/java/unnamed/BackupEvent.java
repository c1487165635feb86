package unnamed;

import java.util.EventObject;

/**
 * One event of a run: its source and the value it carries, such as a log message, an exception,
 * a count or a size. toString gives the message, that is the value as text.
 */
public class BackupEvent extends EventObject {
    private final Object value;

    public BackupEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    /** The value the event carries; null when it carries none. */
    public Object getValue() {
        return value;
    }

    public String toString() {
        return value == null ? "" : value.toString();
    }
}
