package unnamed;

import java.util.Vector;

/**
 * The state shared by the parts of one delta operation (generating a delta for a backup, or
 * merging one in a restore): the listeners told of its progress, and the stop request of the
 * user.
 */
public class DeltaContext {
    private final Vector listeners = new Vector();
    private volatile boolean cancelled = false;

    public DeltaContext() {
    }

    public void addListener(TaskEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskEventListener listener) {
        listeners.remove(listener);
    }

    public void fireStart(BackupEvent event) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((TaskEventListener) all[i]).doStart(event);
        }
    }

    public void fireFinish(BackupEvent event) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((TaskEventListener) all[i]).doFinish(event);
        }
    }

    /** Asks the operation to stop at its next step. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
