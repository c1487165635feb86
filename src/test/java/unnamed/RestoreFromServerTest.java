/*
 * Backs up a source folder to a local backup server in setUp, then restores from it three ways.
 * The first goes through the main window's Restore tab and dialog. The second runs a RestoreWorker
 * on another thread that asks for a new key. The third has a worker rebuild a file from its full
 * version plus two uploaded incremental deltas. setUp fixes both files' times at OLD and gives b
 * owner-only permissions, so the tests can compare content, modification time and mode. The server
 * is stopped after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdaria.afc.util.LinuxUtil;
import com.ixdaria.obc.core.ObcRes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/** Restore from the server: the Restore tab, RestoreDialog and RestoreWorker against the stand-in. */
public class RestoreFromServerTest {
    /**
     * A fixed past time in milliseconds; NEW is one minute later, so the two versions of a differ
     * in time.
     */
    private static final long OLD = 1600000000000L;
    private static final long NEW = OLD + 60000;
    private static final ObcRes res = AppContext.getResources();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackupServer server;
    private File src;
    private File a;
    private File b;
    private AppContext context;

    @Before
    public void setUp() throws Exception {
        server = BackupToServerTest.startServer(tmp.newFolder("server"));
        src = tmp.newFolder("src");
        a = write(src, "a.txt", "the first a".getBytes(), OLD);
        byte[] random = new byte[40000];
        // Seed 1 gives the same 40000 bytes on every run.
        new java.util.Random(1).nextBytes(random);
        b = write(src, "sub/b.bin", random, OLD);
        Files.setPosixFilePermissions(b.toPath(), PosixFilePermissions.fromString("rw-------"));
        context = BackupToServerTest.profile(tmp.newFolder("home"), server.getPort(), "bset.0.selected=" + src + "\n");
        // The first backup, so every test starts with both files on the server.
        BackupToServerTest.run(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes the file name under dir with content and time. */
    static File write(File dir, String name, byte[] content, long time) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        f.setLastModified(time);
        return f;
    }

    /** Where a backed-up file lands when restored into dest. */
    private static File under(File dest, File f) {
        // The file's full path is appended under dest, so /x/src/a.txt lands at dest/x/src/a.txt.
        return new File(dest, f.getPath());
    }

    private static void assertRestored(File original, File restored) throws Exception {
        assertRestored(Files.readAllBytes(original.toPath()), original.lastModified(), restored);
    }

    private static void assertRestored(byte[] content, long time, File restored) throws Exception {
        assertArrayEquals(content, Files.readAllBytes(restored.toPath()));
        // The modification time must come back exactly, not only the content.
        assertEquals(time, restored.lastModified());
    }

    /** The node of path in the tree; with older, the node of its older version. */
    private static TreeItemNode node(SelectionTreeTable tree, File path, boolean older) {
        TreeItemNode root = (TreeItemNode) tree.getModel().getRoot();
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            TreeItemNode n = (TreeItemNode) e.nextElement();
            TreeItemNode parent = n == root ? n : (TreeItemNode) n.getParent();
            // A node matches when its own path is the path. It is an older version when its parent
            // carries the same path, so older=false picks the node whose parent has another path.
            if (path.getPath().equals(pathOf(n)) && path.getPath().equals(pathOf(parent)) == older) {
                return n;
            }
        }
        throw new AssertionError("no node " + path);
    }

    private static String pathOf(TreeItemNode n) {
        // Nodes without a DeltaEntry get an empty path and match no file.
        return n.getUserObject() instanceof DeltaEntry ? ((DeltaEntry) n.getUserObject()).getFullPath() : "";
    }

    private static List messages(TableModel log) {
        List list = new ArrayList();
        // Column 1 of the log table holds the message text.
        for (int i = 0; i < log.getRowCount(); i++) list.add(log.getValueAt(i, 1));
        return list;
    }

    /** Restore Files on the toolbar, the folder typed in the dialog, Start; the tab's log after it. */
    private static List restoreInto(MainFrame frame, File dest) throws Exception {
        WindowUser.click(frame.startButton);
        java.awt.Dialog dialog = WindowUser.dialog();
        // The dialog's first text field takes the destination folder.
        SwingUtilities.invokeAndWait(() -> WindowUser.find(dialog, JTextField.class).get(0).setText(dest.getPath()));
        WindowUser.press(dialog, "Start");
        // Close is enabled once the restore has finished; waitFor polls until then.
        WindowUser.waitFor(WindowUser.button(dialog, "Close")::isEnabled);
        // An empty event-thread task runs after the updates already queued, so the log is complete
        // when it is read.
        SwingUtilities.invokeAndWait(() -> { });
        WindowUser.press(dialog, "Close");
        return messages(frame.getRestorePanel().logTable.getModel());
    }

    @Test
    public void restoresTheSetAnOlderVersionAndSkipsWhatIsThere() throws Exception {
        MainFrame frame = WindowUser.start(server.getPort(), "bset.0.id=1", "bset.0.name=Files", "bset.0.type=FILE",
                                           "bset.0.encryptionKey=secret");
        // Pressing Restore Files before any source is chosen gives the M_ERR_RESTORESOURCE
        // warning.
        SwingUtilities.invokeAndWait(() -> frame.tabbedPane.setSelectedComponent(frame.restoreTab));
        WindowUser.click(frame.startButton);
        java.awt.Dialog warning = WindowUser.dialog();
        assertEquals(res.getMessage("M_ERR_RESTORESOURCE"),
                     WindowUser.find(warning, JOptionPane.class).get(0).getMessage());
        WindowUser.press(warning, "OK");

        WindowUser.open(frame.restoreMenu);
        // Picks the first item of Restore > Select Restore Source; the panel's source appears
        // later, hence the wait.
        WindowUser.click(WindowUser.open(frame.restoreSourceMenu).get(0));
        RestorePanel panel = frame.getRestorePanel();
        WindowUser.waitFor(() -> panel.getRestoreSource() != null);
        SelectionTreeTable tree = WindowUser.find(panel, SelectionTreeTable.class).get(0);
        // Ticks the whole source folder.
        SwingUtilities.invokeAndWait(() -> tree.toggle(node(tree, src, false)));

        // a later backup shows when the tab is shown again, what is ticked stays
        byte[] first = Files.readAllBytes(a.toPath());
        // A second version of a.txt, one minute newer, is backed up while the tab already shows
        // the tree.
        write(src, "a.txt", "the second a, longer".getBytes(), NEW);
        BackupToServerTest.run(context);
        SwingUtilities.invokeAndWait(() -> frame.tabbedPane.setSelectedComponent(frame.backupTab));
        SwingUtilities.invokeAndWait(() -> frame.tabbedPane.setSelectedComponent(frame.restoreTab));

        File dest = tmp.newFolder("dest");
        List log = restoreInto(frame, dest);
        // a on disk now holds the second version, so this checks that the newest version came
        // back.
        assertRestored(a, under(dest, a));
        assertRestored(b, under(dest, b));
        assertTrue(log.toString(), log.contains(res.getMessage("RESTORE_VERIFIED")));

        // A second restore into the same folder finds identical files and reports each one as
        // skipped.
        log = restoreInto(frame, dest);
        for (File f : new File[] {a, b}) {
            String skipped = res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", under(dest, f).getAbsolutePath());
            assertTrue(log.toString(), log.contains(skipped));
        }

        SwingUtilities.invokeAndWait(() -> {
            // Unticks src and ticks only a's older version, the child node that repeats a's path.
            tree.toggle(node(tree, src, false));
            tree.toggle(node(tree, a, true));
        });
        File older = tmp.newFolder("older");
        restoreInto(frame, older);
        // The older folder gets the first content with time OLD, and nothing else: the src folder
        // there holds one entry.
        assertRestored(first, OLD, under(older, a));
        assertEquals(1, new File(older, src.getPath()).list().length);
    }

    /** The set's tree read from the server, with the nodes of these paths ticked; what they restore. */
    private RestoreSet ticked(File... paths) throws Exception {
        SelectionTreeTable tree = new SelectionTreeTable();
        RestoreSource source = new RestoreSource(context, context.getConfig().getBackupSet("1"), tree);
        for (File path : paths) tree.toggle(node(tree, path, false));
        return source.buildRestoreSet();
    }

    private RestoreWorker worker(String key, File dest, List messages, boolean overwrite) {
        return new RestoreWorker(context, context.getConfig().getServerAddress(), "demo", "1", key, "", dest,
                                 RestoreRulesTest.recorder(messages), null, "tag", overwrite);
    }

    @Test
    public void aWrongKeyIsReportedAndAnotherAskedForAndPermissionsAreRestored() throws Exception {
        File dest = tmp.newFolder("dest");
        List messages = new Vector();
        // The worker starts with a wrong key and with overwrite on.
        RestoreWorker worker = worker("wrong", dest, messages, true);
        RestoreSet set = ticked(src);
        // The restore runs off the test thread because it blocks on a key prompt that the test
        // must answer.
        Thread restore = new Thread(() -> {
            try {
                worker.restoreItems(set);
            } catch (Exception e) {
                // Exceptions are recorded as messages, so the count check below shows them.
                messages.add(e.toString());
            }
        });
        restore.start();
        java.awt.Dialog ask = WindowUser.dialog();
        SwingUtilities.invokeAndWait(() -> WindowUser.find(ask, JPasswordField.class).get(0).setText("secret"));
        WindowUser.press(ask, "OK");
        restore.join();
        // The wrong key is reported exactly once; after that the restore finishes with the key
        // typed into the prompt.
        assertEquals(1, messages.stream().filter(res.getMessage("RESTORER_INCORRECT_KEY")::equals).count());
        assertRestored(a, under(dest, a));
        assertRestored(b, under(dest, b));
        // 0600 is octal for rw-------, the mode set on b in setUp.
        assertEquals(0600, new LinuxUtil().getMode(under(dest, b).getPath()));
    }

    /** Puts an incremental delta of a's newest version on the stand-in, as a client with the licence would. */
    private void uploadDelta(int session, byte[] delta, long length, long time) throws Exception {
        // The chain key of a's newest version, taken from the server's file list, becomes the base
        // this delta builds on.
        String base = null;
        Vector list = ReplyReader.parse(new FullRestorer.RestoreRequest(context, context.getConfig().getServerAddress(),
            "demo", "/restore/list", "1", "", "", "").execute());
        for (Object n : list) {
            DeltaEntry e = new DeltaEntry(((ReplyNode) n).getAttribute("J"));
            if (e.getFullPath().equals(a.getPath())) base = e.get("chainKey");
        }
        // The delta passes through ContentStream with key secret, and the resulting bytes are what
        // is uploaded.
        byte[] content = new ContentStream(new ByteArrayInputStream(delta), delta.length, true, "secret", null, 0).readAllBytes();
        UploadRequest entry = new UploadRequest(a.getPath(), "m", time, "1", "400", 1, delta.length, "I", -1, base, "",
                                                Long.toString(time), length);
        entry.write(content, 0, content.length);
        entry.setContentHash("-");
        RequestBatch batch = new RequestBatch("updated", "demo", "demo", "1", "m", session, context);
        batch.add(entry);
        // The server must answer the batch with OK as its first node.
        assertEquals("OK", ((ReplyNode) batch.send().get(0)).getTag());
    }

    @Test
    public void rebuildsAVersionFromItsFullVersionAndDeltas() throws Exception {
        // Copies 9 bytes, "the first", from the 11-byte "the first a" and adds " second", 16
        // bytes. The next delta copies 12 bytes from offset 4, "first second", and adds " and
        // third", 22 bytes, the text checked below.
        uploadDelta(7, RestoreRulesTest.delta('C', 0, 9, " second", 16), 16, NEW);
        uploadDelta(8, RestoreRulesTest.delta('C', 4, 12, " and third", 22), 22, NEW + 60000);
        File dest = tmp.newFolder("dest");
        List messages = new ArrayList();
        worker("secret", dest, messages, false).restoreItems(ticked(a));
        File restored = under(dest, a);
        assertEquals(messages.toString(), "first second and third", new String(Files.readAllBytes(restored.toPath())));
        // The rebuilt file takes the time of the last delta.
        assertEquals(NEW + 60000, restored.lastModified());
    }
}
