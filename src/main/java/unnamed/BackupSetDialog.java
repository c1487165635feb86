package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The dialog that adds a new backup set of one type to the profile: its name, its settings panel
 * and its filter panel. A subclass makes the set with its type's defaults and the two panels. OK
 * adds the set to the profile's backup sets; Cancel adds nothing.
 */
public abstract class BackupSetDialog extends DialogHost {
    /** Shown at the top of the dialog; each dialog sets it for its type. */
    static String newBackupSetMessage = "";
    /** Shown when OK is pressed while the filter panel names no backup folder. */
    static String sourceErrorMessage = "";

    protected BackupSet backupSet = null;
    /** The names of the profile's sets, so that a new set gets a free one. */
    protected ArrayList backupSetNames = new ArrayList();
    protected SettingsPanel settingsPanel = null;
    protected DestinationPanel filterPanel = null;

    private final KeyInputPanel namePanel = new KeyInputPanel(UIRes.messages.getMessage("V_NAME"), "", 25, false);
    private boolean added = false;

    public BackupSetDialog(Frame frame) {
        super(frame, "", true);
        ArrayList sets = ProfileData.getBackupSets();
        for (int i = 0; i < sets.size(); i++) backupSetNames.add(((BackupSet) sets.get(i)).getName());
        listenKeys(namePanel.getField());
    }

    /** Makes backupSet, a set of the dialog's type with its defaults. */
    protected abstract void createDefaultBackupSet();

    protected abstract Component getSettingsPanel();

    /** The filter panel, or null when the type has none. */
    protected abstract Component getFilterPanel();

    /** Shows the dialog for a new set; the set it added to the profile, or null when cancelled. */
    public final BackupSet showDialog() {
        createDefaultBackupSet();
        if (backupSet == null) return null;
        namePanel.getField().setText(backupSet.getName());
        JPanel form = new JPanel();
        form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
        form.setBorder(new EmptyBorder(10, 10, 0, 10));
        JLabel message = new JLabel(newBackupSetMessage);
        message.setAlignmentX(LEFT_ALIGNMENT);
        form.add(message);
        namePanel.setAlignmentX(LEFT_ALIGNMENT);
        form.add(namePanel);
        Component settings = getSettingsPanel();
        if (settings instanceof JPanel) ((JPanel) settings).setAlignmentX(LEFT_ALIGNMENT);
        form.add(settings);
        Component filter = getFilterPanel();
        if (filter != null) {
            if (filter instanceof JPanel) ((JPanel) filter).setAlignmentX(LEFT_ALIGNMENT);
            form.add(filter);
        }
        getContentPane().add(form, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return added ? backupSet : null;
    }

    protected void onOk() {
        String name = namePanel.getText();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, UIRes.messages.getMessage("M_ERR_NAME"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (settingsPanel != null) settingsPanel.apply();
        if (filterPanel != null && filterPanel.apply().length() == 0) {
            JOptionPane.showMessageDialog(this, sourceErrorMessage, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        backupSet.setName(name);
        ProfileData.getBackupSets().add(backupSet);
        added = true;
        dispose();
    }
}
