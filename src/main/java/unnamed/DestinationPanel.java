package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The folder a database or mail set's product writes its backup files to before they are sent, or
 * a Lotus set's folder of its notes.ini.
 */
class DestinationPanel extends JPanel {
    private final BackupSet backupSet;
    private final boolean notesIni;
    private final JTextField directory = new JTextField(30);

    DestinationPanel(BackupSet backupSet) {
        this(backupSet, false);
    }

    DestinationPanel(BackupSet backupSet, boolean notesIni) {
        super(new BorderLayout(5, 0));
        this.backupSet = backupSet;
        this.notesIni = notesIni;
        setBorder(BorderFactory.createTitledBorder(UIRes.messages.getMessage(notesIni ? "V_NOTES_INI_DIR" : "V_BACKUP_DIR")));
        directory.setText(notesIni ? backupSet.getNotesIniDir() : backupSet.getBackupDirectory());
        add(new JLabel(UIRes.messages.getMessage("V_FOLDER")), BorderLayout.WEST);
        add(directory, BorderLayout.CENTER);
    }

    /**
     * Writes the folder into the backup set; the folder. A set whose product spools its backup
     * files there backs up its spool folder, <backup folder>/<set id>.
     */
    String apply() {
        String dir = directory.getText().trim();
        if (notesIni) {
            backupSet.setNotesIniDir(dir);
        } else {
            backupSet.setBackupDirectory(dir);
            backupSet.selectOnly(new File(backupSet.getTempDir(), backupSet.getId()).getPath());
        }
        return dir;
    }
}
