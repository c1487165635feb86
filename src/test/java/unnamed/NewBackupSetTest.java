/*
 * Drives the Backup Set > New menu items of a started main window and reads each result from
 * ProfileData's list of sets, where the last entry is the newest. OK on a type's dialog appends a
 * set, which the Backup tab then selects. An empty name raises a second dialog and keeps the first
 * one open until Cancel, which adds nothing. The Windows-only items are disabled, so the Exchange
 * dialog is opened by calling the controller on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Backup Set > New > a type: the type's dialog adds a set with its defaults to the profile. */
public class NewBackupSetTest {

    /**
     * Throws IndexOutOfBoundsException on an empty list; the tests call it only after OK has added
     * a set.
     */
    private static BackupSet last() {
        ArrayList sets = ProfileData.getBackupSets();
        return (BackupSet) sets.get(sets.size() - 1);
    }

    @Test
    public void fileAndMySqlSetsGetTheirTypeAndTheFirstFreeName() throws Exception {
        MainFrame frame = start(1, "bset.0.id=1", "bset.0.name=FileBackupSet-1");
        click(frame.newBackupSetItem);
        press(dialog(), "OK");
        // FileBackupSet-1 already exists, so the default name moves on to the next free number, 2.
        assertEquals("FileBackupSet-2", last().getName());
        assertEquals(BackupSet.FILE, last().getType());
        assertEquals(last().getId(), frame.getBackupPanel().getSelectedBackupSetId());

        click(frame.newMySqlItem);
        press(dialog(), "OK");
        assertEquals("MySQLBackupSet-1", last().getName());
        assertEquals("MySQL", last().getType());
        assertTrue(last().getBackupDirectory().endsWith("backup/MySQL"));
        // A database set selects exactly one source: a folder named by the set's id under its
        // backup directory.
        assertEquals(List.of(new File(last().getBackupDirectory(), last().getId()).getPath()), last().getSelectedSources());
        // The generated encryption key is 24 characters long.
        assertEquals(24, last().getEncryptionKey().length());
    }

    @Test
    public void anEmptyNameIsRefusedAndCancelAddsNothing() throws Exception {
        MainFrame frame = start(1);
        click(frame.newOracleItem);
        Dialog d = dialog();
        find(d, JTextField.class).get(0).setText("");
        press(d, "OK");
        // dialog(d) picks the refusal message raised over d; once it is answered, d must still be
        // showing.
        press(dialog(d), "OK");
        assertTrue(d.isShowing());
        press(d, "Cancel");
        assertEquals(0, ProfileData.getBackupSets().size());
    }

    @Test
    public void windowsOnlyTypesAreOffHereButTheExchangeDialogAddsItsSet() throws Exception {
        MainFrame frame = start(1);
        assertFalse(frame.newSysStateItem.isEnabled() || frame.newExchangeItem.isEnabled()
            || frame.newMsExMailItem.isEnabled() || frame.newSqlItem.isEnabled());
        // invokeLater rather than invokeAndWait, because the modal dialog would block the caller;
        // the test thread then finds the dialog and presses OK.
        SwingUtilities.invokeLater(() -> MainController.newExchangeBackupSet(false, false));
        press(dialog(), "OK");
        assertEquals("Microsoft Exchange Server", last().getType());
        assertEquals(List.of(new File(last().getBackupDirectory(), last().getId()).getPath()), last().getSelectedSources());
        assertEquals(1, ProfileData.getBackupSets().size());
    }
}
