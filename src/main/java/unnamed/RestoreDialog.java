/*
 * Lays out the restore dialog and, on start, chains a RestoreProgressTracker, which feeds the
 * Restore tab and this dialog's status line, behind a ProgressListener into a new RestoreWorker.
 * The restore then runs on a thread named "Restore". The restore set's type picks one of three
 * worker methods, and a verify pass follows. The finally block always reports an end message and
 * clears the running state.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Restores what is ticked in a restore source: asks where to (an empty folder restores to the
 * original places) and whether to restore permissions, then runs a RestoreWorker. Its progress
 * shows in the Restore tab and its last status line here; Stop asks the worker to stop.
 */
public class RestoreDialog extends RunDialog implements StatusDisplay {
    private final MainFrame frame;
    private final RestoreSource source;
    private final JTextField folderField = new JTextField(30);
    private final JCheckBox permissionBox = new JCheckBox(UIRes.messages.getMessage("RESTORE_PERMISSIONS"));
    private final JLabel statusLabel = new JLabel(" ");

    public RestoreDialog(MainFrame frame, RestoreSource source) {
        super(frame, "RESTORE_FILES", "RESTORE_START");
        this.frame = frame;
        this.source = source;
        JPanel folder = new JPanel(new BorderLayout(5, 0));
        folder.add(new JLabel(UIRes.messages.getMessage("RESTORE_TO")), BorderLayout.WEST);
        folder.add(folderField, BorderLayout.CENTER);
        folder.add(DialogUtil.browseButton(this, folderField), BorderLayout.EAST);
        JPanel center = new JPanel(new GridLayout(0, 1, 0, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(folder);
        center.add(new JLabel(UIRes.messages.getMessage("RESTORE_TO_HINT")));
        center.add(permissionBox);
        center.add(statusLabel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Called from the restore thread, so the label change is queued onto the Swing event thread.
     */
    public void showStatus(final String status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(status);
            }
        });
    }

    /** Runs the restore in its own thread. */
    protected void start() {
        RestorePanel panel = frame.getRestorePanel();
        // Rows from the previous run are dropped before this run adds any.
        panel.logTable.clear();
        final RestoreProgressTracker tracker = new RestoreProgressTracker(panel, this);
        // progress is inherited from RunDialog; this run's listener is stored there.
        progress = new ProgressListener(tracker);
        final AppContext context = BrandResources.getContext();
        final BackupSet bs = source.getBackupSet();
        // The timestamp is the start time formatted as year-month-day-hour-minute-second joined by
        // hyphens.
        final RestoreWorker worker = new RestoreWorker(context, context.getConfig().getServerAddress(),
            context.getUserProfile().getLoginName(), bs.getId(), bs.getEncryptionKey(), "",
            new File(folderField.getText().trim()), progress, this,
            new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()), permissionBox.isSelected());
        // Set before the thread starts, so the finally block's setRunning(false) always follows
        // it.
        setRunning(true);
        // The anonymous thread needs a final reference, and copying the field keeps this run's
        // listener even if progress is later replaced.
        final ProgressListener listener = progress;
        new Thread(new Runnable() {
            public void run() {
                String end = UIRes.messages.getMessage("RESTORE_COMPLETED");
                listener.start();
                try {
                    RestoreSet set = source.buildRestoreSet();
                    // The type is matched by exact string; any other type, including an unknown
                    // one, goes to restoreItems.
                    if ("Microsoft Exchange Mail".equals(set.getType())) {
                        worker.restoreExchangeMessages(set);
                    } else if ("Microsoft Exchange Mail (MAPI)".equals(set.getType())) {
                        worker.restoreMapiMessages(set);
                    } else {
                        worker.restoreItems(set);
                    }
                    // The verify pass runs only when the restore method returned without throwing.
                    worker.runRestoreVerify();
                } catch (UserInterruptedException e) {
                    // A user interruption's message is shown as it is; any other Throwable, Errors
                    // included, is wrapped in RESTORE_FAILED, and String.valueOf turns a null
                    // message into "null".
                    end = e.getMessage();
                } catch (Throwable e) {
                    end = UIRes.messages.getMessage("RESTORE_FAILED", String.valueOf(e.getMessage()));
                } finally {
                    listener.stop(end);
                    setRunning(false);
                }
            }
        }, "Restore").start();
    }
}
