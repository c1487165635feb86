package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.BackupServer;

/**
 * A set whose files are spooled to <temp dir>/<set id>, with local copy and skip offsite on: its
 * backup (BackupSetCommand) writes them to the local folder, and Tools > Decrypt (DecryptWizard)
 * gives them back.
 */
public class LocalBackupTest {
    private static final String KEY = "local-key";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackupServer server;
    private AppContext context;
    private BackupSet set;
    private File spool;
    private File local;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("server");
        Files.writeString(new File(data, "accounts.properties").toPath(), "demo=demo,100000000\n");
        server = new BackupServer(0, data);
        server.start();
        File home = tmp.newFolder("home");
        local = tmp.newFolder("local");
        // a Lotus set is spooled and has a source tree, so it has a selection as a user makes it
        Files.writeString(new File(home, "settings.properties").toPath(), "loginName=demo\npassword=demo\n"
            + "serverHost=127.0.0.1\nserverPort=" + server.getPort() + "\nbset.0.id=42\nbset.0.name=Notes\n"
            + "bset.0.type=Lotus Domino\nbset.0.encryptionKey=" + KEY + "\nbset.0.selected=" + home.getPath()
            + "\nbset.0.localCopy=true\nbset.0.localCopySkipOffsite=true\nbset.0.localCopyPath=" + local.getPath() + "\n");
        context = new AppContext(new File(home, "settings.properties"));
        context.connect();
        BrandResources.setContext(context);
        set = context.getConfig().getBackupSet("42");
        spool = new File(set.getTempDir(), "42");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File spool(String name, byte[] content, long time) throws Exception {
        File f = new File(spool, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        f.setLastModified(time);
        return f;
    }

    private void backup() {
        new BackupSetCommand(context, "42", new BackupSetEvent(), "").run();
    }

    @Test
    public void spooledFilesComeBackThroughDecrypt() throws Exception {
        byte[] big = new byte[100000];
        new Random(7).nextBytes(big);
        spool("a.txt", "first".getBytes(), 1500000000000L);
        spool("sub/big.bin", big, 1500000001000L);
        spool("sub/c.txt", "c".getBytes(), 1500000002000L);
        backup();
        assertFalse("processed spooled files are deleted", new File(spool, "sub/big.bin").exists());

        big[500] ^= 1;
        spool("a.txt", "second".getBytes(), 1600000000000L);
        File bigFile = spool("sub/big.bin", big, 1600000001000L);
        Files.setPosixFilePermissions(bigFile.toPath(), PosixFilePermissions.fromString("rw-r-----"));
        spool("sub/c.txt", "cc".getBytes(), 1600000002000L);
        backup();
        assertTrue("the checksums of the delta-sized file", new File(local, "42/files/sub.T/big.bin.C").isFile());

        File out = tmp.newFolder("out");
        DecryptWizard wizard = openWizard(out, KEY);
        assertTrue(run(wizard, "DECRYPT_START").contains(UIRes.messages.getMessage("DECRYPT_COMPLETED")));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(out, "a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(out, "sub/big.bin").toPath()));
        assertEquals("cc", Files.readString(new File(out, "sub/c.txt").toPath()));
        assertEquals(1600000001000L, new File(out, "sub/big.bin").lastModified());
        assertEquals(1600000002000L, new File(out, "sub/c.txt").lastModified());
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(out, "sub/big.bin").toPath())));

        // decrypting again: every file is there with its time
        String again = run(wizard, "DECRYPT_START");
        assertTrue(again, again.contains(UIRes.messages.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", new File(out, "a.txt").getAbsolutePath())));
    }

    @Test
    public void wrongAndEmptyKeysAreRefused() throws Exception {
        spool("a.txt", "first".getBytes(), 1500000000000L);
        backup();
        File out = tmp.newFolder("out");

        DecryptWizard wizard = openWizard(out, "");
        click(wizard, "DECRYPT_START");
        JOptionPane pane = (JOptionPane) find(waitForDialog(JOptionPane.class), JOptionPane.class, null);
        assertEquals(UIRes.messages.getMessage("INPUT_ENCRYPT_KEY"), pane.getMessage());
        SwingUtilities.getWindowAncestor(pane).dispose();

        ((JPasswordField) find(wizard, JPasswordField.class, null)).setText("wrong");
        click(wizard, "DECRYPT_START");
        JDialog prompt = waitForDialog(EncryptKeyInput.class);
        ((AbstractButton) find(prompt, AbstractButton.class, UIRes.messages.getMessage("INPUT_CANCEL"))).doClick();
        String log = waitForEnd(wizard);
        assertTrue(log, log.contains(UIRes.messages.getMessage("RESTORER_INCORRECT_KEY")));
        assertFalse(new File(out, "a.txt").exists());
    }

    private DecryptWizard openWizard(File out, String key) throws Exception {
        final DecryptWizard[] w = new DecryptWizard[1];
        SwingUtilities.invokeAndWait(() -> w[0] = new DecryptWizard(null));
        List fields = findAll(w[0], JTextField.class);
        ((JTextField) fields.get(0)).setText(new File(local, "42").getPath());
        ((JTextField) fields.get(1)).setText(out.getPath());
        ((JPasswordField) find(w[0], JPasswordField.class, null)).setText(key);
        ((AbstractButton) find(w[0], AbstractButton.class, UIRes.messages.getMessage("RESTORE_PERMISSIONS"))).setSelected(true);
        return w[0];
    }

    /** Presses the button, off the test thread, since it may open a modal dialog. */
    private static void click(Container c, String key) {
        final AbstractButton b = (AbstractButton) find(c, AbstractButton.class, UIRes.messages.getMessage(key));
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    private static String run(DecryptWizard wizard, String key) throws Exception {
        click(wizard, key);
        return waitForEnd(wizard);
    }

    /** The log once the run has ended: Close is enabled again. */
    private static String waitForEnd(DecryptWizard wizard) throws Exception {
        AbstractButton close = (AbstractButton) find(wizard, AbstractButton.class, UIRes.messages.getMessage("CLOSE"));
        Thread.sleep(300);
        for (int i = 0; i < 200 && !close.isEnabled(); i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });
        return ((JTextArea) find(wizard, JTextArea.class, null)).getText();
    }

    /** The showing dialog that holds a component of the class. */
    private static JDialog waitForDialog(Class cls) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && find((Container) w, cls, null) != null) return (JDialog) w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + cls.getName());
    }

    private static Component find(Container c, Class cls, String text) {
        List all = findAll(c, cls);
        for (Object o : all) {
            if (text == null || text.equals(((AbstractButton) o).getText())) return (Component) o;
        }
        return null;
    }

    private static List findAll(Container c, Class cls) {
        List found = new ArrayList();
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child)) found.add(child);
            if (child instanceof Container) found.addAll(findAll((Container) child, cls));
        }
        return found;
    }
}
