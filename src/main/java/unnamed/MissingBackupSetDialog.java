/*
 * Builds a dialog, placed relative to the main frame, holding one label padded by 10 pixels that
 * shows the M_ERR_MISSING_BSET message.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/** Tells that the server holds no backup set of this id, which the profile has. */
class MissingBackupSetDialog extends DialogHost {

    MissingBackupSetDialog(MainFrame frame, String backupSetId) {
        super(frame, BrandResources.getTitle(), false);
        BackupSet bs = BrandResources.getContext().getConfig().getBackupSet(backupSetId);
        // When the profile has no set with this id, the id is used as the name as well, so the
        // message still gets both arguments.
        String name = bs == null ? backupSetId : bs.getName();
        JLabel label = new JLabel(UIRes.messages.getMessage("M_ERR_MISSING_BSET", name, backupSetId));
        label.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(label, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(frame);
    }
}
