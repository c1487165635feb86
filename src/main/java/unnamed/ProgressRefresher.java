package unnamed;

import javax.swing.SwingUtilities;

/**
 * Refreshes a RestoreProgressTracker's figures on the window once a second until the restore has
 * stopped, then once more. The second constructor argument is not used.
 */
class ProgressRefresher implements Runnable {
    private final RestoreProgressTracker tracker;

    ProgressRefresher(RestoreProgressTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    public void run() {
        Runnable refresh = new Runnable() {
            public void run() {
                tracker.refreshStatus();
            }
        };
        try {
            while (RestoreProgressTracker.getEndTimeOf(tracker) == 0L) {
                SwingUtilities.invokeLater(refresh);
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stop refreshing
        }
        SwingUtilities.invokeLater(refresh);
    }
}
