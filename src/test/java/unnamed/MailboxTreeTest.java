/*
 * Builds the Backup tab on the Swing event thread for a mail set with id 7 and expands every row
 * of the mailbox tree. It compares the indented row text, the row icons and one table cell against
 * a copy of the example store. It then sends a click to the Inbox check box and reads the
 * selection back from the set. useExampleStore is shared with other tests and must run before any
 * code reads the store, because it sets the mapi.store property to point at the copy. Each test's
 * frame is disposed afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Backup tab of an Exchange Mail (MAPI) set: BackupPanel shows the mail store stand-in through
 * MailboxTreePanel (server, stores, both users' mailboxes, folders, messages, with their icons),
 * and a click on a node's check box selects it in the set.
 */
public class MailboxTreeTest {
    /**
     * The first user's mailbox as a backslash-separated path, the form in which the set records
     * selections; callers append folder names to it.
     */
    static final String ANN = "EXCH01\\Mailbox Store\\%2fO%3dACME%2fOU%3dSITE%2fCN%3dRECIPIENTS%2fCN%3dANN";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFrame frame;

    /** Makes a copy of example/mapi-store (server EXCH01, users Ann and Bob) the stand-in's store. */
    static File useExampleStore(File dir) throws Exception {
        // A relative path, resolved against the working directory, so the tests must run where the
        // example folder is.
        Path from = Paths.get("example/mapi-store");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields a folder before its contents, so each directory exists before its
            // files are copied. The root maps to dir itself, because relativize gives an empty
            // path; copying a directory creates only the directory, not its contents.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, dir.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The system property is global to the JVM and stays set after the test ends.
        System.setProperty("mapi.store", dir.getPath());
        return dir;
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            // Disposing on the event thread, and waiting for it, leaves no window open for the
            // next test.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    @Test
    public void showsTheStoreAndSelectsAClickedFolder() throws Exception {
        useExampleStore(tmp.newFolder("store"));
        File settings = tmp.newFile("settings.properties");
        Files.writeString(settings.toPath(), "bset.0.id=7\nbset.0.name=Mail\nbset.0.type=Microsoft Exchange Mail (MAPI)\n");
        BrandResources.setContext(new AppContext(settings));
        // The one-slot array lets the event-thread lambda hand the panel back to the test thread.
        MailboxTreePanel[] panel = new MailboxTreePanel[1];
        SwingUtilities.invokeAndWait(() -> {
            BackupPanel tab = new BackupPanel();
            tab.selectBackupSource("7");
            frame = new JFrame();
            frame.add(tab);
            frame.setSize(900, 700);
            frame.setVisible(true);
            // Takes the first MailboxTreePanel inside the tab.
            panel[0] = WindowUser.find(tab, MailboxTreePanel.class).get(0);
        });
        TreeTable table = panel[0].treeTable;
        JTree tree = table.getTree();
        StringBuilder rows = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            // getRowCount grows as each row is expanded, so the loop reaches every node. The
            // indent is the path depth: the server row's path is root plus EXCH01, which gives two
            // spaces.
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
                rows.append(" ".repeat(tree.getPathForRow(r).getPathCount())).append(tree.getPathForRow(r).getLastPathComponent()).append('\n');
            }
        });
        assertEquals(String.join("\n", "  EXCH01", "   Mailbox Store", "    Ann Archer", "     Calendar", "      Team lunch",
            "     Inbox", "      Projects", "       Plan", "      Hello Ann", "     Sent Items", "      Re: Hello Ann", "    BOB",
            "     Contacts", "     Inbox", "      Welcome", "   Public Folder Store", "    Announcements",
            "     Office closed Friday", ""), rows.toString());
        // Expected icons for rows 0 to 5 in order: server, mailbox store, mailbox, calendar
        // folder, appointment, and the default icon for row 5, Inbox.
        Icon[] icons = { MailboxTreePanel.SERVER_ICON, MailboxTreePanel.MAILBOX_STORE_ICON, MailboxTreePanel.MAILBOX_ICON,
            MailboxTreePanel.CALENDAR_FOLDER_ICON, MailboxTreePanel.APPOINTMENT_ICON, MailboxTreePanel.DEFAULT_ICON };
        for (int r = 0; r < icons.length; r++) {
            assertSame("row " + r, icons[r], ((MailTreeNode) tree.getPathForRow(r).getLastPathComponent()).getIcon());
        }
        // Row 8 is the message under Inbox, and column 1 of the tree table holds this address for
        // it.
        assertEquals("bob@acme.example", table.getValueAt(8, 1));
        // Row 17 is the message in the public folder, which takes the post icon.
        assertSame(MailboxTreePanel.POST_ICON, ((MailTreeNode) tree.getPathForRow(17).getLastPathComponent()).getIcon());

        SwingUtilities.invokeAndWait(() -> {
            // The click lands 3 pixels into the Inbox node's bounds at half their height.
            // dispatchEvent runs on the event thread and handles the event before it returns.
            Rectangle inbox = table.getNodeBounds(tree.getPathForRow(5));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                inbox.x + 3, inbox.y + inbox.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        BackupSet set = BrandResources.getContext().getConfig().getBackupSet("7");
        // Only the clicked folder is stored as a selected source, yet isSelected also covers a
        // message two levels below it.
        assertEquals(Arrays.asList(ANN + "\\Inbox"), set.getSelectedSources());
        assertEquals(true, set.isSelected(ANN + "\\Inbox\\Projects\\plan.msg"));
    }
}
