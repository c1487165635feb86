package unnamed;

/**
 * Told by a ProgressListener when the user asks the running restore or decrypt to stop.
 */
public interface ProgressObserver {
    void cancelRequested();
}
