/*
 * Backs up a notes.ini-based set with the data folder selected to a local BackupServer. It checks
 * that the data files keep their bytes, that names.nsf draws a not-enabled warning, and that
 * notes.id is spooled and its temp copy deleted. Restoring notes.id through a RestoreSource tree
 * and RestoreWorker must give back its bytes. The server is stopped in finally even when an
 * assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/**
 * A Lotus Domino set backed up to the server (BackupJob): the selected data-folder items are
 * spooled first, the spooled copies are sent and deleted, and the data folder stays as it was.
 */
public class LotusBackupTest {
    private static final ObcRes res = AppContext.getResources();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sendsTheSpooledCopiesAndKeepsTheDataFolder() throws Exception {
        File data = tmp.newFolder("notesdata");
        File ini = tmp.newFolder("ini");
        // notes.ini names the data folder, and the set finds notes.ini through notesIniDir.
        Files.writeString(new File(ini, "notes.ini").toPath(), "[Notes]\nDirectory=" + data + "\n");
        byte[] nsf = "names database".getBytes();
        byte[] id = "the notes id".getBytes();
        RestoreFromServerTest.write(data, "names.nsf", nsf, 1600000000000L);
        RestoreFromServerTest.write(data, "notes.id", id, 1600000000000L);
        BackupServer server = BackupToServerTest.startServer(tmp.newFolder("server"));
        try {
            AppContext context = BackupToServerTest.profile(tmp.newFolder("home"), server.getPort(),
                "bset.0.type=Lotus Domino\nbset.0.notesIniDir=" + ini + "\nbset.0.selected=" + data + "\n");
            List log = BackupToServerTest.run(context);
            assertArrayEquals(nsf, Files.readAllBytes(new File(data, "names.nsf").toPath()));
            assertArrayEquals(id, Files.readAllBytes(new File(data, "notes.id").toPath()));
            assertTrue(log.toString(), log.contains("WARN\t" + res.getMessage("BS_LOTUS_NOTES_NOT_ENABLED", "names.nsf")));
            BackupSet set = context.getConfig().getBackupSet("1");
            // The spooled copy is expected at the set's temp dir, then 1 (the set id), then
            // notes.id.
            String spooled = new File(new File(set.getTempDir(), "1"), "notes.id").getPath();
            // Exactly one log line may carry the delete-temp-file message, and it must name
            // notes.id.
            assertEquals(List.of("INFO\t" + res.getMessage("BS_DELETE_TEMP_FILE", spooled)),
                log.stream().filter(l -> l.toString().contains(res.getMessage("BS_DELETE_TEMP_FILE", ""))).toList());

            // Restore > Select Restore Source, notes.id ticked, Restore Files into dest
            SelectionTreeTable tree = new SelectionTreeTable();
            RestoreSource source = new RestoreSource(context, set, tree);
            List<TreeItemNode> shown = new ArrayList<>();
            // Walks the tree breadth first and keeps nodes holding a DeltaEntry; only notes.id is
            // expected among them.
            for (Enumeration e = ((TreeItemNode) tree.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
                TreeItemNode n = (TreeItemNode) e.nextElement();
                if (n.getUserObject() instanceof DeltaEntry) shown.add(n);
            }
            assertEquals(1, shown.size());
            assertEquals("notes.id", ((DeltaEntry) shown.get(0).getUserObject()).getFullPath());
            // Ticking the node puts this item into the set that buildRestoreSet returns.
            tree.toggle(shown.get(0));
            File dest = tmp.newFolder("dest");
            // Uses the set's encryption key from the profile and restores into dest.
            new RestoreWorker(context, context.getConfig().getServerAddress(), "demo", "1", "secret", "", dest,
                RestoreRulesTest.recorder(new ArrayList()), null, "tag", false).restoreItems(source.buildRestoreSet());
            assertArrayEquals(id, Files.readAllBytes(new File(dest, "notes.id").toPath()));
        } finally {
            server.stop();
        }
    }
}
