/*
 * Checks a set with local copy and skip offsite on, whose input is files placed in its spool
 * folder. BackupSetCommand writes them into the local folder, and the Decrypt wizard rebuilds them
 * into another folder. setUp starts a server and the main window with such a set, id 42, and
 * backup() runs the command on the calling thread. One test backs up twice, changing a large file
 * by one bit between runs, then decrypts twice. The other test goes through the key refusals.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.BackupServer;

/**
 * A set whose files are spooled to <temp dir>/<set id>, with local copy and skip offsite on: its
 * backup (BackupSetCommand) writes them to the local folder, and Tools > Decrypt gives them back.
 */
public class LocalBackupTest {
    /**
     * The same key is given to the set's settings and to the wizard, so decryption can succeed.
     */
    private static final String KEY = "local-key";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackupServer server;
    private MainFrame frame;
    private File spool;
    private File local;

    @Before
    public void setUp() throws Exception {
        server = BackupToServerTest.startServer(tmp.newFolder("server"));
        local = tmp.newFolder("local");
        // a MySQL set backs up what its product spools; a set with nothing selected would not start
        frame = start(server.getPort(), "bset.0.id=42", "bset.0.name=Dumps", "bset.0.type=MySQL",
                      "bset.0.encryptionKey=" + KEY, "bset.0.selected=" + tmp.getRoot(), "bset.0.localCopy=true",
                      "bset.0.localCopySkipOffsite=true", "bset.0.localCopyPath=" + local);
        press(dialog(), "OK"); // the server does not know the set yet
        // The temp dir is read from the running window's context after start, so it is the one the
        // set actually uses.
        spool = new File(BrandResources.getContext().getConfig().getBackupSet("42").getTempDir(), "42");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File spool(String name, byte[] content, long time) throws Exception {
        // Returns the written file so a test can change its permissions afterwards.
        return RestoreFromServerTest.write(spool, name, content, time);
    }

    private static void backup() {
        // run() is called directly rather than on a thread, so the backup has finished when
        // backup() returns.
        new BackupSetCommand(BrandResources.getContext(), "42", new BackupSetEvent(), "").run();
    }

    /** Tools > Decrypt on the set's local folder, into out, with the key and the permissions. */
    private Dialog openDecrypt(File out, String key) throws Exception {
        click(frame.decryptItem);
        Dialog wizard = dialog();
        List<JTextField> fields = find(wizard, JTextField.class);
        // Field 0 is the folder to decrypt, local/42; field 1 is where the files go.
        fields.get(0).setText(new File(local, "42").getPath());
        fields.get(1).setText(out.getPath());
        find(wizard, JPasswordField.class).get(0).setText(key);
        find(wizard, JCheckBox.class).get(0).setSelected(true);
        return wizard;
    }

    /** Starts the wizard and gives its log once the run has ended. */
    private static String decrypt(Dialog wizard) throws Exception {
        press(wizard, UIRes.messages.getMessage("DECRYPT_START"));
        // Waiting for Close to be enabled marks the end of the run before the log text is read.
        waitFor(button(wizard, UIRes.messages.getMessage("CLOSE"))::isEnabled);
        return find(wizard, JTextArea.class).get(0).getText();
    }

    @Test
    public void spooledFilesComeBackThroughDecrypt() throws Exception {
        byte[] big = new byte[100000];
        new Random(7).nextBytes(big);
        spool("a.txt", "first".getBytes(), 1500000000000L);
        spool("sub/big.bin", big, 1500000001000L);
        spool("sub/c.txt", "c".getBytes(), 1500000002000L);
        // Written straight into the local folder; after the backup it is expected at
        // local/42/old.txt with this time.
        RestoreFromServerTest.write(local, "old.txt", "old".getBytes(), 1400000000000L);
        backup();
        // Spooled files are removed once backed up, which is why the second round spools every
        // file again.
        assertFalse("processed spooled files are deleted", new File(spool, "sub/big.bin").exists());
        assertEquals("a file of the older layout keeps its time", 1400000000000L, new File(local, "42/old.txt").lastModified());

        // Flipping one bit at offset 500 of the 100000 byte file keeps it close to its previous
        // version; the second run is then expected to leave a .C checksum file for it.
        big[500] ^= 1;
        spool("a.txt", "second".getBytes(), 1600000000000L);
        File bigFile = spool("sub/big.bin", big, 1600000001000L);
        // rw-r----- is set before the backup so the decrypt, with the permissions box ticked, can
        // be checked for restoring it.
        Files.setPosixFilePermissions(bigFile.toPath(), PosixFilePermissions.fromString("rw-r-----"));
        spool("sub/c.txt", "cc".getBytes(), 1600000002000L);
        backup();
        assertTrue("the checksums of the delta-sized file", new File(local, "42/files/sub.T/big.bin.C").isFile());

        File out = tmp.newFolder("out");
        Dialog wizard = openDecrypt(out, KEY);
        assertTrue(decrypt(wizard).contains(UIRes.messages.getMessage("DECRYPT_COMPLETED")));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(out, "a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(out, "sub/big.bin").toPath()));
        assertEquals("cc", Files.readString(new File(out, "sub/c.txt").toPath()));
        assertEquals(1600000001000L, new File(out, "sub/big.bin").lastModified());
        assertEquals(1600000002000L, new File(out, "sub/c.txt").lastModified());
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(out, "sub/big.bin").toPath())));

        // decrypting again: every file is there with its time
        String again = decrypt(wizard);
        // On the second decrypt, files already there with their times are skipped, and the log
        // names each one by its absolute path.
        assertTrue(again, again.contains(UIRes.messages.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", new File(out, "a.txt").getAbsolutePath())));
    }

    @Test
    public void wrongAndEmptyKeysAreRefused() throws Exception {
        spool("a.txt", "first".getBytes(), 1500000000000L);
        backup();
        File out = tmp.newFolder("out");

        Dialog wizard = openDecrypt(out, "");
        // START with this key brings up a message box on the wizard, whose text is checked and
        // which is then dismissed.
        press(wizard, UIRes.messages.getMessage("DECRYPT_START"));
        Dialog refused = dialog(wizard);
        assertEquals(UIRes.messages.getMessage("INPUT_ENCRYPT_KEY"), find(refused, JOptionPane.class).get(0).getMessage());
        press(refused, "OK");

        find(wizard, JPasswordField.class).get(0).setText("wrong");
        press(wizard, UIRes.messages.getMessage("DECRYPT_START"));
        // The wrong key brings up a prompt; cancelling it ends the run with an incorrect-key line
        // and writes no file.
        press(dialog(wizard), UIRes.messages.getMessage("INPUT_CANCEL"));
        waitFor(button(wizard, UIRes.messages.getMessage("CLOSE"))::isEnabled);
        assertTrue(find(wizard, JTextArea.class).get(0).getText().contains(UIRes.messages.getMessage("RESTORER_INCORRECT_KEY")));
        assertFalse(new File(out, "a.txt").exists());
    }
}
