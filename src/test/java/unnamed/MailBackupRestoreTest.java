package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An Exchange Mail (MAPI) message backed up to a local folder (LocalRequestGenerator) and removed
 * from the mail store stand-in comes back into its folder when the folder is decrypted
 * (LocalDecryptCommand, as Tools > Decrypt runs it); restored again, it is skipped as still there.
 */
public class MailBackupRestoreTest {
    private static final String TYPE = "Microsoft Exchange Mail (MAPI)";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void removedMessageComesBackAndOneStillThereIsSkipped() throws Exception {
        File store = MailboxTreeTest.useExampleStore(tmp.newFolder("store"));
        MAPIExMessageBackupManager mgr = MAPIExMessageBackupManager.getInstance();
        MAPINodes.MAPIMailNode mail = (MAPINodes.MAPIMailNode) mgr.list(MailboxTreeTest.ANN + "\\Inbox").lastElement();
        BackupFileEntry entry = new BackupFileEntry(mail.getPath(), false, mail.getSize(), 1700000000000L);
        entry.setMailInfo(mail.getEntryID(), mail.getFrom(), mail.getTo(), mail.getSubject(), mail.getSentDate(), mail.getReceivedDate());
        BackupFileList list = new BackupFileList(new BackupJob2(tmp.getRoot(), "mail", null, 4), BackupFileList.ROOT);
        list.addEntry(entry);
        BackupSet set = new BackupSet(new AppContext(tmp.newFile("settings.properties")));
        set.setId("9");
        set.setProductName(TYPE);
        set.setEncryptionKey("mail-key");
        set.setBackupDirectory(tmp.newFolder("temp").getPath());
        File local = tmp.newFolder("local");
        new LocalRequestGenerator(list, set, "job", local.getPath(), new BackupSetEvent(), mgr).run();

        File message = new File(store, "EXCH01/Mailbox Store/%2fO%3dACME%2fOU%3dSITE%2fCN%3dRECIPIENTS%2fCN%3dANN/Inbox/hello.msg");
        byte[] original = Files.readAllBytes(message.toPath());
        assertTrue(message.delete());
        decrypt(local);
        assertArrayEquals(original, Files.readAllBytes(message.toPath()));
        assertEquals(Arrays.asList(AppContext.getResources().getMessage("MAIL_SAME_MAIL_MSG",
            MAPINodes.getDisplayPath(mail.getPath(), "Hello Ann"))), decrypt(local));
    }

    /** The messages of a decrypt of the local folder. */
    private List<String> decrypt(File local) throws Exception {
        List<String> messages = new ArrayList<>();
        ProgressListener reporter = new ProgressListener(new RestoreEventAdapter() {
            public void doShowStatus(BackupEvent event) {
                messages.add(event.toString());
            }
        });
        new LocalDecryptCommand("", tmp.newFolder(), "mail-key", reporter, false).restoreBackupSet(new BackupSet2(TYPE, local));
        return messages;
    }
}
