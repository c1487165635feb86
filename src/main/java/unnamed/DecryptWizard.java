/*
 * Builds a dialog with fields for the set, the backup folder, the target folder and the key, a
 * permissions box, and a log area below. Choosing a set refills the folder and key fields. The
 * start method checks that a key was typed, routes status and decrypted-file events to the log,
 * and runs LocalDecryptCommand on a worker thread named "Decrypt". Log lines are posted to the
 * event thread, and setRunning brackets the run so the end message follows every run.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Tools > Decrypt: restores the files of a local backup folder (as a local backup wrote it) into
 * another folder with the backup set's encryption key, through LocalDecryptCommand. The backup
 * set chosen gives the type and, by its local copy settings, the folder and key first shown.
 */
public class DecryptWizard extends RunDialog {
    private final JComboBox setBox = new JComboBox();
    private final JTextField sourceField = new JTextField(30);
    private final JTextField targetField = new JTextField(30);
    private final JPasswordField keyField = new JPasswordField(30);
    private final JCheckBox permissionBox = new JCheckBox(UIRes.messages.getMessage("RESTORE_PERMISSIONS"));
    private final JTextArea logArea = new JTextArea(12, 50);
    /**
     * Read once here; combo items are added in this list's order, so a combo index is also an
     * index into this list.
     */
    private final ArrayList sets = ProfileData.getBackupSets();

    public DecryptWizard(MainFrame frame) {
        super(frame, "DECRYPT_TITLE", "DECRYPT_START");
        for (int i = 0; i < sets.size(); i++) {
            setBox.addItem(((BackupSet) sets.get(i)).getName());
        }
        JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        fields.add(row("DECRYPT_BACKUP_SET", setBox, null));
        fields.add(row("DECRYPT_SOURCE", sourceField, DialogUtil.browseButton(this, sourceField)));
        fields.add(row("RESTORE_TO", targetField, DialogUtil.browseButton(this, targetField)));
        fields.add(row("ENCRYPT_KEY", keyField, null));
        fields.add(permissionBox);
        logArea.setEditable(false);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        setBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setChosen();
            }
        });
        // Called directly because the listener is added after the items, so the first set's folder
        // and key appear without any selection change.
        setChosen();
        pack();
        setLocationRelativeTo(frame);
    }

    private static JPanel row(String key, JComponent field, JButton button) {
        JPanel row = new JPanel(new BorderLayout(5, 0));
        JLabel label = new JLabel(UIRes.messages.getMessage(key));
        label.setFont(Fonts.defaultFont);
        // A fixed label width of 150 keeps the fields of all rows lined up.
        label.setPreferredSize(new java.awt.Dimension(150, label.getPreferredSize().height));
        row.add(label, BorderLayout.WEST);
        row.add(field, BorderLayout.CENTER);
        if (button != null) {
            row.add(button, BorderLayout.EAST);
        }
        return row;
    }

    private BackupSet chosenSet() {
        int i = setBox.getSelectedIndex();
        // An index of -1, as with a profile that has no sets, gives null.
        return i < 0 ? null : (BackupSet) sets.get(i);
    }

    /** Fills in the local copy folder and the key of the set chosen. */
    private void setChosen() {
        BackupSet bs = chosenSet();
        if (bs == null) {
            return;
        }
        // Left unchanged when the set has no local copy path; otherwise the folder is that path
        // joined with the set id, so "D:\copies" and id "123" give "D:\copies\123".
        if (!"".equals(bs.getLocalCopySettings().getPath())) {
            sourceField.setText(new File(bs.getLocalCopySettings().getPath(), bs.getId()).getAbsolutePath());
        }
        keyField.setText(bs.getEncryptionKey());
    }

    /**
     * Called from the worker thread, so the text area is changed only on the event thread.
     */
    private void log(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logArea.append(message + "\n");
            }
        });
    }

    protected void start() {
        // An empty key stops here with a warning; the folder fields are not checked.
        if (keyField.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, UIRes.messages.getMessage("INPUT_ENCRYPT_KEY"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        BackupSet bs = chosenSet();
        // With no set chosen, the file type is used.
        final String type = bs == null ? BackupSet.FILE : bs.getType();
        final File source = new File(sourceField.getText().trim());
        final File target = new File(targetField.getText().trim());
        // Clears the previous run's lines.
        logArea.setText("");
        progress = new ProgressListener(new RestoreEventAdapter() {
            public void doShowStatus(BackupEvent event) {
                log(event.toString());
            }

            public void doFileDownloaded(BackupEvent event) {
                log(UIRes.messages.getMessage("DECRYPT_MGR_FILE_DECRYPTED", event.toString()));
            }
        });
        // The key becomes a String built from the password field's characters.
        final LocalDecryptCommand command = new LocalDecryptCommand("", target, new String(keyField.getPassword()),
                                                                    progress, this, permissionBox.isSelected());
        setRunning(true);
        new Thread(new Runnable() {
            public void run() {
                String end = UIRes.messages.getMessage("DECRYPT_COMPLETED");
                try {
                    // Runs on this worker thread, so the dialog's own thread is not held while the
                    // files are restored.
                    command.restoreBackupSet(new RestoreSet(type, source));
                } catch (UserInterruptedException e) {
                    end = e.getMessage();
                } catch (Throwable e) {
                    // Any other failure is reported with its message; String.valueOf turns a null
                    // message into "null".
                    end = UIRes.messages.getMessage("DECRYPT_FAILED", String.valueOf(e.getMessage()));
                } finally {
                    log(end);
                    setRunning(false);
                }
            }
        }, "Decrypt").start();
    }
}
