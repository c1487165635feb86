package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Backup tab: the profile's backup sets and, for the one selected, the tree of what it backs
 * up, where its selections are made; under them, while its backup runs, the last line of its log.
 */
public class BackupPanel extends JPanel {
    private final DefaultListModel setModel = new DefaultListModel();
    private final JList setList = new JList(setModel);
    private final JPanel sourceArea = new JPanel(new BorderLayout());
    private final JLabel statusLabel = new JLabel(" ");
    /** Set while the list is rebuilt, so that its selection events are not taken as the user's. */
    private boolean reloading = false;
    private String shownSetId = null;

    public BackupPanel() {
        super(new BorderLayout());
        setList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setList.setFont(Fonts.defaultFont);
        setList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                BackupSet bs = (BackupSet) value;
                super.getListCellRendererComponent(list, bs.getName(), index, selected, focus);
                setIcon(BackupSetIcons.getIcon(bs));
                return this;
            }
        });
        setList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (event.getValueIsAdjusting() || reloading) return;
                showSource();
                MainController.refreshBackupState();
            }
        });
        JScrollPane listScroll = new JScrollPane(setList);
        listScroll.setBorder(BorderFactory.createTitledBorder(UIRes.messages.getMessage("V_BACKUP_SETS")));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, sourceArea);
        split.setDividerLocation(200);
        statusLabel.setFont(Fonts.defaultFont);
        add(split, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        refresh();
    }

    /** Lists the profile's sets as they are now, keeping the selected one, and its state. */
    void refresh() {
        ArrayList sets = ProfileData.getBackupSets();
        if (!listsSets(sets)) {
            String id = getSelectedBackupSetId();
            reloading = true;
            try {
                setModel.clear();
                for (int i = 0; i < sets.size(); i++) setModel.addElement(sets.get(i));
                int index = indexOf(id);
                if (index < 0 && setModel.size() > 0) index = 0;
                if (index >= 0) setList.setSelectedIndex(index);
            } finally {
                reloading = false;
            }
            showSource();
        }
        String id = getSelectedBackupSetId();
        statusLabel.setText(id != null && MainController.isBackupRunning(id)
            ? UIRes.messages.getMessage("V_BACKUP_PROGRESS", LogPanel.getLastMessage(id)) : " ");
    }

    /** The id of the selected set, or null when there is none. */
    String getSelectedBackupSetId() {
        BackupSet bs = (BackupSet) setList.getSelectedValue();
        return bs == null ? null : bs.getId();
    }

    /** The set a backup of this id runs with. */
    public BackupSet getBackupSettings(String backupSetId) {
        return BrandResources.getContext().getConfig().getBackupSet(backupSetId);
    }

    /** The profile cannot change while a backup runs. */
    public boolean isProfileLocked() {
        return MainController.getRunningBackupCount() > 0;
    }

    /** Selects the set and shows its source tree. */
    public void selectBackupSource(String backupSetId) {
        int index = indexOf(backupSetId);
        if (index < 0) return;
        setList.setSelectedIndex(index);
        setList.ensureIndexIsVisible(index);
        showSource();
    }

    private boolean listsSets(ArrayList sets) {
        if (sets.size() != setModel.size()) return false;
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i) != setModel.get(i)) return false;
        }
        return true;
    }

    private int indexOf(String backupSetId) {
        for (int i = 0; backupSetId != null && i < setModel.size(); i++) {
            if (backupSetId.equals(((BackupSet) setModel.get(i)).getId())) return i;
        }
        return -1;
    }

    /** Puts the selected set's source tree in the source area, unless it is there already. */
    private void showSource() {
        BackupSet bs = (BackupSet) setList.getSelectedValue();
        String id = bs == null ? null : bs.getId();
        if (id == null ? shownSetId == null : id.equals(shownSetId)) return;
        shownSetId = id;
        sourceArea.removeAll();
        if (bs != null) sourceArea.add(createSourceView(bs), BorderLayout.CENTER);
        sourceArea.revalidate();
        sourceArea.repaint();
    }

    /**
     * File and Lotus sets choose among files, Exchange Mail sets among mailboxes; a set of any
     * other type backs up what its product spools to <backup folder>/<set id>.
     */
    private Component createSourceView(BackupSet bs) {
        String type = bs.getType();
        if (BackupSet.FILE.equals(type) || type.startsWith("Lotus")) return new FileSourcePanel(bs);
        if ("Microsoft Exchange Mail (MAPI)".equals(type)) return new MailboxTreePanel(bs);
        JLabel label = new JLabel(UIRes.messages.getMessage("V_SOURCE_DIR", new File(bs.getTempDir(), bs.getId()).getPath()));
        label.setVerticalAlignment(JLabel.TOP);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return label;
    }
}
