package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The Restore tab: the tree of the restore source chosen in the Restore menu, in which the user
 * ticks what to restore, and below it the progress and log of the running restore (kept up by a
 * RestoreProgressTracker).
 */
public class RestorePanel extends JPanel {
    // The message patterns the tracker fills in ({0}, {1} ... as there noted).
    /** {0} file name, {1} server location. */
    final String currentFileFormat = UIRes.messages.getMessage("RESTORE_CURRENT_FILE_FORMAT");
    /** {0} local file, {1} size. */
    final String fileDownloadedFormat = UIRes.messages.getMessage("RESTORE_FILE_DOWNLOADED_FORMAT");
    /** {0} local file, {1} size. */
    final String savingFileFormat = UIRes.messages.getMessage("RESTORE_SAVING_FILE_FORMAT");
    /** {0} time left, {1} total, {2} done. */
    final String restoreProgressFormat = UIRes.messages.getMessage("RESTORE_PROGRESS_FORMAT");
    /** {0} time left, {1} total, {2} done. */
    final String saveProgressFormat = UIRes.messages.getMessage("RESTORE_SAVE_PROGRESS_FORMAT");
    /** {0} bytes per second, formatted. */
    final String speedFormat = UIRes.messages.getMessage("RESTORE_SPEED_FORMAT");
    final String restoreStartedMessage = UIRes.messages.getMessage("RESTORE_STARTED");
    final String hoursText = UIRes.messages.getMessage("HOURS");
    final String minutesText = UIRes.messages.getMessage("MINUTES");
    final String secondsText = UIRes.messages.getMessage("SECONDS");

    final JLabel restoreProgressLabel = label();
    final JLabel saveProgressLabel = label();
    final JLabel saveToLabel = label();
    final JLabel speedLabel = label();
    final JProgressBar saveProgressBar = new JProgressBar(0, 100);
    final LogTable logTable = new LogTable();

    private final JLabel sourceLabel = label();
    private final JLabel currentFileLabel = label();
    private final SelectionTreeTable tree = new SelectionTreeTable();
    private RestoreSource restoreSource = null;

    public RestorePanel() {
        super(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        sourceLabel.setText(UIRes.messages.getMessage("RESTORE_NO_SOURCE"));
        JPanel progress = new JPanel(new GridLayout(0, 1, 0, 2));
        progress.add(currentFileLabel);
        progress.add(restoreProgressLabel);
        progress.add(saveToLabel);
        progress.add(saveProgressLabel);
        progress.add(saveProgressBar);
        progress.add(speedLabel);
        JPanel bottom = new JPanel(new BorderLayout(0, 5));
        bottom.add(progress, BorderLayout.NORTH);
        bottom.add(new JScrollPane(logTable), BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), bottom);
        split.setResizeWeight(0.6);
        add(sourceLabel, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
    }

    private static JLabel label() {
        JLabel l = new JLabel(" ");
        l.setFont(Fonts.defaultFont);
        return l;
    }

    /** The source shown, or null before one is chosen. */
    public RestoreSource getRestoreSource() {
        return restoreSource;
    }

    /** Reads the backup set's versions from the server and shows them; a failure is shown. */
    public void selectRestoreSource(String backupSetId) {
        AppContext context = BrandResources.getContext();
        BackupSet bs = context.getConfig().getBackupSet(backupSetId);
        if (bs == null) {
            return;
        }
        try {
            restoreSource = new RestoreSource(context, bs, tree);
            sourceLabel.setText(UIRes.messages.getMessage("RESTORE_SOURCE", bs.getName()));
        } catch (IOException e) {
            restoreSource = null;
            tree.setRoot(null);
            sourceLabel.setText(UIRes.messages.getMessage("RESTORE_NO_SOURCE"));
            DialogUtil.showError(this, UIRes.messages.getMessage("RESTORE_SOURCE_ERROR", bs.getName(), e.getMessage()));
        }
    }

    /**
     * Reads the source shown again from the server, keeping what is ticked; drops it when its
     * backup set has left the profile.
     */
    public void reloadSources() {
        if (restoreSource == null) {
            return;
        }
        if (!ProfileData.getBackupSets().contains(restoreSource.getBackupSet())) {
            restoreSource = null;
            tree.setRoot(null);
            sourceLabel.setText(UIRes.messages.getMessage("RESTORE_NO_SOURCE"));
            return;
        }
        TreeItemNode[] ticked = tree.getSelectedNodes();
        selectRestoreSource(restoreSource.getBackupSet().getId());
        for (int i = 0; i < ticked.length && restoreSource != null; i++) {
            if (ticked[i] != null) tree.selection.setSelected(ticked[i].getKey(), true);
        }
    }

    public void setCurrentFileText(String text) {
        currentFileLabel.setText(text);
    }

    /** The restore log: time and message, one row each. */
    static class LogTable extends JTable {
        private final DefaultTableModel model;

        LogTable() {
            super(new DefaultTableModel(new Object[] {UIRes.messages.getMessage("LOG_TIME"),
                                                      UIRes.messages.getMessage("LOG_MESSAGE")}, 0) {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            });
            model = (DefaultTableModel) getModel();
            getColumnModel().getColumn(0).setPreferredWidth(130);
            getColumnModel().getColumn(1).setPreferredWidth(500);
        }

        /** Adds a row; may be called from any thread. */
        void addEntry(final String time, final String message) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.addRow(new Object[] {time, message});
                }
            });
        }

        void clear() {
            model.setRowCount(0);
        }
    }
}
