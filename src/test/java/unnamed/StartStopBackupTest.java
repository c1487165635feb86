/*
 * Runs backups through the window against a real BackupServer. Docs has a pre-backup command that
 * sleeps 3 seconds, so its run is still going while the test checks the menus, the toolbar, the
 * profile item and Exit's question. Docs is then started from the menu and stopped at once. The
 * two runs are read in the log panel, where lastColumn gathers the third column of the log table
 * as text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import server.BackupServer;

/**
 * Backup > Start / Stop Backup and the toolbar follow the running backups, which lock the profile
 * and make Exit ask first; View > Log shows the runs, newest first, with their lines.
 */
public class StartStopBackupTest {

    private static List<String> lastColumn(JTable table) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) list.add((String) table.getValueAt(i, 2));
        return list;
    }

    @Test
    public void aRunEndsAStoppedRunStopsAndTheLogTabShowsBothNewestFirst() throws Exception {
        File data = folder();
        BackupServer server = BackupToServerTest.startServer(data);
        try {
            File src = folder();
            Files.writeString(new File(src, "a.txt").toPath(), "a");
            MainFrame frame = start(server.getPort(), "bset.0.id=1", "bset.0.name=Docs", "bset.0.selected=" + src,
                "bset.0.preCommands=sleep 3", "bset.1.id=2", "bset.1.name=Photos");
            // The toolbar start runs set 1, Docs, as the next line checks.
            click(frame.startButton);
            assertTrue(MainController.isBackupRunning("1"));
            // While Docs runs, only Photos can be started and only Docs stopped; the start button
            // is off and the stop button on.
            assertEquals(List.of("Photos"), texts(open(frame.startBackupMenu)));
            assertEquals(List.of("Docs"), texts(open(frame.stopBackupMenu)));
            assertFalse(frame.startButton.isEnabled() || !frame.stopButton.isEnabled());
            // Opening the View menu lets its listeners update the items; the profile item is off
            // while a backup runs.
            open(frame.viewMenu);
            assertFalse(frame.profileItem.isEnabled());
            // Exit asks first while a backup runs; No keeps the window and the backup.
            click(frame.exitItem);
            press(dialog(), "No");
            assertTrue(frame.isShowing() && MainController.isBackupRunning("1"));
            List<JLabel> labels = find(frame.getBackupPanel(), JLabel.class);
            // The last label of the backup panel shows the current step, here the sleeping
            // pre-backup command.
            waitFor(() -> "Backup running: Running the pre-backup command: sleep 3".equals(labels.get(labels.size() - 1).getText()));
            // waitFor allows about 10 seconds (201 pauses of 50 ms), longer than the 3-second
            // sleep.
            waitFor(() -> !MainController.isBackupRunning("1") && frame.startButton.isEnabled());

            choose(open(frame.startBackupMenu), "Docs");
            choose(open(frame.stopBackupMenu), "Docs");
            waitFor(() -> !MainController.isBackupRunning("1"));

            click(frame.logItem);
            LogPanel log = frame.getLogPanel();
            JList runs = find(log, JList.class).get(0);
            // Two runs are listed. The first shown is the newest, the stopped one, and its last
            // line says so; index 1 is the older, completed run.
            assertEquals(2, runs.getModel().getSize());
            List<String> lines = lastColumn(find(log, JTable.class).get(0));
            assertEquals("Backup stopped by the user", lines.get(lines.size() - 1));
            // Selected on the event thread so the table read below shows the older run's lines.
            SwingUtilities.invokeAndWait(() -> runs.setSelectedIndex(1));
            lines = lastColumn(find(log, JTable.class).get(0));
            assertEquals("Backup completed successfully", lines.get(lines.size() - 1));
        } finally {
            server.stop();
        }
    }
}
