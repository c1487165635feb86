package unnamed;

import javax.swing.SwingUtilities;

/**
 * Watches the backups of this session while the main window is open: while they run it brings the
 * backup state up to date each second, and when one ends it first asks the server for the
 * account's new figures, then brings the summary up to date too.
 */
class SessionWatcher extends Thread {
    private static final long INTERVAL = 1000L;

    private final MainFrame frame;
    private volatile boolean running = true;

    SessionWatcher(MainFrame frame) {
        super("SessionWatcher");
        this.frame = frame;
        setDaemon(true);
    }

    public void run() {
        int lastCount = 0;
        int lastStarted = 0;
        while (running) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
            int count = MainController.getRunningBackupCount();
            int started = MainController.startedCount;
            if (count == 0 && lastCount == 0 && started == lastStarted) continue;
            if (count < lastCount + started - lastStarted) {
                try {
                    BrandResources.getContext().connect();
                } catch (Exception e) {
                    // the summary keeps the figures it has
                }
            }
            lastCount = count;
            lastStarted = started;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MainController.refreshBackupState();
                    frame.refreshSummary();
                }
            });
        }
    }

    /** Stops watching. */
    void shutdown() {
        running = false;
        interrupt();
    }
}
