/*
 * Starts the main window through the WindowUser helpers with the given profile lines and checks
 * what it shows. The first test connects to port 1, where nothing listens. It captures System.err
 * around the start and a click on the log item, and restores the stream in finally, so the one
 * connection-refused line is all that was printed. The second test places a 512 MiB stored file in
 * the server's data folder before the server starts, so the quota figure reflects it. It then
 * answers the dialog raised for the set the server lacks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

import server.BackupServer;

/**
 * The program's start: the main window with its tabs, menus, toolbar and summary strip, the
 * account's figures from the server, and a prompt for each set the server does not hold.
 */
public class MainWindowTest {

    @Test
    public void theWindowOpensCentredWithTheServerDownAndSaysSoOnce() throws Exception {
        // Autoflush is on, so text is already in err by the time System.err is restored.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream console = System.err;
        System.setErr(new PrintStream(err, true));
        MainFrame frame;
        try {
            frame = start(1, "bset.0.id=1", "bset.0.name=Docs");
            // Opening the log must print no second failure line, which the exact comparison below
            // checks.
            click(frame.logItem);
        } finally {
            System.setErr(console);
        }
        assertEquals("The backup server at 127.0.0.1:1 did not answer: java.net.ConnectException: Connection refused\n", err.toString());
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < frame.tabbedPane.getTabCount(); i++) tabs.add(frame.tabbedPane.getTitleAt(i));
        assertEquals(List.of("Backup", "Restore", "Log"), tabs);
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < frame.menuBar.getMenuCount(); i++) menus.add(frame.menuBar.getMenu(i).getText());
        assertEquals(List.of("Backup Set", "Backup", "Restore", "Tools", "View", "Help"), menus);
        assertEquals(List.of("Save", "Start Backup", "Stop Backup"), texts(find(frame.toolBar, AbstractButton.class)));
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // (screen width - 800) / 2 centres an 800-pixel-wide window; on a 1920-pixel screen that
        // is 560.
        assertEquals((screen.width - 800) / 2, frame.getX());
        assertEquals("", find(frame.summaryPanel, JLabel.class).get(0).getText());
    }

    @Test
    public void theSummaryShowsTheQuotaLeftAndASetTheServerLacksIsNamed() throws Exception {
        File data = folder();
        // Lays out data/demo/1/files/x for login demo and set 1, holding an index line and the
        // version file named 1.
        File stored = new File(data, "demo/1/files/x");
        stored.mkdirs();
        Files.writeString(new File(stored, "index").toPath(), "deltaType=F&data=files%2Fx%2F1\n");
        try (RandomAccessFile f = new RandomAccessFile(new File(stored, "1"), "rw")) {
            // 512L << 20 is 536870912 bytes, half a gigabyte, set as a length without writing
            // content. Against a 10 GB quota it leaves the 9.5 GB the summary shows.
            f.setLength(512L << 20);
        }
        BackupServer server = BackupToServerTest.startServer(data);
        try {
            MainFrame frame = start(server.getPort(), "bset.0.id=1", "bset.0.name=Docs", "bset.1.id=2", "bset.1.name=Mail");
            // Only set 2 is named, because set 1 has stored data on the server.
            Dialog missing = dialog();
            assertEquals("The backup server holds no backup set Mail (id 2).", find(missing, JLabel.class).get(0).getText());
            press(missing, "OK");
            assertTrue(!missing.isShowing());
            List<JLabel> summary = find(frame.summaryPanel, JLabel.class);
            assertEquals("Quota left: 9.5 GB / 10 GB", summary.get(0).getText());
            assertEquals("Last backup:  - ", summary.get(1).getText());
        } finally {
            server.stop();
        }
    }
}
