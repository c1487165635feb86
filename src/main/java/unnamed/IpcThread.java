package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the running marker of a backup set, ipc/BackupSet/(set id)/running in the home folder,
 * fresh while the set's backup runs, so that another run of the set started meanwhile sees it
 * running (BackupSetCommand takes a marker younger than 5 minutes as such). The marker is removed
 * when the run completes, on the run's own thread, so that a run started right after is not
 * refused.
 */
public class IpcThread extends Thread {
    /** How often the marker is touched, well inside the 5 minutes. */
    private static final long REFRESH_MS = 60 * 1000;

    protected final BackupSetCommand command;
    private File marker;
    private boolean done = false;

    public IpcThread(BackupSetCommand command, String name) {
        super(name);
        this.command = command;
        setDaemon(true);
    }

    /** The marker this thread keeps. */
    protected File getMarker() {
        return new File(command.getContext().getHomeDir(), "ipc" + File.separator + "BackupSet" + File.separator
                + command.getBackupSet().getId() + File.separator + "running");
    }

    public void run() {
        marker = getMarker();
        RunEventListener completion = new AbstractLogHandler() {
            public void handleDone(BackupEvent event) {
                end();
            }
        };
        command.getEvent().addListener(completion);
        try {
            long next = 0;
            while (!isDone() && !command.isFinished()) {
                if (System.currentTimeMillis() >= next) {
                    touch();
                    next = System.currentTimeMillis() + REFRESH_MS;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // ends the marker's upkeep
        } finally {
            command.getEvent().removeListener(completion);
            end();
        }
    }

    private synchronized boolean isDone() {
        return done;
    }

    private synchronized void touch() {
        if (done) return;
        marker.getParentFile().mkdirs();
        try {
            marker.createNewFile();
        } catch (IOException e) {
            Log.debug("IpcThread", "Cannot create " + marker + ": " + e.getMessage());
        }
        marker.setLastModified(System.currentTimeMillis());
    }

    /** Stops the upkeep and removes the marker. */
    private synchronized void end() {
        done = true;
        marker.delete();
    }
}
