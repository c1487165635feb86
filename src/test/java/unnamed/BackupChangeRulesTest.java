/*
 * Tests, on a remote and a local tree built in memory, what BackupSetChangeGenerator lists as new,
 * updated, moved, permission-changed and deleted, and how BackupRequestGenerator splits those
 * changes into batches. setUp builds a profile whose set caps a batch at 20000 bytes and collects
 * every info message of the backup event. The batches helper runs the request generator into a
 * queue and reads each batch's entries and their fields by reflection, since both are private.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the change lists (BackupSetChangeGenerator) and of the batches (BackupRequestGenerator). */
public class BackupChangeRulesTest {
    /**
     * A fixed time in ms, so entries match unless a test shifts it, as by 1000 for /d/newer.
     */
    private static final long T = 1600000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BackupSetEvent event = new BackupSetEvent();
    private final List messages = new ArrayList();
    private AppContext context;
    private BackupSet set;
    private RemoteFileTree remote;
    private BackupTreeNode local;

    @Before
    public void setUp() throws Exception {
        // maxRequestSize=20000 is the cap that batches checks, allowing 1000 bytes over it.
        context = BackupToServerTest.profile(tmp.getRoot(), 1, "bset.0.maxRequestSize=20000\n");
        set = context.getConfig().getBackupSet("1");
        remote = new RemoteFileTree(RemoteFileTree.createRemoteJob(tmp.newFolder("r")), "ROOT");
        local = new BackupTreeNode(BackupTreeNode.createJob(tmp.newFolder("l")));
        event.addListener(new AbstractLogHandler() {
            public void doLogInfo(BackupEvent e) {
                messages.add(e.toString());
            }
        });
    }

    private static BackupFileEntry entry(String path, long size, long time, String permission) {
        // The second argument is size < 0, so a size of -1 passes true, as for the folders /d and
        // /r.
        BackupFileEntry e = new BackupFileEntry(path, size < 0, size, time);
        e.setFilePermission(permission);
        return e;
    }

    /**
     * The same entry goes into both trees, so it shows in no change list.
     */
    private void both(String path, long size, long time) {
        remote.addPathEntry(entry(path, size, time, "p"));
        local.addPathEntry(entry(path, size, time, "p"));
    }

    /**
     * Builds the change lists from the trees as they are now, so a test calls it after filling
     * both trees.
     */
    private BackupSetChangeGenerator changes() throws Exception {
        BackupSetChangeGenerator changes = new BackupSetChangeGenerator(set, event);
        changes.initLists();
        changes.generateChanges(remote, local);
        return changes;
    }

    private static List paths(Iterator it) {
        List paths = new ArrayList();
        while (it.hasNext()) {
            BackupFileEntry e = (BackupFileEntry) it.next();
            // A moved entry reads old>new, with getPath giving the remote path and getFilePath the
            // local one, as /d/old/moved>/d/new/moved.
            paths.add(e.getPath().equals(e.getFilePath()) ? e.getPath() : e.getPath() + ">" + e.getFilePath());
        }
        return paths;
    }

    @Test
    public void comparesByTimeNameSizeAndPermission() throws Exception {
        both("/d", -1, T);
        both("/d/same", 5, T);
        remote.addPathEntry(entry("/d/newer", 5, T, "p"));
        local.addPathEntry(entry("/d/newer", 5, T + 1000, "p"));
        // Same name, size and time in another folder: paired as a move, which keeps the local
        // permission q, checked at the end.
        remote.addPathEntry(entry("/d/old/moved", 7, T, "p"));
        local.addPathEntry(entry("/d/new/moved", 7, T, "q"));
        // Same name but size 7 against 8: no move, so /d/x/resized is deleted and /d/y/resized is
        // new, each with its folder.
        remote.addPathEntry(entry("/d/x/resized", 7, T, "p"));
        local.addPathEntry(entry("/d/y/resized", 8, T, "p"));
        remote.addPathEntry(entry("/d/gone", 1, T, "p"));
        remote.addPathEntry(entry("/d/chmod", 1, T, "p"));
        local.addPathEntry(entry("/d/chmod", 1, T, "q"));
        BackupSetChangeGenerator changes = changes();
        assertEquals(List.of("/d/new", "/d/y", "/d/y/resized"), paths(changes.iterateNewFiles()));
        assertEquals(List.of("/d/newer"), paths(changes.iterateUpdatedFiles()));
        assertEquals(List.of("/d/old/moved>/d/new/moved"), paths(changes.iterateMovedFiles()));
        assertEquals(List.of("/d/chmod"), paths(changes.iteratePermissionFiles()));
        assertEquals(List.of("/d/old", "/d/x/resized", "/d/x", "/d/gone"), paths(changes.iterateDeletedFiles()));
        assertEquals("q", ((BackupFileEntry) changes.iterateMovedFiles().next()).getPermission());
    }

    /** The batches a generator queues for the changes, each as the list of its entries' fields. */
    private List batches(BackupSetChangeGenerator changes) throws Exception {
        TaskQueue queue = new ThreadLimiter(1000);
        // run is called on this thread and returns before the loop below reads the queue, which it
        // does until take gives null.
        new BackupRequestGenerator(changes, event, set, "", queue, new SessionInfo(), context, "").run();
        Field entries = RequestBatch.class.getDeclaredField("entries");
        Field fields = UploadRequest.class.getDeclaredField("fields");
        entries.setAccessible(true);
        fields.setAccessible(true);
        List batches = new ArrayList();
        for (RequestBatch b; (b = (RequestBatch) queue.take()) != null; ) {
            assertTrue(b.getSize() + " bytes", b.getSize() < 20000 + 1000);
            List batch = new ArrayList();
            for (Object r : (List) entries.get(b)) batch.add(fields.get(r));
            batches.add(batch);
        }
        return batches;
    }

    private static String sizes(List batches) {
        StringBuffer sb = new StringBuffer();
        // Writes each batch as its entry count and the action of its first entry, such as
        // 5permission.
        for (Object b : batches) sb.append(((List) b).size()).append(((Map) ((List) b).get(0)).get("action")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void limitsDeletedMovedAndPermissionEntriesPerBatch() throws Exception {
        both("/r", -1, T);
        for (int i = 0; i < 60; i++) remote.addPathEntry(entry("/r/d/g" + i, 1, T, "p"));
        for (int i = 0; i < 25; i++) {
            remote.addPathEntry(entry("/r/x/f" + i, 2, T, "p"));
            local.addPathEntry(entry("/r/y/f" + i, 2, T, "p"));
        }
        for (int i = 0; i < 12; i++) {
            remote.addPathEntry(entry("/r/h" + i, 3, T, "p"));
            local.addPathEntry(entry("/r/h" + i, 3, T, "q"));
        }
        // Permission entries go 5 per batch (12 = 5+5+2), moves 10 (25 = 10+10+5) and deletes 25,
        // the 60 files plus the folders /r/d and /r/x making 62 = 25+25+12; one file entry comes
        // first.
        assertEquals("1file 5permission 5permission 2permission 10move 10move 5move 25delete 25delete 12delete",
            sizes(batches(changes())));
    }

    @Test
    public void splitsContentIntoPartsAndGoesOnPastARemovedFile() throws Exception {
        File src = tmp.newFolder("src");
        // 60000 random bytes from a fixed seed, so compression can't shrink them much and each run
        // is the same.
        byte[] big = new byte[60000];
        new java.util.Random(1).nextBytes(big);
        Files.write(new File(src, "big").toPath(), big);
        Files.writeString(new File(src, "gone").toPath(), "x");
        set.addSelection(src.getPath());
        local = local.readFiles(set, null, event);
        BackupSetChangeGenerator changes = changes();
        // gone is deleted after the change lists are built and before the batches are made, so the
        // generator meets a listed file that no longer exists.
        new File(src, "gone").delete();
        List parts = new ArrayList();
        for (Object batch : batches(changes)) {
            for (Object e : (List) batch) {
                Map f = (Map) e;
                if (f.get("path").equals(new File(src, "big").getPath())) parts.add("" + f.get("flag") + f.get("part"));
            }
        }
        // The file goes as four F parts, then a single part C1 of its block checksums.
        assertEquals(List.of("F1", "F2", "F3", "F4", "C1"), parts);
        // The missing file is reported as an info message while the run goes on.
        assertTrue(messages.toString(), messages.toString().contains(new File(src, "gone") + " was removed after the backup started"));
    }
}
