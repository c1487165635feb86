/*
 * Runs RestoreWorker without a server on hand-built RestoreSets of ExchangeNodes and checks the
 * files, modes and status lines that result. Each node's DeltaItems describe a file's version
 * chain, and recorder gathers the status lines into messages. The tests cover where entries land
 * under a destination and base path, and when a file already present is skipped or has its
 * permissions applied. The answer helper drives the overwrite prompts from a second thread. The
 * merger tests feed DeltaMerger byte records built by delta.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixdaria.afc.util.LinuxUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules a restore rests on that need no server: paths, the same-file skip, the delta chain. */
public class RestoreRulesTest {
    private static final long TIME = 1600000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List messages = new ArrayList();
    /**
     * Gathers the status lines of every restore in one test; tests read or clear the list between
     * runs.
     */
    private final ProgressListener progress = recorder(messages);

    /** A progress that adds each status line to messages. */
    static ProgressListener recorder(List messages) {
        return new ProgressListener(new RestoreEventAdapter() {
            public void doShowStatus(BackupEvent event) {
                messages.add(event.toString());
            }
        });
    }

    private void restore(File dest, String basePath, boolean overwrite, ExchangeNode... nodes) throws Exception {
        RestoreSet set = new RestoreSet("FILE");
        for (ExchangeNode node : nodes) {
            set.add(node);
        }
        // The worker gets no context and empty server, login, set and key; only basePath, the
        // destination and overwrite vary.
        new RestoreWorker(null, "", "", "", "", basePath, dest, progress, null, "", overwrite).restoreItems(set);
    }

    private static ExchangeNode folder(String path) {
        // A folder node of type T and size 0, with one F item for its own path.
        ExchangeNode node = new ExchangeNode(path, "T", Long.toString(TIME), 0, "");
        node.getDirEntries().add(item(path, "F", "", "", ""));
        return node;
    }

    private static ExchangeNode file(String path, String permission, DeltaItem... items) {
        // A file node of size 5 whose checksum list holds its version items in the given order.
        ExchangeNode node = new ExchangeNode(path, "F", Long.toString(TIME), 5, permission);
        for (DeltaItem item : items) {
            node.getChecksumList().add(item);
        }
        return node;
    }

    private static DeltaItem item(String path, String deltaType, String key, String previousKey, String next) {
        return new DeltaItem(path, deltaType, key, previousKey, next, new Date(TIME), "");
    }

    @Test
    public void pathsArePlacedUnderTheDestinationAndMayNotLeaveIt() throws Exception {
        File dest = tmp.newFolder("dest");
        // /home/u/docs lands as home/u/docs, and the drive colon of C:/data becomes an underscore.
        // /../escape would leave dest, so it is refused with an Invalid restore path line and
        // nothing is made outside.
        restore(dest, "", false, folder("/home/u/docs"), folder("C:/data"), folder("/../escape"));
        assertTrue(new File(dest, "home/u/docs").isDirectory());
        assertTrue(new File(dest, "C_/data").isDirectory());
        assertFalse(new File(tmp.getRoot(), "escape").exists());
        assertTrue(messages.toString(), messages.get(0).toString().startsWith("Invalid restore path"));

        // With base /home/u, a path below it loses the base (pics) and the base itself keeps its
        // last name (u). Paths outside it keep their full path, including /home/u2, which only
        // shares the text prefix.
        restore(dest, "/home/u", false, folder("/home/u/pics"), folder("/home/u"), folder("/srv/x"), folder("/home/u2"));
        assertTrue(new File(dest, "pics").isDirectory());
        assertTrue(new File(dest, "u").isDirectory());
        assertTrue(new File(dest, "srv/x").isDirectory());
        assertTrue(new File(dest, "home/u2").isDirectory());

        String original = new File(tmp.getRoot(), "original/docs").getAbsolutePath();
        // An empty destination puts the folder back at its absolute path; the one message is still
        // the earlier invalid-path line.
        restore(new File(""), "", false, folder(original));
        assertTrue(new File(original).isDirectory());
        assertEquals(1, messages.size());
    }

    @Test
    public void theSameFileIsSkippedUnlessItsPermissionsAreRestored() throws Exception {
        File dest = tmp.newFolder("dest");
        File a = new File(dest, "a.txt");
        Files.write(a.toPath(), "local".getBytes());
        a.setLastModified(TIME);
        Files.setPosixFilePermissions(a.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        LinuxUtil linux = new LinuxUtil();
        String path = a.getPath();
        // The permission string holds OS, group id, user id and mode. 0600 is an octal literal, so
        // the concatenation writes SD=384.
        String permission = "OS=LINGID=" + linux.getGID(path) + "UID=" + linux.getUID(path) + "SD=" + 0600;

        // The local file is 5 bytes, matching the node's size 5, and has time TIME, so it counts
        // as the same file: it is skipped and its mode stays 0644.
        restore(dest, "", false, file("/a.txt", permission, item("/a.txt", "F", "k1", "", "")));
        assertEquals(AppContext.getResources().getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", a.getAbsolutePath()),
                     messages.get(0));
        assertEquals(0644, linux.getMode(path));

        // With overwrite, the same file takes mode 0600 from the permission string while its
        // content stays as it was.
        restore(dest, "", true, file("/a.txt", permission, item("/a.txt", "F", "k1", "", "")));
        assertEquals(0600, linux.getMode(path));
        assertEquals("local", new String(Files.readAllBytes(a.toPath())));
    }

    @Test
    public void anExistingOtherFileIsReplacedOrSkippedAsTheUserAnswers() throws Exception {
        File dest = tmp.newFolder("dest");
        ExchangeNode[] nodes = new ExchangeNode[3];
        String[] skipped = new String[3];
        for (int i = 0; i < 3; i++) {
            File f = new File(dest, "f" + i);
            Files.write(f.toPath(), "other".getBytes());
            skipped[i] = AppContext.getResources().getMessage("ONLINE_RESTORE_CMD_SKIP_MSG", f.getAbsolutePath());
            // a broken chain: a file let through to be replaced reports it, with no server asked
            nodes[i] = file("/f" + i, "", item("/f" + i, "F", "k1", "", "I"), item("/f" + i, "I", "k2", "k0", ""));
        }
        String corrupt = AppContext.getResources().getMessage("DELTA_CORRUPT");
        // No skips the first file; Yes to All lets the second and third through, and each ends in
        // the corrupt-chain line, so only two prompts appear.
        answer(dest, nodes, "No", "Yes to All");
        assertEquals(Arrays.asList(skipped[0], corrupt, corrupt), messages);
        messages.clear();
        // No to All at the first prompt skips all three files.
        answer(dest, nodes, "No to All");
        assertEquals(Arrays.asList(skipped), messages);
    }

    /** Restores the nodes, giving the OverwriteDialogs that show these answers in turn. */
    private void answer(File dest, ExchangeNode[] nodes, String... answers) throws Exception {
        Thread restore = new Thread(() -> {
            try {
                restore(dest, "", false, nodes);
            } catch (Exception e) {
                messages.add(e.toString());
            }
        });
        restore.start();
        for (String answer : answers) {
            WindowUser.press(WindowUser.dialog(), answer);
        }
        // Waits up to ten seconds; a thread still alive means the worker raised a prompt nobody
        // answered.
        restore.join(10000);
        assertFalse("asked once more", restore.isAlive());
    }

    @Test
    public void aBrokenDeltaChainIsNotRestored() throws Exception {
        File dest = tmp.newFolder("dest");
        restore(dest, "", false,
                file("/wrongKey.txt", "", item("/wrongKey.txt", "F", "k1", "", "I"), item("/wrongKey.txt", "I", "k2", "k0", "")),
                file("/wrongType.txt", "", item("/wrongType.txt", "F", "k1", "", "I"), item("/wrongType.txt", "D", "k2", "k1", "")),
                file("/noFull.txt", "", item("/noFull.txt", "I", "k2", "k1", "")));
        String corrupt = AppContext.getResources().getMessage("DELTA_CORRUPT");
        assertEquals(3, messages.size());
        for (int i = 0; i < messages.size(); i++) {
            assertEquals(corrupt, messages.get(i));
        }
        assertEquals(0, dest.list().length);
    }

    @Test
    public void deltaMergerRebuildsAndRefusesDamagedDeltas() throws Exception {
        File base = tmp.newFile("base");
        Files.write(base.toPath(), "hello world".getBytes());
        File out = new File(tmp.getRoot(), "out");
        // Copies the 6 bytes "hello " from offset 0 of the base and appends "there", 11 bytes in
        // all.
        merge(base, out, delta('C', 0, 6, "there", 11));
        assertArrayEquals("hello there".getBytes(), Files.readAllBytes(out.toPath()));

        // Each row is op, offset, copy length and declared length. The first copies past the
        // 11-byte base (5 + 100 > 11). The second yields 6 bytes against a declared 12. The third
        // uses the unknown op X.
        long[][] damaged = {{'C', 5, 100, 105}, {'C', 0, 6, 12}, {'X', 0, 0, 0}};
        for (int i = 0; i < damaged.length; i++) {
            try {
                merge(base, out, delta((char) damaged[i][0], damaged[i][1], (int) damaged[i][2], "", damaged[i][3]));
                fail("merged a damaged delta " + i);
            } catch (DeltaCorruptException expected) {
            }
        }
        try {
            // A literal record of one byte, x, with no E record after it.
            merge(base, out, new byte[] {'D', 0, 0, 0, 1, 'x'});
            fail("merged a delta without its end");
        } catch (DeltaCorruptException expected) {
        }
    }

    private void merge(File base, File out, byte[] delta) throws Exception {
        File deltaFile = tmp.newFile();
        Files.write(deltaFile.toPath(), delta);
        new DeltaMerger(base, deltaFile, new DeltaContext()).mergeTo(out);
    }

    /** One copy (or other) record, one literal record, then the end with the new length. */
    static byte[] delta(char op, long offset, int length, String literal, long newLength) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: op byte, 8-byte offset, 4-byte length; then D, a 4-byte count and the literal
        // bytes; then E and the 8-byte final length.
        out.writeByte(op);
        out.writeLong(offset);
        out.writeInt(length);
        out.writeByte('D');
        out.writeInt(literal.length());
        out.writeBytes(literal);
        out.writeByte('E');
        out.writeLong(newLength);
        return bytes.toByteArray();
    }
}
