package com.ixdaria.obc.core.bset.event;

import java.util.EventListener;
import java.util.Vector;

import unnamed.BackupEvent;
import unnamed.RunEventListener;

/**
 * The event support of a run of a backup set. Listeners are added and removed from any thread;
 * each fire method sends a BackupEvent, whose source is this object, to the hooks that
 * RunEventListener names for it, on the calling thread, in the order the listeners were added.
 * A listener that is not a RunEventListener is kept but gets no calls.
 */
public class BackupSetEvent {
    private static final int LOG_INFO = 0;
    private static final int LOG_WARN = 1;
    private static final int LOG_ERROR = 2;
    private static final int SERVER_INFO = 3;
    private static final int SERVER_WARN = 4;
    private static final int SERVER_ERROR = 5;
    private static final int START_BACKUP = 6;
    private static final int START_SNAPSHOT = 7;
    private static final int TOTAL_COUNT = 8;
    private static final int TOTAL_SIZE = 9;
    private static final int UPLOADED_SIZE = 10;
    private static final int CURRENT_FILE_NO = 11;
    private static final int CURRENT_FILENAME = 12;
    private static final int NO_MORE_REQUEST = 13;
    private static final int COMPLETED = 14;
    private static final int BY_SYSTEM = 15;
    private static final int BY_RUNNING = 16;
    private static final int CANCELLED = 17;

    private final Vector listeners = new Vector();

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void fireLogInfoEvent(String message) {
        fire(LOG_INFO, message);
    }

    public void fireLogWarnEvent(String message) {
        fire(LOG_WARN, message);
    }

    public void fireLogErrorEvent(String message) {
        fire(LOG_ERROR, message);
    }

    public void fireLogErrorEvent(Exception e) {
        fire(LOG_ERROR, e);
    }

    /** An error of the file system met while the change lists are made. */
    public void fireFSErrorEvent(String message) {
        fire(LOG_ERROR, message);
    }

    public void fireLogServerInfoEvent(String message) {
        fire(SERVER_INFO, message);
    }

    public void fireLogServerWarnEvent(String message) {
        fire(SERVER_WARN, message);
    }

    public void fireLogServerErrorEvent(String message) {
        fire(SERVER_ERROR, message);
    }

    public void fireStartBackupEvent(String message) {
        fire(START_BACKUP, message);
    }

    public void fireStartSnapShotEvent(String message) {
        fire(START_SNAPSHOT, message);
    }

    public void fireSetTotalNoProcessEvent(Integer count) {
        fire(TOTAL_COUNT, count);
    }

    public void fireSetTotalSizeEvent(Long size) {
        fire(TOTAL_SIZE, size);
    }

    public void fireSetTotalUploadSizeEvent(Long size) {
        fire(UPLOADED_SIZE, size);
    }

    public void fireSetCurrentFileNoEvent(Integer number) {
        fire(CURRENT_FILE_NO, number);
    }

    public void fireSetCurrentFilenameEvent(String name) {
        fire(CURRENT_FILENAME, name);
    }

    public void fireNoMoreRequestEvent(String message) {
        fire(NO_MORE_REQUEST, message);
    }

    /** The run is over; message is the text of its stop status. */
    public void fireCompletedEvent(String message) {
        fire(COMPLETED, message);
    }

    /** The run cannot go on: the system or the server failed it; message tells why. */
    public void fireInterruptedBySystemEvent(String message) {
        fire(BY_SYSTEM, message);
    }

    /** The run does not start: another run of the set is going; value is the message key. */
    public void fireInterruptedByRunning(String key) {
        fire(BY_RUNNING, key);
    }

    /** The user stopped the run; value is what the interrupt marker held. */
    public void fireInterruptedByUserEvent(String value) {
        fire(CANCELLED, value);
    }

    /** The scheduler stopped the run. */
    public void fireInterruptedBySchedulerEvent(String value) {
        fire(CANCELLED, value);
    }

    /** Sends one event to every listener, to the hooks of its kind. */
    private void fire(int kind, Object value) {
        BackupEvent event = new BackupEvent(this, value);
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            if (!(all[i] instanceof RunEventListener)) continue;
            RunEventListener l = (RunEventListener) all[i];
            switch (kind) {
                case LOG_INFO: l.doLogInfo(event); break;
                case LOG_WARN: l.doLogWarn(event); break;
                case LOG_ERROR: l.doLogError(event); break;
                case SERVER_INFO: l.doServerLogInfo(event); break;
                case SERVER_WARN: l.doServerLogWarn(event); break;
                case SERVER_ERROR: l.doServerLogError(event); break;
                case START_BACKUP: l.onStartBackup(event); break;
                case START_SNAPSHOT: l.onStartSnapShot(event); break;
                case TOTAL_COUNT: l.onSetTotalCount(event); break;
                case TOTAL_SIZE: l.onSetTotalSize(event); break;
                case UPLOADED_SIZE: l.onSetUploadedSize(event); break;
                case CURRENT_FILE_NO: l.onSetCurrentFileNo(event); break;
                case CURRENT_FILENAME: l.onSetCurrentFilename(event); break;
                case NO_MORE_REQUEST: l.onNoMoreRequest(event); break;
                case COMPLETED:
                    l.onStopStatus(event);
                    l.handleDone(event);
                    l.onCompleted(event);
                    break;
                case BY_SYSTEM:
                    l.doLogError(event);
                    l.handleError(event);
                    break;
                case BY_RUNNING:
                    l.handleWarning(event);
                    l.onInterruptedByRunning(event);
                    break;
                default: l.handleCancel(event); break;
            }
        }
    }
}
