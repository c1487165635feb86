package unnamed;

/**
 * Count shared by every restore worker; RestoreWorker.resetCounter clears it.
 */
public class RestoreCounter {
    public static int count = 0;
}
