package unnamed;

import java.util.Vector;

/**
 * The progress of one restore or decrypt run, as the workers report it (RestoreWorker,
 * LocalDecryptCommand and their restorers), passed on as events to the window that shows it. The
 * window's stop request goes back to the workers through their ProgressObservers.
 */
public class ProgressListener {
    private final RestoreEventAdapter adapter;
    private final Vector observers = new Vector();
    private volatile boolean cancelled = false;
    private long bytesRestored = 0;
    private long bytesSaved = 0;

    /** adapter may be null: the progress is then only counted. */
    public ProgressListener(RestoreEventAdapter adapter) {
        this.adapter = adapter;
    }

    public void addObserver(ProgressObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ProgressObserver observer) {
        observers.remove(observer);
    }

    /** The user's stop request: tells every observer. */
    public void cancel() {
        cancelled = true;
        Object[] snapshot = observers.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            ((ProgressObserver) snapshot[i]).cancelRequested();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void start() {
        if (adapter != null) adapter.doStartRestore(event(""));
    }

    public void stop(String message) {
        if (adapter != null) adapter.doStopRestore(event(message));
    }

    public void addMessage(String message) {
        if (adapter != null) adapter.doShowStatus(event(message));
    }

    public void addErrorMessage(String message) {
        addMessage(message);
    }

    public void addException(Exception e) {
        addErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /** The number of entries to restore; nothing shows it. */
    public void setTotalCount(Integer count) {
    }

    /** The entry now restored; nothing shows it. */
    public void setCurrentIndex(Integer index) {
    }

    public void setTotalSize(Long size) {
        if (adapter != null) adapter.doSetTotalSize(event(size));
    }

    /** The local file now written; its byte count starts again at 0. */
    public void setCurrentFile(String file) {
        bytesSaved = 0;
        if (adapter != null) {
            adapter.doSetSaveTo(event(file));
            adapter.setBytesSaved(event(new Long(0)));
        }
    }

    /** The backed-up path now restored. */
    public void setCurrentPath(String path) {
        if (adapter != null) adapter.doSetCurrentFilename(event(path));
    }

    public void setCurrentFileSize(Long size) {
        if (adapter != null) adapter.setTotalSaved(event(size));
    }

    /** Counts bytes written for the current file and for the whole run. */
    public void addBytes(long count) {
        bytesRestored += count;
        bytesSaved += count;
        if (adapter != null) {
            adapter.setBytesRestored(event(new Long(bytesRestored)));
            adapter.setBytesSaved(event(new Long(bytesSaved)));
        }
    }

    public void setFileCompleted(String file) {
        if (adapter != null) adapter.doFileDownloaded(event(file));
    }

    private BackupEvent event(Object value) {
        return new BackupEvent(this, value);
    }
}
