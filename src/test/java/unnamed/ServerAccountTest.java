/*
 * Checks what AppContext.connect reads into the server config from a real BackupServer started in
 * a temporary folder. Before any backup, the quota is set and the size, last backup time and
 * licence flags are zero or off. After one run the figures have grown, and a wrong password makes
 * connect throw and leaves no config. The server is stopped in finally so it ends even when an
 * assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.BackupServer;

/** The profile's connection to the server (AppContext.connect): the account's figures and licence. */
public class ServerAccountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheAccountFiguresAndARefusedLicence() throws Exception {
        BackupServer server = BackupToServerTest.startServer(tmp.newFolder("server"));
        try {
            File src = tmp.newFolder("src");
            // Zeros, so the size stored on the server is expected to stay below the raw 100000
            // bytes.
            Files.write(new File(src, "a.bin").toPath(), new byte[100000]);
            AppContext context = BackupToServerTest.profile(tmp.newFolder("home"), server.getPort(), "bset.0.selected=" + src + "\n");
            context.connect();
            ServerConfig config = context.getServerConfig();
            // 10737418240 is 10 × 1024³; with nothing backed up, the size and the last backup time
            // are zero.
            assertEquals(10737418240L, config.getQuota());
            assertEquals(0, config.getDataSize());
            assertEquals(0, config.getLastBackupDate().getTime());
            assertNull(context.getRemoteFileInfo().findBackupSet("1"));
            assertFalse(config.isDeltaBlockEnabled() || config.isShadowCopyLicensed() || config.isLotusNotesEnabled());

            BackupToServerTest.run(context);
            // Called again to refresh the figures. The config object fetched earlier is read
            // afterwards, so it must show the new values.
            context.connect();
            assertTrue(config.getDataSize() > 0 && config.getDataSize() < 100000);
            assertEquals(0, config.getRetainedSize());
            // The last backup must fall within the last minute.
            assertTrue(config.getLastBackupDate().getTime() > System.currentTimeMillis() - 60000);
            assertEquals("1", context.getRemoteFileInfo().findBackupSet("1"));

            // A new context read from the same settings file, holding no server config yet, for
            // the wrong-password login.
            context = new AppContext(context.getSettingsFile());
            context.getUserProfile().setPassword("wrong");
            try {
                context.connect();
                fail();
            } catch (IOException e) {
                assertNull(context.getServerConfig());
            }
        } finally {
            server.stop();
        }
    }
}
