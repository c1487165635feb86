package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A run of a backup set, on its own thread: it runs BackupSetCommand with a LogBridge writing the
 * run's log file, <home>/log/<set id>/<yyyy-MM-dd-HH-mm-ss>.log, and an InterruptMonitor
 * watching the run's markers, <home>/ipc/BackupJob/<set id>/running and interrupt. These lie
 * apart from <home>/ipc/BackupSet/<set id>/running, by which BackupSetCommand refuses a second
 * run, so the run's own marker never stops it.
 */
public class BackupJob extends Thread {
    private final AppContext context;
    private final String backupSetId;
    private final BackupSetEvent eventSupport = new BackupSetEvent();
    private final WorkFiles workFiles;
    private final Monitor monitor = new Monitor();
    private JobLog logger;
    private volatile boolean finished = false;

    public BackupJob(AppContext context, String backupSetId) {
        super("[Thread][BackupJob][" + backupSetId + "]");
        this.context = context;
        this.backupSetId = backupSetId;
        this.workFiles = new WorkFiles(new File(context.getHomeDir(), "ipc" + File.separator + "BackupJob" + File.separator + backupSetId));
    }

    public void run() {
        String start = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        logger = new JobLog(new File(context.getHomeDir(), "log" + File.separator + backupSetId + File.separator + start + ".log"));
        LogBridge bridge = new LogBridge(this);
        eventSupport.addListener(bridge);
        // an interrupt left by an earlier run is not this run's
        workFiles.getInterruptMarker().delete();
        InterruptMonitor watcher = new InterruptMonitor(this);
        watcher.setDaemon(true);
        watcher.start();
        try {
            // the start log needs the server's figures: connect a profile not connected yet
            if (context.getRemoteFileInfo() == null) context.connect();
        } catch (IOException e) {
            eventSupport.fireLogErrorEvent(e);
        }
        try {
            // BackupSetCommand hands its last argument to BackupRequestGenerator as the backup
            // mode; "" makes it take the set's own mode.
            new BackupSetCommand(context, backupSetId, eventSupport, "").run();
        } catch (RuntimeException e) {
            eventSupport.fireLogErrorEvent(e);
        } finally {
            setFinished(this, true);
            try {
                watcher.join();
            } catch (InterruptedException e) {
                // the log is closed all the same
            }
            eventSupport.removeListener(bridge);
            logger.close();
        }
    }

    /** Asks the run to stop, as a user: the interrupt marker gets "USER". */
    public void requestInterrupt() {
        try {
            new MarkerFile(workFiles.getInterruptMarker()).write("USER");
        } catch (IOException e) {
            eventSupport.fireLogErrorEvent(e);
        }
    }

    static BackupSetEvent getEventSupport(BackupJob job) {
        return job.eventSupport;
    }

    static Monitor getMonitor(BackupJob job) {
        return job.monitor;
    }

    static WorkFiles getWorkFiles(BackupJob job) {
        return job.workFiles;
    }

    static JobLog getLogger(BackupJob job) {
        return job.logger;
    }

    static ObcRes getResources(BackupJob job) {
        return AppContext.getResources();
    }

    /** Whether the run has ended. */
    public static boolean isFinished(BackupJob job) {
        return job.finished;
    }

    /** Whether the run has ended, so nothing is left to watch. */
    static boolean isStopRequested(BackupJob job) {
        return job.finished;
    }

    /** The run's log holds its status; nothing else reads it. */
    static void setStopStatus(BackupJob job, String status) {
    }

    static void setFinished(BackupJob job, boolean value) {
        job.finished = value;
        job.monitor.wake();
    }

    /** The markers of a run. */
    static class WorkFiles {
        private final File dir;

        WorkFiles(File dir) {
            this.dir = dir;
        }

        File getRunningMarker() {
            return new File(dir, "running");
        }

        File getInterruptMarker() {
            return new File(dir, "interrupt");
        }
    }

    /** The pauses of the InterruptMonitor; a pause ends early when the run finishes. */
    static class Monitor {
        synchronized void pause(long millis) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                // the pause just ends
            }
        }

        synchronized void wake() {
            notifyAll();
        }
    }

    /** The run's log file: "yyyy-MM-dd HH:mm:ss<TAB>INFO|WARN|ERROR<TAB>message" a line. */
    static class JobLog {
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private BufferedWriter out;

        JobLog(File file) {
            try {
                FileUtil.mkdirs(file.getParentFile());
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            } catch (IOException e) {
                Log.debug("BackupJob", "No log file " + file + ": " + e.getMessage());
            }
        }

        void info(String message) {
            write("INFO", message);
        }

        void warn(String message) {
            write("WARN", message);
        }

        void error(String message) {
            write("ERROR", message);
        }

        private synchronized void write(String level, String message) {
            if (out == null) return;
            try {
                String text = String.valueOf(message).replace('\r', ' ').replace('\n', ' ');
                out.write(format.format(new Date()) + "\t" + level + "\t" + text);
                out.newLine();
                out.flush();
            } catch (IOException e) {
                Log.debug("BackupJob", "Log not written: " + e.getMessage());
            }
        }

        synchronized void close() {
            if (out == null) return;
            try {
                out.close();
            } catch (IOException e) {
                Log.debug("BackupJob", "Log not closed: " + e.getMessage());
            }
            out = null;
        }
    }
}
