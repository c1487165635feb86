package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the main window's commands do: the program's start, new and deleted backup sets, the
 * profile, and the backups this window runs, one BackupJob a set.
 */
public class MainController {
    /** The jobs started here, by backup set id; a finished job stays until the set runs again. */
    private static final HashMap jobs = new HashMap();
    /** How many backups were started here; a run shorter than SessionWatcher's pause shows in it. */
    static volatile int startedCount = 0;

    /** Starts the program with the profile of the home folder args[0]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: MainController <home folder>");
            System.exit(1);
        }
        File home = new File(args[0]);
        AppContext context = new AppContext(new File(home, AppContext.SETTINGS_FILE));
        BrandResources.setContext(context);
        try {
            context.connect();
        } catch (Exception e) {
            System.err.println(UIRes.messages.getMessage("M_ERR_NO_SERVER", context.getConfig().getServerAddress(), String.valueOf(e)));
        }
        AppLanguages.applyLocalizedDefaults(context.getConfig().getLanguageCode());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainFrame.showMainWindow();
            }
        });
    }

    // ---- backups ----

    public static synchronized boolean isBackupRunning(String backupSetId) {
        BackupJob job = (BackupJob) jobs.get(backupSetId);
        return job != null && !BackupJob.isFinished(job);
    }

    public static synchronized int getRunningBackupCount() {
        int count = 0;
        for (Iterator it = jobs.values().iterator(); it.hasNext(); ) {
            if (!BackupJob.isFinished((BackupJob) it.next())) count++;
        }
        return count;
    }

    /** Starts a backup of the set, unless one runs already. */
    public static void startBackup(String backupSetId, BackupSet settings) {
        if (backupSetId == null || settings == null) return;
        synchronized (MainController.class) {
            if (isBackupRunning(backupSetId)) return;
            BackupJob job = new BackupJob(BrandResources.getContext(), backupSetId);
            jobs.put(backupSetId, job);
            startedCount++;
            job.start();
        }
        refreshBackupState();
    }

    /** Asks the set's running backup to stop; it stops with the user-interrupted status. */
    public static void stopBackup(String backupSetId) {
        BackupJob job;
        synchronized (MainController.class) {
            if (!isBackupRunning(backupSetId)) return;
            job = (BackupJob) jobs.get(backupSetId);
        }
        try {
            job.requestInterrupt();
        } catch (Exception e) {
            showError(BrandResources.getInstance(), e.getMessage());
        }
    }

    /** The set selected in the Backup tab, or null. */
    public static String getSelectedBackupSetId() {
        BackupPanel panel = getBackupPanel();
        return panel == null ? null : panel.getSelectedBackupSetId();
    }

    /**
     * Brings the Backup tab's list up to date with the profile and, while that tab is shown, the
     * toolbar's Start and Stop with the selected set.
     */
    public static void refreshBackupState() {
        BackupPanel panel = getBackupPanel();
        if (panel == null) return;
        panel.refresh();
        MainFrame frame = BrandResources.getInstance();
        if (frame.tabbedPane.getSelectedComponent() != frame.backupTab) return;
        String id = panel.getSelectedBackupSetId();
        boolean running = id != null && isBackupRunning(id);
        frame.startButton.setEnabled(id != null && !running);
        frame.stopButton.setEnabled(running);
    }

    /** The main window's Backup tab panel, or null while the window is not built. */
    private static BackupPanel getBackupPanel() {
        MainFrame frame = BrandResources.getInstance();
        if (frame == null || frame.backupTab.getComponentCount() == 0) return null;
        return frame.getBackupPanel();
    }

    /** Asks before exit while backups run; true when the program may end. */
    public static boolean confirmExit() {
        if (getRunningBackupCount() == 0) return true;
        int option = JOptionPane.showConfirmDialog(BrandResources.getInstance(),
            UIRes.messages.getMessage("M_CONFIRM_EXIT_RUNNING"), BrandResources.getTitle(),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        return option == JOptionPane.YES_OPTION;
    }

    // ---- backup sets ----

    /*
     * Each newXBackupSet opens the new set dialog of its type. saveNow writes the profile once the
     * set is added; selectSource then shows the new set's source in the Backup tab.
     */

    public static void newFileBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), BackupSet.FILE, "File",
            UIRes.messages.getMessage("C_NEW_BSET")), saveNow, selectSource);
    }

    public static void newSystemStateBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "System State", "SystemState",
            UIRes.messages.getMessage("BSET_SYS_STATE")), saveNow, selectSource);
    }

    public static void newLotusBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "Lotus Domino", "LotusDomino",
            UIRes.messages.getMessage("C_NEW_LOTUSBSET")), saveNow, selectSource);
    }

    public static void newExchangeBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new BaseBackupSetDialog(BrandResources.getInstance()), saveNow, selectSource);
    }

    public static void newExchangeMailBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "Microsoft Exchange Mail (MAPI)", "MSExchangeMail",
            UIRes.messages.getMessage("MSEXMAPIMAIL_BSET")), saveNow, selectSource);
    }

    public static void newMsSqlBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "Microsoft SQL Server", "MSSQL",
            UIRes.messages.getMessage("C_NEW_SQLBSET")), saveNow, selectSource);
    }

    public static void newMySqlBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "MySQL", "MySQL",
            UIRes.messages.getMessage("NOUN_BSET", UIRes.messages.getMessage("SPACE_B", "MySQL"))), saveNow, selectSource);
    }

    public static void newOracleBackupSet(boolean saveNow, boolean selectSource) {
        addBackupSet(new ProductBackupSetDialog(BrandResources.getInstance(), "Oracle Database Server", "Oracle",
            UIRes.messages.getMessage("C_NEW_ORACLEBSET")), saveNow, selectSource);
    }

    private static void addBackupSet(BackupSetDialog dialog, boolean saveNow, boolean selectSource) {
        BackupSet bs = dialog.showDialog();
        if (bs == null) return;
        if (saveNow) {
            try {
                saveProfile(false);
            } catch (IOException e) {
                showError(BrandResources.getInstance(), e.getMessage());
            }
        }
        refreshBackupState();
        BackupPanel panel = getBackupPanel();
        if (selectSource && panel != null) panel.selectBackupSource(bs.getId());
    }

    /** Removes the set from the profile, once the user agrees; not while it runs. */
    public static void deleteBackupSet(String backupSetId) {
        MainFrame frame = BrandResources.getInstance();
        BackupSet bs = BrandResources.getContext().getConfig().getBackupSet(backupSetId);
        if (bs == null) return;
        if (isBackupRunning(backupSetId)) {
            showError(frame, UIRes.messages.getMessage("M_ERR_BSET_RUNNING", bs.getName()));
            return;
        }
        int option = JOptionPane.showConfirmDialog(frame, UIRes.messages.getMessage("M_CONFIRM_DEL_BSET", bs.getName()),
            BrandResources.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) return;
        ProfileData.getBackupSets().remove(bs);
        refreshBackupState();
    }

    // ---- profile ----

    /** View > Profile. */
    public static void openProfile() {
        new ProfileDialog(BrandResources.getInstance(), BrandResources.getContext()).setVisible(true);
    }

    /** Writes the profile to its settings file; showProgress shows the wait cursor meanwhile. */
    public static void saveProfile(boolean showProgress) throws IOException {
        MainFrame frame = BrandResources.getInstance();
        boolean busy = showProgress && frame != null;
        if (busy) frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            BrandResources.getContext().save();
        } finally {
            if (busy) frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static void showError(MainFrame frame, String message) {
        DialogUtil.showError(frame, message);
    }
}
