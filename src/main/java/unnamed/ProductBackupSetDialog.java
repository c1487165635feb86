package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

/**
 * The new backup set dialog of every type but MS Exchange Server (BaseBackupSetDialog): File,
 * System State, Lotus, Exchange Mail, MS SQL, MySQL and Oracle. A type whose product writes its
 * backup files to a folder first (System State and the databases) also asks for that folder; a
 * Lotus set asks for the folder of the notes.ini that names its data folder.
 */
class ProductBackupSetDialog extends BackupSetDialog {
    private final String productName;
    private final String namePrefix;
    private final boolean usesBackupDirectory;
    /** A Lotus set's folder is the one of its notes.ini (getNotesIniDir). */
    private final boolean lotus;

    /**
     * @param productName the set's type, as BackupSet.getType gives it
     * @param namePrefix the start of the default name, such as "MySQL"
     * @param label the type's name in the New menu, for the title
     */
    ProductBackupSetDialog(Frame frame, String productName, String namePrefix, String label) {
        super(frame);
        this.productName = productName;
        this.namePrefix = namePrefix;
        lotus = productName.startsWith("Lotus");
        usesBackupDirectory = "System State".equals(productName) || "Microsoft SQL Server".equals(productName)
            || "MySQL".equals(productName) || "Oracle Database Server".equals(productName) || lotus;
        setTitle(UIRes.messages.getMessage("T_ADD", UIRes.messages.getMessage("SPACE_F", label)));
        if (lotus) {
            BackupSetDialog.newBackupSetMessage = UIRes.messages.getMessage("M_INF_NEW_LOTUS_BSET");
            BackupSetDialog.sourceErrorMessage = UIRes.messages.getMessage("M_ERR_NOTES_INI_DIR");
        } else if (usesBackupDirectory) {
            BackupSetDialog.newBackupSetMessage = UIRes.messages.getMessage("M_INF_NEW_BSET2", UIRes.messages.getMessage("V_DATABASE"));
            BackupSetDialog.sourceErrorMessage = UIRes.messages.getMessage("M_ERR_SOURCE", UIRes.messages.getMessage("V_DATABASE"));
        } else {
            BackupSetDialog.newBackupSetMessage = UIRes.messages.getMessage("M_INF_NEW_BSET");
            BackupSetDialog.sourceErrorMessage = "";
        }
    }

    protected void createDefaultBackupSet() {
        backupSet = new BackupSet(BrandResources.getContext());
        backupSet.setProductName(productName);
        backupSet.setId(Long.toString(System.currentTimeMillis()));
        String defaultName = namePrefix + UIRes.messages.getMessage("V_BSet") + "-";
        int i;
        // Find the first unused numbered name.
        for (i = 1; backupSetNames.contains(defaultName + Integer.toString(i)); i++);
        backupSet.setName(defaultName + Integer.toString(i));
        if (usesBackupDirectory && !lotus) {
            File dir = new File(BrandResources.getContext().getHomeDir(), "backup" + File.separator + namePrefix);
            backupSet.setBackupDirectory(dir.getPath());
        }
        backupSet.setDataFilter(new DataFilter());
        backupSet.setChunkSize(131072L);
        backupSet.setScheduled(false);
        backupSet.setActive(true);
    }

    protected Component getSettingsPanel() {
        if (settingsPanel == null) settingsPanel = new SettingsPanel(backupSet);
        return settingsPanel;
    }

    protected Component getFilterPanel() {
        if (filterPanel == null && usesBackupDirectory) filterPanel = new DestinationPanel(backupSet, lotus);
        return filterPanel;
    }
}
