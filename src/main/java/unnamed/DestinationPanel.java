package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The folder a database or mail set's product writes its backup files to before they are sent. */
class DestinationPanel extends JPanel {
    private final BackupSet backupSet;
    private final JTextField directory = new JTextField(30);

    DestinationPanel(BackupSet backupSet) {
        super(new BorderLayout(5, 0));
        this.backupSet = backupSet;
        setBorder(BorderFactory.createTitledBorder(UIRes.messages.getMessage("V_BACKUP_DIR")));
        directory.setText(backupSet.getBackupDirectory());
        add(new JLabel(UIRes.messages.getMessage("V_FOLDER")), BorderLayout.WEST);
        add(directory, BorderLayout.CENTER);
    }

    /** Writes the folder into the backup set. */
    void apply() {
        backupSet.setBackupDirectory(directory.getText().trim());
    }
}
