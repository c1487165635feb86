/*
 * Runs one mail round trip against a local backup server. It copies the example mail store and
 * backs up one Inbox folder that the profile text selects. It then deletes a message and restores
 * it with RestoreWorker.restoreMapiMessages, using a RestoreSource tree read from the server. The
 * same AppContext and BackupSet carry through the first backup, the restore and the second backup,
 * so the order matters: the restore needs the first backup's data on the server, and the
 * deleted-mail line needs the second backup to find the message gone again. The server is stopped
 * in finally, whatever fails.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.BackupServer;

/**
 * The messages of a mail folder selected in an Exchange Mail (MAPI) set are backed up to the server
 * (Backup > Start Backup: BackupJob) and come back into their folder through the Restore tab's
 * source and RestoreWorker, as Restore Files runs them; a message deleted from the mail store is
 * logged as deleted mail by the next backup.
 */
public class MailToServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backsUpToTheServerAndRestoresARemovedMessage() throws Exception {
        File store = MailboxTreeTest.useExampleStore(tmp.newFolder("store"));
        // The message sits in the store copy under the same folders as ANN, with backslashes as
        // slashes. Its bytes are read before anything changes so the restore can be compared byte
        // for byte.
        File message = new File(store, "EXCH01/Mailbox Store/%2fO%3dACME%2fOU%3dSITE%2fCN%3dRECIPIENTS%2fCN%3dANN/Inbox/hello.msg");
        byte[] original = Files.readAllBytes(message.toPath());
        BackupServer server = BackupToServerTest.startServer(tmp.newFolder("server"));
        try {
            AppContext context = BackupToServerTest.profile(tmp.newFolder("home"), server.getPort(),
                "bset.0.type=Microsoft Exchange Mail (MAPI)\nbset.0.selected=" + (MailboxTreeTest.ANN + "\\Inbox").replace("\\", "\\\\") + "\n");
            String log = BackupToServerTest.run(context).toString();
            assertTrue(log, log.contains("New file " + MailBackupRestoreTest.display("Inbox\\hello.msg", "Hello Ann") + " ("));
            assertTrue(log, log.contains("New file " + MailBackupRestoreTest.display("Inbox\\Projects\\plan.msg", "Plan") + " ("));
            assertFalse(log, log.contains("removed after the backup started"));
            BackupSet set = context.getConfig().getBackupSet("1");
            // The subfolder named 1 in the set's temp dir must hold no entries after the run; if
            // it did not exist, list() would return null and this line would throw.
            assertEquals(0, new File(set.getTempDir(), "1").list().length);

            // Restore > Select Restore Source, Inbox ticked, Restore Files
            assertTrue(message.delete());
            SelectionTreeTable tree = new SelectionTreeTable();
            RestoreSource source = new RestoreSource(context, set, tree);
            TreeItemNode inbox = null;
            // The breadth-first walk keeps the last node whose entry path ends in ANN\Inbox; if
            // none matches, inbox stays null and the next line fails with a NullPointerException.
            for (Enumeration e = ((TreeItemNode) tree.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
                TreeItemNode n = (TreeItemNode) e.nextElement();
                if (n.getUserObject() instanceof DeltaEntry && ((DeltaEntry) n.getUserObject()).getFullPath().endsWith("ANN\\Inbox")) inbox = n;
            }
            // Children come in this order: the Projects subfolder first, then the message, shown
            // by its subject.
            assertEquals("[Projects, Hello Ann]", Collections.list(inbox.children()).toString());
            assertEquals("[Plan]", Collections.list(inbox.getChildAt(0).children()).toString());
            // Only Inbox is ticked, yet the restore set built from it also reaches plan.msg in
            // Projects, as the recorder check below shows.
            tree.toggle(inbox);
            List messages = new ArrayList();
            // The worker uses the profile's server address, login demo, set 1 and key secret. Only
            // restoreMapiMessages runs, and the check below finds the message back at its place in
            // the store.
            new RestoreWorker(context, context.getConfig().getServerAddress(), "demo", "1", "secret", "", tmp.newFolder("dest"),
                RestoreRulesTest.recorder(messages), null, "tag", false).restoreMapiMessages(source.buildRestoreSet());
            assertArrayEquals(original, Files.readAllBytes(message.toPath()));
            assertTrue(messages.toString(), messages.contains(MailBackupRestoreTest.same("Inbox\\Projects\\plan.msg", "Plan")));

            // The message is deleted again so that the next backup logs it as deleted mail, with
            // both counts equal to 1.
            assertTrue(message.delete());
            log = BackupToServerTest.run(context).toString();
            assertTrue(log, log.contains(AppContext.getResources().getMessage("BS_DELETED_MAIL_PROCESS_WITH_COUNT",
                MailBackupRestoreTest.display("Inbox\\hello.msg", "Hello Ann"), 1, 1)));
        } finally {
            server.stop();
        }
    }
}
