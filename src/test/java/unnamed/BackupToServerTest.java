/*
 * Runs whole backups of a File set against a local BackupServer and checks the run logs, the
 * server's file listing and the local copy folder. Each test starts a server in a fresh temporary
 * folder and writes a settings file pointing at its port. It then runs BackupJob to its end, and
 * readLog takes the newest log under log/1. backUpTwice holds the shared scenario: a first run
 * with three new files, then a run after an update, a delete, a new file and a move. Each caller
 * passes in its own local copy settings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/** Backup to the server, as Backup > Start Backup runs it: BackupJob, BackupSetCommand, the stand-in. */
public class BackupToServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackupServer server;
    private File home;
    private File src;
    private File copy;

    /** The stand-in on a free port, holding in data the account demo (password demo) with 10 GB. */
    static BackupServer startServer(File data) throws Exception {
        Files.writeString(new File(data, "accounts.properties").toPath(), "demo=demo,10737418240\n");
        // Port 0 is passed in; tests read the port actually used back through getPort.
        BackupServer server = new BackupServer(0, data);
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(tmp.newFolder("server"));
        home = tmp.newFolder("home");
        src = tmp.newFolder("src");
        copy = tmp.newFolder("copy");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A profile with one File set "1" backing up src; extra holds more set settings. */
    static AppContext profile(File home, int port, String extra) throws Exception {
        // Login, server address and set 0 with id 1 are fixed; extra is appended last, so its
        // lines add more keys to the same set.
        Files.writeString(new File(home, "settings.properties").toPath(), "loginName=demo\npassword=demo\n"
            + "serverHost=127.0.0.1\nserverPort=" + port + "\nbset.0.id=1\nbset.0.name=Files\nbset.0.type=FILE\n"
            + "bset.0.encryptionKey=secret\n" + extra);
        return new AppContext(new File(home, "settings.properties"));
    }

    /** Runs the set's backup to its end; the lines of its log. */
    static List run(AppContext context) throws Exception {
        BackupJob job = new BackupJob(context, "1");
        // start then join block until the job's thread ends, so the log is complete before it is
        // read.
        job.start();
        job.join();
        return readLog(context);
    }

    /** The lines of the newest run log, without their times; the log file is removed. */
    static List readLog(AppContext context) throws Exception {
        // Needs at least one log in log/1, since logs[0] is read without a check.
        File[] logs = new File(context.getHomeDir(), "log/1").listFiles();
        File newest = logs[0];
        // The name that sorts last as a string is taken as the newest.
        for (File log : logs) if (log.getName().compareTo(newest.getName()) > 0) newest = log;
        List lines = new ArrayList();
        // Each line loses everything up to and including its first tab, so "time\tINFO\tNew files:
        // 3" becomes "INFO\tNew files: 3". A line without a tab stays whole, because indexOf gives
        // -1 and substring(0) keeps all of it.
        for (String line : Files.readAllLines(newest.toPath())) lines.add(line.substring(line.indexOf('\t') + 1));
        // Deleting the log that was read makes the next readLog pick up the following run's log.
        newest.delete();
        return lines;
    }

    private void write(String name, int size, long time) throws Exception {
        byte[] b = new byte[size];
        // The bytes depend on both index and size, so rewriting a.txt at 40000 bytes changes
        // content that was written at 30000.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + size);
        RestoreFromServerTest.write(src, name, b, time);
    }

    private List serverFiles(AppContext context) throws Exception {
        // Asks the server's /files endpoint for set 1's entries and sorts their paths so the
        // comparison does not depend on order.
        Vector reply = ReplyReader.parse(new URL("http://127.0.0.1:" + server.getPort()
            + "/files?login=demo&password=demo&set=1").openStream());
        List paths = new ArrayList();
        for (Object node : reply) paths.add(((ReplyNode) node).getAttribute("path"));
        Collections.sort(paths);
        return paths;
    }

    /** src, the folders above it and what it holds, as full paths. */
    private List folderPaths() throws Exception {
        List paths = new ArrayList();
        // The expected listing holds every ancestor of src up to the filesystem root, then src and
        // everything under it.
        for (File f = src.getParentFile(); f != null; f = f.getParentFile()) paths.add(f.getPath());
        Files.walk(src.toPath()).forEach(p -> paths.add(p.toString()));
        Collections.sort(paths);
        return paths;
    }

    private void assertCopyMatches(String suffix) throws Exception {
        // The local copy keeps files under copy, then 1, then src's full path appended.
        File top = new File(copy, "1" + src.getPath());
        List expected = new ArrayList();
        // Each file's path relative to src plus suffix; with the zipped copy, sub/c.txt is
        // expected as sub/c.txt.zip.
        Files.walk(src.toPath()).filter(Files::isRegularFile).forEach(p -> expected.add(src.toPath().relativize(p) + suffix));
        List actual = new ArrayList();
        Files.walk(top.toPath()).filter(Files::isRegularFile).forEach(p -> actual.add(top.toPath().relativize(p).toString()));
        Collections.sort(expected);
        Collections.sort(actual);
        assertEquals(expected, actual);
    }

    private void backUpTwice(String localCopy, String suffix) throws Exception {
        long t = 1600000000000L;
        write("a.txt", 30000, t);
        write("sub/b.bin", 100 * 1024, t);
        write("sub/c.txt", 10, t);
        AppContext context = profile(home, server.getPort(), "bset.0.selected=" + src + "\n" + localCopy);

        List log = run(context);
        // Starts at 2 for src and sub, plus one per ancestor of src, all of which are new
        // directories on the first run.
        int folders = 2;
        for (File f = src.getParentFile(); f != null; f = f.getParentFile()) folders++;
        assertTrue(log.toString(), log.contains("INFO\tNew files: 3"));
        assertTrue(log.toString(), log.contains("INFO\tNew directories: " + folders));
        assertEquals("INFO\tBackup completed successfully", log.get(log.size() - 1));
        assertEquals(folderPaths(), serverFiles(context));
        assertCopyMatches(suffix);

        // Second round: a.txt is rewritten with a new size and time (updated), c.txt is removed
        // (deleted), d.txt is new, and other is a new directory that b.bin moves into (moved).
        // Each of these counts is checked as 1.
        write("a.txt", 40000, t + 60000);
        new File(src, "sub/c.txt").delete();
        write("d.txt", 5, t);
        new File(src, "other").mkdir();
        assertTrue(new File(src, "sub/b.bin").renameTo(new File(src, "other/b.bin")));
        log = run(context);
        for (String line : new String[] {"Updated files: 1", "New files: 1", "Deleted files: 1", "Moved files: 1",
            "New directories: 1", "Files and directories with a changed permission: 0"}) {
            assertTrue(line + " in " + log, log.contains("INFO\t" + line));
        }
        // This account gets whole files sent with a warning, which is why the run ends with
        // warnings instead of success.
        assertTrue(log.toString(), log.contains("WARN\tDelta backup is not licensed for this account, whole files are sent"));
        assertEquals("WARN\tBackup completed with warnings", log.get(log.size() - 1));
        assertEquals(folderPaths(), serverFiles(context));
        assertCopyMatches(suffix);
        // connect is needed before the server's config can be read.
        context.connect();
        // The local last backup time and the server's last backup date must agree within 5000 ms.
        assertEquals(context.getConfig().getBackupSet("1").getLastBackupTime(), context.getServerConfig().getLastBackupDate().getTime(), 5000);
    }

    @Test
    public void backsUpNewThenChangedFilesWithAPlainLocalCopy() throws Exception {
        backUpTwice("bset.0.localCopy=true\nbset.0.localCopyPath=" + copy + "\n", "");
        // Besides the names, the plain copy of a.txt must hold the second version's exact bytes.
        assertArrayEquals(Files.readAllBytes(new File(src, "a.txt").toPath()),
            Files.readAllBytes(new File(copy, "1" + src.getPath() + "/a.txt").toPath()));
    }

    @Test
    public void keepsAZippedLocalCopy() throws Exception {
        backUpTwice("bset.0.localCopy=true\nbset.0.localCopyCompress=true\nbset.0.localCopyPath=" + copy + "\n", ".zip");
    }

    @Test
    public void makesOnlyTheLocalCopyWhenSkippingOffsite() throws Exception {
        write("a.txt", 10, 1600000000000L);
        AppContext context = profile(home, server.getPort(), "bset.0.selected=" + src + "\nbset.0.localCopy=true\n"
            + "bset.0.localCopySkipOffsite=true\nbset.0.localCopyPath=" + copy + "\n");
        List log = run(context);
        assertEquals(log.toString(), "INFO\tBackup completed successfully", log.get(log.size() - 1));
        assertCopyMatches("");
        // With skip offsite on, nothing reaches the server, so its listing stays empty.
        assertEquals(new ArrayList(), serverFiles(context));
        // Checks the permissions of ipc/BackupSet under the home folder after the run.
        assertFalse("others cannot write the run's control files",
            Files.getPosixFilePermissions(new File(home, "ipc/BackupSet").toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void aSetWithNothingSelectedEndsWithAWarning() throws Exception {
        // No extra lines means no selected key, so the set has nothing to back up.
        List log = run(profile(home, server.getPort(), ""));
        assertTrue(log.toString(), log.contains("WARN\tNo file is selected for backup"));
        assertEquals("WARN\tBackup completed with warnings", log.get(log.size() - 1));
    }
}
