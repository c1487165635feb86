/*
 * Drives the main window through the WindowUser helpers to check the backup source tree. A set
 * from the profile is chosen in the source menu, and its folder nodes are right-clicked to pick
 * popup items. Save then writes those picks, and they are read back by loading the settings file
 * again. The second test runs the new-set dialogs for the notes.ini set type and checks that the
 * tree's root is the data folder that notes.ini names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Backup > Select Backup Source > a set: its source tree in the Backup tab writes its selections. */
public class BackupSourceTest {

    /** Right-clicks the node of file in the panel's tree; the items of the popup menu it opens. */
    static List<AbstractButton> popup(TreeSelectionPanel panel, File file) throws Exception {
        // Walks from the root one path segment at a time: the part of file's path after the root's
        // folder path is split on '/'. The child whose text equals a segment is appended and
        // becomes the node searched next. For root /r and file /r/a/x.txt this gives "", "a" and
        // "x.txt"; the empty first segment matches no child, so path stays where it was.
        TreeNode node = (TreeNode) panel.tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String name : file.getPath().substring(((MailTreeRoot) node).getFilePath().length()).split("/")) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (name.equals(node.getChildAt(i).toString())) path = path.pathByAddingChild(node = node.getChildAt(i));
            }
        }
        // Copies into effectively final locals so the lambda below can use them.
        TreePath shown = path;
        JTree tree = panel.tree;
        // Tree geometry and events are handled on the event thread; invokeAndWait returns only
        // after the press was dispatched, so the menus can be checked afterwards.
        SwingUtilities.invokeAndWait(() -> {
            tree.makeVisible(shown);
            Rectangle r = tree.getPathBounds(shown);
            // The press is flagged as a popup trigger on button 3, 5 pixels inside the row's
            // bounds; makeVisible above expands the parents, so getPathBounds has a row to
            // measure.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        // The panel opens one of two menus depending on the node, so the visible one of selectMenu
        // and selectAllMenu is searched for its buttons.
        return find(panel.selectMenu.isVisible() ? panel.selectMenu : panel.selectAllMenu, AbstractButton.class);
    }

    @Test
    public void twoFoldersSelectedInTheFileTreeAreSavedWithTheProfile() throws Exception {
        File src = folder();
        File a = new File(src, "a"), b = new File(src, "b");
        // Folder c is never picked, so the saved selection must hold only a and b.
        new File(src, "c").mkdir();
        a.mkdir();
        b.mkdir();
        Files.writeString(new File(a, "x.txt").toPath(), "x");
        MainFrame frame = start(1, "bset.0.id=1", "bset.0.name=Docs", "bset.1.id=2", "bset.1.name=Photos");
        choose(open(frame.backupSourceMenu), "Photos");
        FileSourcePanel panel = find(frame.backupTab, FileSourcePanel.class).get(0);
        // Select All on two folders, then Deselect on a file inside a, leaves one deselected entry
        // under a selected folder.
        choose(popup(panel, a), "Select All");
        choose(popup(panel, b), "Select All");
        choose(popup(panel, new File(a, "x.txt")), "Deselect");
        click(frame.saveButton);

        // A fresh AppContext on the same settings file reads what Save wrote to disk rather than
        // the window's in-memory state.
        BackupSet saved = new AppContext(BrandResources.getContext().getSettingsFile()).getConfig().getBackupSet("2");
        assertEquals(List.of(a.getPath(), b.getPath()), saved.getSelectedSources());
        assertEquals(List.of(new File(a, "x.txt").getPath()), saved.getDeselectedSources());
    }

    @Test
    public void aNewLotusSetShowsTheDataFolderItsNotesIniNames() throws Exception {
        File lotus = folder();
        File data = new File(lotus, "notesdata");
        data.mkdir();
        Files.writeString(new File(data, "mail.nsf").toPath(), "mail");
        // The Directory value ends in '/', but the root is expected to hold data's path without
        // it.
        Files.writeString(new File(lotus, "notes.ini").toPath(), "[Notes]\nDirectory=" + data + "/\n");
        MainFrame frame = start(1);
        click(frame.newLotusItem);
        Dialog d = dialog();
        List<JTextField> fields = find(d, JTextField.class);
        // OK before the folder is filled in opens a nested dialog on d, which is dismissed next;
        // then the last text field gets the folder holding notes.ini and OK is pressed again.
        press(d, "OK");
        press(dialog(d), "OK");
        fields.get(fields.size() - 1).setText(lotus.getPath());
        press(d, "OK");

        FileSourcePanel panel = find(frame.backupTab, FileSourcePanel.class).get(0);
        MailTreeRoot root = (MailTreeRoot) panel.tree.getModel().getRoot();
        assertEquals(data.getPath(), root.getFilePath());
        assertEquals("mail.nsf", root.getChildAt(0).toString());
        BackupSet bs = (BackupSet) ProfileData.getBackupSets().get(0);
        // The new set's temp dir is expected to be temp under the application's home dir.
        assertEquals(new File(BrandResources.getContext().getHomeDir(), "temp").getPath(), bs.getTempDir());
    }
}
