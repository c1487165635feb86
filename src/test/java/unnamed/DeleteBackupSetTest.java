/*
 * Opens the delete menu on a profile of two sets and first declines, then accepts, the
 * confirmation for the first set. It then checks the set count, the backup panel's selected set,
 * and that all four set menus list only the remaining set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WindowUser.*;

import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

/** Backup Set > Delete > a set: after the user agrees, the set leaves the profile and the menus. */
public class DeleteBackupSetTest {

    @Test
    public void theConfirmedSetLeavesTheProfileAndEveryMenu() throws Exception {
        MainFrame frame = start(1, "bset.0.id=1", "bset.0.name=Docs", "bset.1.id=2", "bset.1.name=Photos");
        List<AbstractButton> items = open(frame.deleteMenu);
        assertEquals("Docs", items.get(0).getText());
        click(items.get(0));
        // Answering No must leave both sets in the profile.
        press(dialog(), "No");
        assertEquals(2, ProfileData.getBackupSets().size());

        click(items.get(0));
        press(dialog(), "Yes");
        assertEquals(1, ProfileData.getBackupSets().size());
        // With Docs gone, the backup panel must show the remaining set, id 2.
        assertEquals("2", frame.getBackupPanel().getSelectedBackupSetId());
        assertEquals("[Photos]", texts(open(frame.deleteMenu)) + "");
        assertEquals("[Photos]", texts(open(frame.startBackupMenu)) + "");
        assertEquals("[Photos]", texts(open(frame.backupSourceMenu)) + "");
        assertEquals("[Photos]", texts(open(frame.restoreSourceMenu)) + "");
    }
}
