/*
 * Shows a backup set's encryption and local-copy settings as a single column of rows, filled from
 * the set once when built. Nothing is written back until apply is called, so closing the panel
 * without apply leaves the set unchanged.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.GridLayout;
import java.security.SecureRandom;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings of a new backup set: its encryption and its local copy. An encrypted set with no
 * key given gets a random one, kept in the set.
 */
class SettingsPanel extends JPanel {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 24;

    private final BackupSet backupSet;
    private final JCheckBox encrypt = new JCheckBox(UIRes.messages.getMessage("V_ENCRYPT"));
    private final JTextField key = new JTextField(20);
    private final JCheckBox localCopy = new JCheckBox(UIRes.messages.getMessage("V_LOCAL_COPY"));
    private final JTextField localCopyPath = new JTextField(20);
    private final JCheckBox compress = new JCheckBox(UIRes.messages.getMessage("V_LOCAL_COPY_COMPRESS"));
    private final JCheckBox skipOffsite = new JCheckBox(UIRes.messages.getMessage("V_LOCAL_COPY_ONLY"));

    SettingsPanel(BackupSet backupSet) {
        // One column with as many rows as components, 2 pixels apart, so each label sits on its
        // own row above its field.
        super(new GridLayout(0, 1, 0, 2));
        this.backupSet = backupSet;
        setBorder(BorderFactory.createTitledBorder(UIRes.messages.getMessage("V_SETTINGS")));
        // Any mode but "N" ticks the box, so a set with some other mode shows as encrypted and is
        // saved as "AES" by apply.
        encrypt.setSelected(!"N".equals(backupSet.getEncryptionMode()));
        key.setText(backupSet.getEncryptionKey());
        BackupSet.LocalCopySettings lc = backupSet.getLocalCopySettings();
        localCopy.setSelected(lc.isEnabled());
        localCopyPath.setText(lc.getPath());
        compress.setSelected(lc.isCompress());
        skipOffsite.setSelected(lc.isSkipOffsite());
        add(encrypt);
        add(new JLabel(UIRes.messages.getMessage("V_ENCRYPTION_KEY")));
        add(key);
        add(localCopy);
        add(new JLabel(UIRes.messages.getMessage("V_LOCAL_COPY_PATH")));
        add(localCopyPath);
        add(compress);
        add(skipOffsite);
    }

    /** Writes the panel's values into the backup set. */
    void apply() {
        if (encrypt.isSelected()) {
            backupSet.setEncryptionMode("AES");
            // Trimming makes a key of only spaces count as empty, so it is replaced by a random
            // key; a given key is stored trimmed.
            String text = key.getText().trim();
            backupSet.setEncryptionKey(text.length() > 0 ? text : randomKey());
        } else {
            // Only the mode changes here; the key already in the set stays.
            backupSet.setEncryptionMode("N");
        }
        // The set's own settings object is changed in place.
        BackupSet.LocalCopySettings lc = backupSet.getLocalCopySettings();
        lc.setEnabled(localCopy.isSelected());
        lc.setPath(localCopyPath.getText().trim());
        lc.setCompress(compress.isSelected());
        lc.setSkipOffsite(skipOffsite.isSelected());
    }

    private static String randomKey() {
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        // Each of the 24 characters is drawn from the 62 letters and digits of KEY_CHARS.
        for (int i = 0; i < KEY_LENGTH; i++) sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        return sb.toString();
    }
}
