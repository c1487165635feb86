package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/** A run of a backup as Backup > Start / Stop Backup drive it: BackupJob, its markers and its log. */
public class BackupRunTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackupServer server;
    private File home;

    @Before
    public void setUp() throws Exception {
        server = BackupToServerTest.startServer(tmp.newFolder("server"));
        home = tmp.newFolder("home");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stopEndsTheRunAsInterruptedByTheUser() throws Exception {
        File src = tmp.newFolder("src");
        Files.writeString(new File(src, "a.txt").toPath(), "a");
        AppContext context = BackupToServerTest.profile(home, server.getPort(),
            "bset.0.selected=" + src + "\nbset.0.preCommands=sleep 5\n");
        BackupJob job = new BackupJob(context, "1");
        job.start();
        while (!new File(home, "ipc/BackupJob/1/running").exists()) Thread.sleep(50);
        job.requestInterrupt();
        job.join(20000);
        assertTrue(BackupJob.isFinished(job));
        List log = BackupToServerTest.readLog(context);
        assertEquals(log.toString(), "INFO\tBackup stopped by the user", log.get(log.size() - 1));
        assertTrue(log.toString(), !log.toString().contains("New files"));
    }

    @Test
    public void aSetWithNothingSelectedEndsWithAWarning() throws Exception {
        List log = BackupToServerTest.run(BackupToServerTest.profile(home, server.getPort(), ""));
        assertTrue(log.toString(), log.contains("WARN\tNo file is selected for backup"));
        assertEquals("WARN\tBackup completed with warnings", log.get(log.size() - 1));
    }
}
