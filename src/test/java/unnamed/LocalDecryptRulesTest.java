/*
 * Calls LocalDecryptCommand directly on a backup folder written by BackupFileNamer, with no
 * window, and collects its progress messages through a recorder. write stores one item under a
 * stamp, as type F with plain content or type D with a delta built by RestoreRulesTest.delta. In
 * the second test a file is already in the output folder, so decrypt opens an overwrite dialog. It
 * therefore runs on its own thread while the test answers the dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdaria.obm.ui.UIRes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How LocalDecryptCommand rebuilds a file from a local backup folder: deltas, and files already there. */
public class LocalDecryptRulesTest {
    private static final String KEY = "k";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArrayList messages = new ArrayList();
    private final ProgressListener progress = RestoreRulesTest.recorder(messages);

    /** Writes one item of path into the backup folder, as a local backup names and indexes it. */
    private static void write(BackupFileNamer namer, String type, String stamp, String path, byte[] plain, long time) throws Exception {
        // The entry carries the item's type, stamp, path and time, with plain.length as its size;
        // every other field has a fixed value.
        IndexEntry e = new IndexEntry(type, stamp, path, Long.toString(time), 0, "", false, "400", 0, plain.length,
                                                  "Current", -1, -1, stamp, "", "", "", "", "", "", "", "", plain.length);
        // Content is encrypted with KEY, the same key decrypt uses below.
        namer.sendFile("Current", path, e, new ContentStream(new ByteArrayInputStream(plain), plain.length, true, KEY, null, 0),
                       null, AppContext.getResources());
        // The namer is closed after each item; the delta test still reuses the same namer for four
        // writes.
        namer.close();
    }

    private void decrypt(File folder, File out) throws Exception {
        // Restores the whole folder as a FILE restore set into out, reporting to the recorder.
        new LocalDecryptCommand("", out, KEY, progress, false).restoreBackupSet(new RestoreSet("FILE", folder));
    }

    @Test
    public void deltasAreMergedAndABrokenOneIsReported() throws Exception {
        File folder = tmp.newFolder("backup");
        BackupFileNamer namer = new BackupFileNamer(folder.getPath(), "1");
        write(namer, "F", "s1", "d/f.txt", "hello world".getBytes(), 1000L);
        // Applied to "hello world", this delta must give the 11 byte "hello there" asserted below,
        // with the delta's time 2000.
        write(namer, "D", "s2", "d/f.txt", RestoreRulesTest.delta('C', 0, 5, " there", 11), 2000L);
        write(namer, "F", "s1", "g.txt", "abc".getBytes(), 1000L);
        // This delta's numbers (offset 0, length 100, size 100) exceed the 3 byte base "abc", and
        // the test expects DELTA_CORRUPT for it.
        write(namer, "D", "s2", "g.txt", RestoreRulesTest.delta('C', 0, 100, "", 100), 2000L);
        File out = tmp.newFolder("out");
        decrypt(folder, out);
        assertEquals("hello there", Files.readString(new File(out, "d/f.txt").toPath()));
        assertEquals(2000L, new File(out, "d/f.txt").lastModified());
        assertTrue(messages.toString(), messages.contains(UIRes.messages.getMessage("DELTA_CORRUPT")));
    }

    @Test
    public void aFileThereWithAnotherTimeIsOverwrittenOnlyWhenTheUserSaysSo() throws Exception {
        File folder = tmp.newFolder("backup");
        write(new BackupFileNamer(folder.getPath(), "1"), "F", "s1", "a.txt", "new".getBytes(), 1000L);
        File out = tmp.newFolder("out");
        File a = new File(out, "a.txt");
        Files.writeString(a.toPath(), "old");
        // A time of 5000 differs from the backed-up 1000, so the file counts as changed and the
        // overwrite question is asked.
        a.setLastModified(5000L);

        // No keeps the old content and records the skip message for the file.
        answerOverwrite("OVERWRITE_NO", folder, out);
        assertEquals("old", Files.readString(a.toPath()));
        assertTrue(messages.contains(UIRes.messages.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", a.getAbsolutePath())));

        answerOverwrite("OVERWRITE_YES", folder, out);
        assertEquals("new", Files.readString(a.toPath()));
        // Yes writes the backed-up content and sets the file's time to the item's 1000.
        assertEquals(1000L, a.lastModified());
    }

    /** Decrypts on another thread and answers the OverwriteDialog it opens. */
    private void answerOverwrite(String answer, final File folder, final File out) throws Exception {
        // Decrypt runs on its own thread because the overwrite dialog waits for an answer;
        // exceptions are added to messages.
        Thread t = new Thread(() -> {
            try {
                decrypt(folder, out);
            } catch (Exception e) {
                messages.add(e.toString());
            }
        });
        t.start();
        WindowUser.press(WindowUser.dialog(), UIRes.messages.getMessage(answer));
        // The 20000 ms limit keeps a decrypt that never ends from stalling the test.
        t.join(20000);
    }
}
