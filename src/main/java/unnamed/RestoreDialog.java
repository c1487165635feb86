package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Restores what is ticked in a restore source: asks where to (an empty folder restores to the
 * original places) and whether to restore permissions, then runs a RestoreWorker. Its progress
 * shows in the Restore tab and its last status line here; Stop asks the worker to stop.
 */
public class RestoreDialog extends JDialog implements StatusDisplay {
    private final MainFrame frame;
    private final RestoreSource source;
    private final JTextField folderField = new JTextField(30);
    private final JCheckBox permissionBox = new JCheckBox(UIRes.messages.getMessage("RESTORE_PERMISSIONS"));
    private final JLabel statusLabel = new JLabel(" ");
    private final JButton startButton = new JButton(UIRes.messages.getMessage("RESTORE_START"));
    private final JButton stopButton = new JButton(UIRes.messages.getMessage("RESTORE_STOP"));
    private final JButton closeButton = new JButton(UIRes.messages.getMessage("CLOSE"));
    private ProgressListener progress = null;

    public RestoreDialog(MainFrame frame, RestoreSource source) {
        super(frame, UIRes.messages.getMessage("RESTORE_FILES"), true);
        this.frame = frame;
        this.source = source;
        JButton browse = new JButton(UIRes.messages.getMessage("BROWSE"));
        JPanel folder = new JPanel(new BorderLayout(5, 0));
        folder.add(new JLabel(UIRes.messages.getMessage("RESTORE_TO")), BorderLayout.WEST);
        folder.add(folderField, BorderLayout.CENTER);
        folder.add(browse, BorderLayout.EAST);
        JPanel center = new JPanel(new GridLayout(0, 1, 0, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(folder);
        center.add(new JLabel(UIRes.messages.getMessage("RESTORE_TO_HINT")));
        center.add(permissionBox);
        center.add(statusLabel);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(startButton);
        buttons.add(stopButton);
        buttons.add(closeButton);
        stopButton.setEnabled(false);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(folderField.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(RestoreDialog.this) == JFileChooser.APPROVE_OPTION) {
                    folderField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (progress != null) {
                    progress.cancel();
                }
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (closeButton.isEnabled()) {
                    dispose();
                }
            }
        });
        pack();
        setLocationRelativeTo(frame);
    }

    public void showStatus(final String status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(status);
            }
        });
    }

    /** Runs the restore in its own thread. */
    private void start() {
        RestorePanel panel = frame.getRestorePanel();
        panel.logTable.clear();
        final RestoreProgressTracker tracker = new RestoreProgressTracker(panel, this);
        progress = new ProgressListener(tracker);
        final AppContext context = BrandResources.getContext();
        final BackupSet bs = source.getBackupSet();
        final RestoreWorker worker = new RestoreWorker(context, context.getConfig().getServerAddress(),
            context.getUserProfile().getLoginName(), bs.getId(), bs.getEncryptionKey(), "",
            new File(folderField.getText().trim()), progress, this,
            new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()), permissionBox.isSelected());
        startButton.setEnabled(false);
        closeButton.setEnabled(false);
        stopButton.setEnabled(true);
        final ProgressListener listener = progress;
        new Thread(new Runnable() {
            public void run() {
                String end = UIRes.messages.getMessage("RESTORE_COMPLETED");
                listener.start();
                try {
                    BackupSet2 set = source.buildRestoreSet();
                    if ("Microsoft Exchange Mail".equals(set.getType())) {
                        worker.restoreExchangeMessages(set);
                    } else if ("Microsoft Exchange Mail (MAPI)".equals(set.getType())) {
                        worker.restoreMapiMessages(set);
                    } else {
                        worker.restoreItems(set);
                    }
                    worker.runRestoreVerify();
                } catch (UserInterruptedException e) {
                    end = e.getMessage();
                } catch (Throwable e) {
                    end = UIRes.messages.getMessage("RESTORE_FAILED", String.valueOf(e.getMessage()));
                } finally {
                    listener.stop(end);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            startButton.setEnabled(true);
                            closeButton.setEnabled(true);
                            stopButton.setEnabled(false);
                        }
                    });
                }
            }
        }, "Restore").start();
    }
}
