package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.PT_BINARY;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.BackupServer;

/**
 * The messages of a mail folder selected in an Exchange Mail (MAPI) set with local copy and skip
 * offsite are backed up to the local folder (Backup > Start Backup: BackupJob); one removed from
 * the mail store stand-in comes back into its folder when the folder is decrypted
 * (LocalDecryptCommand, as Tools > Decrypt runs it); restored again, it is skipped as still there.
 * Saving a message from a path in no known store fails.
 */
public class MailBackupRestoreTest {
    private static final String TYPE = "Microsoft Exchange Mail (MAPI)";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void removedMessageComesBackAndOneStillThereIsSkipped() throws Exception {
        File store = MailboxTreeTest.useExampleStore(tmp.newFolder("store"));
        File local = tmp.newFolder("local");
        BackupServer server = BackupToServerTest.startServer(tmp.newFolder("server"));
        try {
            BackupToServerTest.run(BackupToServerTest.profile(tmp.newFolder("home"), server.getPort(), "bset.0.type=" + TYPE
                + "\nbset.0.encryptionKey=mail-key\nbset.0.selected=" + (MailboxTreeTest.ANN + "\\Inbox").replace("\\", "\\\\")
                + "\nbset.0.localCopy=true\nbset.0.localCopySkipOffsite=true\nbset.0.localCopyPath=" + local + "\n"));
        } finally {
            server.stop();
        }
        File message = new File(store, "EXCH01/Mailbox Store/%2fO%3dACME%2fOU%3dSITE%2fCN%3dRECIPIENTS%2fCN%3dANN/Inbox/hello.msg");
        byte[] original = Files.readAllBytes(message.toPath());
        assertTrue(message.delete());
        decrypt(new File(local, "1"));
        assertArrayEquals(original, Files.readAllBytes(message.toPath()));
        assertEquals(Arrays.asList(same("Inbox\\hello.msg", "Hello Ann"), same("Inbox\\Projects\\plan.msg", "Plan")),
            decrypt(new File(local, "1")));
        assertThrows(MSExMessageExpt.class, () -> MAPIExMessageBackupManager.getInstance().saveToMessage("EXCH01\\Other Store\\Inbox",
            new PT_BINARY("496E626F782F68656C6C6F2E6D7367"), new File(local, "hello.msg").getPath()));
    }

    static String same(String path, String subject) {
        return AppContext.getResources().getMessage("MAIL_SAME_MAIL_MSG", display(path, subject));
    }

    /** The display path of Ann's message at path. */
    static String display(String path, String subject) {
        return MAPINodes.getDisplayPath(MailboxTreeTest.ANN + "\\" + path, subject);
    }

    /** The messages of a decrypt of the local folder. */
    private List<String> decrypt(File local) throws Exception {
        List<String> messages = new ArrayList<>();
        new LocalDecryptCommand("", tmp.newFolder(), "mail-key", RestoreRulesTest.recorder(messages), false).restoreBackupSet(new RestoreSet(TYPE, local));
        return messages;
    }
}
