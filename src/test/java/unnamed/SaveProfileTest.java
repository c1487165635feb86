/*
 * Drives the main window through WindowUser to check saving and exiting. Each test starts the
 * program on a new home folder with the given profile lines and acts on the window. It then
 * rereads the settings file through a new AppContext and compares what each set saves. The exit
 * test installs a security manager so System.exit records its status instead of ending the JVM,
 * and must remove it in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Save (toolbar and menu) writes the profile, and a new start reads the same sets with the same
 * settings; Exit asks whether to save first.
 */
public class SaveProfileTest {

    /** The saved settings of every set of the profile in this settings file. */
    private static ArrayList settings(File file) throws Exception {
        ArrayList list = new ArrayList();
        // Reads the file through a new AppContext rather than the running one, so only what Save
        // wrote to disk is compared.
        for (Object bs : new AppContext(file).getConfig().getBackupSets()) list.add(((BackupSet) bs).save());
        return list;
    }

    @Test
    public void aStartAfterSaveShowsTheSameSetsWithTheSameSettings() throws Exception {
        // The profile starts with one set, Docs, which has one selected path.
        MainFrame frame = start(1, "bset.0.id=1", "bset.0.name=Docs", "bset.0.selected=/home/ann");
        File file = BrandResources.getContext().getSettingsFile();
        click(frame.newMySqlItem);
        Dialog d = dialog();
        // The second text field of the new set's dialog gets a key text before OK.
        find(d, JTextField.class).get(1).setText("my key");
        press(d, "OK");
        click(frame.saveButton);
        ArrayList saved = settings(file);
        // Two sets after the save, Docs and the new one. The new set's saved settings must equal
        // those of the running profile's second set, and Docs keeps its selected path.
        assertEquals(2, saved.size());
        assertEquals(((BackupSet) ProfileData.getBackupSets().get(1)).save(), saved.get(1));
        assertEquals("/home/ann", ((Properties) saved.get(0)).getProperty("selected"));

        // A second save, through the menu item rather than the toolbar button, must write the
        // third set as well.
        click(frame.newBackupSetItem);
        press(dialog(), "OK");
        click(frame.saveItem);
        assertEquals(3, settings(file).size());
    }

    @Test
    public void exitAsksToSaveAndCancelKeepsTheWindow() throws Exception {
        MainFrame frame = start(1, "bset.0.id=1", "bset.0.name=Docs");
        File file = BrandResources.getContext().getSettingsFile();
        // The modification time before any exit attempt; Cancel must leave it unchanged, showing
        // nothing was written.
        long written = file.lastModified();
        click(frame.newBackupSetItem);
        press(dialog(), "OK");
        click(frame.exitItem);
        press(dialog(), "Cancel");
        assertTrue(frame.isShowing());
        assertEquals(written, file.lastModified());

        int[] status = {-1};
        // A System.exit call now records its status and throws instead of ending the test JVM.
        // checkPermission is left empty so every other action is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // closing the question, or a save that fails, keeps the window too
            click(frame.exitItem);
            Dialog question = dialog();
            // Closes the question window as its close box would, rather than pressing one of its
            // buttons.
            SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
            SwingUtilities.invokeAndWait(() -> { }); // the exit has gone on
            assertTrue(frame.isShowing());
            // Turning the settings file into a folder makes the save fail, so Yes leads to an
            // error dialog that OK closes. The window must stay and no exit is recorded.
            assertTrue(file.delete() && file.mkdir());
            click(frame.exitItem);
            press(dialog(), "Yes");
            press(dialog(), "OK");
            assertTrue(frame.isShowing());
            assertEquals(-1, status[0]);
            // Removes the empty folder so the last save can write the file again.
            file.delete();

            // Yes now saves and exits: status 0 is recorded, the window is gone and the file holds
            // both sets.
            click(frame.exitItem);
            press(dialog(), "Yes");
        } finally {
            // Runs even when an assertion fails, so the recording manager does not stay in place
            // for later tests.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertFalse(frame.isShowing());
        assertEquals(2, settings(file).size());
    }
}
