package unnamed;

/**
 * Watches a backup set's files for changes while a run of it goes. The client keeps no change
 * journal on the platforms it runs on: each run reads the set's files anew, so the watch only
 * marks, in the debug trace, the time the run lasts.
 */
public class FileChangeMonitor {
    private final String backupSetId;
    private final String clientId;

    public FileChangeMonitor(String backupSetId, String clientId, AppContext context) {
        this.backupSetId = backupSetId;
        this.clientId = clientId;
    }

    public void start() {
        Log.debug("FileChangeMonitor", "start " + backupSetId + " " + clientId);
    }

    public void stop() {
        Log.debug("FileChangeMonitor", "stop " + backupSetId + " " + clientId);
    }
}
