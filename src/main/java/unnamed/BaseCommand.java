package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.util.UUID;

/**
 * A command run for a backup set, reporting on the set's event support.
 */
public abstract class BaseCommand implements Runnable {
    protected BaseCommand(BackupSetEvent event) {
    }

    /** A new id for this client's run, unique across runs and machines. */
    public static String createClientId() {
        return UUID.randomUUID().toString();
    }
}
