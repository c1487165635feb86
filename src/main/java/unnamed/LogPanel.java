package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The Log tab: for the chosen backup set, its runs, newest first, and the entries of the run
 * chosen. Each run's log is <home>/log/<set id>/<start time>.log, one entry a line:
 * time, type and message, split by tabs.
 */
public class LogPanel extends JPanel {
    private static final String LOG_SUFFIX = ".log";

    private final JComboBox setBox = new JComboBox();
    private final DefaultListModel runModel = new DefaultListModel();
    private final JList runList = new JList(runModel);
    private final DefaultTableModel entryModel = new DefaultTableModel(new Object[] {
        UIRes.messages.getMessage("V_LOG_TIME"), UIRes.messages.getMessage("V_LOG_TYPE"),
        UIRes.messages.getMessage("V_LOG_MESSAGE")}, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /** Set while the lists are rebuilt, so that their events do not reload the entries. */
    private boolean reloading = false;

    public LogPanel() {
        super(new BorderLayout(0, 5));
        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.add(new JLabel(UIRes.messages.getMessage("V_BACKUP_SET")), BorderLayout.WEST);
        top.add(setBox, BorderLayout.CENTER);
        setBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!reloading) reloadRuns();
            }
        });
        runList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        runList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!event.getValueIsAdjusting() && !reloading) reloadEntries();
            }
        });
        JTable entries = new JTable(entryModel);
        entries.setFont(Fonts.defaultFont);
        entries.getColumnModel().getColumn(0).setPreferredWidth(130);
        entries.getColumnModel().getColumn(1).setPreferredWidth(50);
        entries.getColumnModel().getColumn(2).setPreferredWidth(500);
        JScrollPane runScroll = new JScrollPane(runList);
        runScroll.setBorder(BorderFactory.createTitledBorder(UIRes.messages.getMessage("V_LOG_RUNS")));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, runScroll, new JScrollPane(entries));
        split.setDividerLocation(170);
        add(top, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
    }

    /** Reads the sets, their runs and the chosen run's entries again, keeping the choices. */
    public void reloadLog() {
        LabeledValue chosen = (LabeledValue) setBox.getSelectedItem();
        String chosenId = chosen == null ? null : chosen.getKey();
        reloading = true;
        try {
            setBox.removeAllItems();
            ArrayList sets = ProfileData.getBackupSets();
            for (int i = 0; i < sets.size(); i++) {
                BackupSet bs = (BackupSet) sets.get(i);
                setBox.addItem(new LabeledValue(bs.getId(), bs.getName()));
                if (bs.getId().equals(chosenId)) setBox.setSelectedIndex(i);
            }
        } finally {
            reloading = false;
        }
        reloadRuns();
    }

    /** Lists the chosen set's run logs, newest first, keeping the chosen run. */
    private void reloadRuns() {
        Object chosenRun = runList.getSelectedValue();
        LabeledValue set = (LabeledValue) setBox.getSelectedItem();
        reloading = true;
        try {
            runModel.clear();
            if (set != null) {
                ArrayList names = getRuns(set.getKey());
                for (int i = 0; i < names.size(); i++) runModel.addElement(names.get(i));
            }
            int index = chosenRun == null ? -1 : runModel.indexOf(chosenRun);
            if (index < 0 && runModel.size() > 0) index = 0;
            if (index >= 0) runList.setSelectedIndex(index);
        } finally {
            reloading = false;
        }
        reloadEntries();
    }

    /** Shows the entries of the chosen run. */
    private void reloadEntries() {
        entryModel.setRowCount(0);
        LabeledValue set = (LabeledValue) setBox.getSelectedItem();
        String run = (String) runList.getSelectedValue();
        if (set == null || run == null) return;
        ArrayList entries = getEntries(set.getKey(), run);
        for (int i = 0; i < entries.size(); i++) entryModel.addRow((Object[]) entries.get(i));
    }

    /** The set's runs by their start times, newest first. */
    static ArrayList getRuns(String backupSetId) {
        File[] files = getLogDir(backupSetId).listFiles();
        ArrayList names = new ArrayList();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && name.endsWith(LOG_SUFFIX)) names.add(name.substring(0, name.length() - LOG_SUFFIX.length()));
        }
        // the names are start times, so they sort as the runs started
        Collections.sort(names, Collections.reverseOrder());
        return names;
    }

    /** The entries of a run's log: time, type and message each. */
    static ArrayList getEntries(String backupSetId, String run) {
        ArrayList entries = new ArrayList();
        File file = new File(getLogDir(backupSetId), run + LOG_SUFFIX);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] parts = line.split("\t", 3);
                    entries.add(parts.length == 3 ? parts : new String[] {"", "", line});
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            entries.add(new String[] {"", "ERROR", e.getMessage()});
        }
        return entries;
    }

    /** The message of the last entry of the set's newest run, or "" when it has none. */
    static String getLastMessage(String backupSetId) {
        ArrayList runs = getRuns(backupSetId);
        if (runs.isEmpty()) return "";
        ArrayList entries = getEntries(backupSetId, (String) runs.get(0));
        return entries.isEmpty() ? "" : ((String[]) entries.get(entries.size() - 1))[2];
    }

    private static File getLogDir(String backupSetId) {
        return new File(BrandResources.getContext().getHomeDir(), "log" + File.separator + backupSetId);
    }
}
