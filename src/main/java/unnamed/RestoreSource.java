package unnamed;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A backup set as the server holds it, for restoring: every stored version (DeltaEntry) of its
 * files and folders, shown as a tree in which the user ticks what to restore. A ticked file
 * stands for the version it shows (the newest, or an older one listed under it); a ticked folder
 * for itself and the newest version of everything under it.
 */
public class RestoreSource {
    private final BackupSet backupSet;
    private final SelectionTreeTable table;
    /** Every version, by full path; each list in the server's order, the oldest first. */
    private final LinkedHashMap versions = new LinkedHashMap();

    /** Reads the set's versions from the server and shows them in table. */
    public RestoreSource(AppContext context, BackupSet backupSet, SelectionTreeTable table) throws IOException {
        this.backupSet = backupSet;
        this.table = table;
        Vector reply = ReplyHelper.read(new FullRestorer.RestoreRequest(context, context.getConfig().getServerAddress(),
            context.getUserProfile().getLoginName(), "/restore/list", backupSet.getId(), "", "", "").execute());
        for (int i = 0; i < reply.size(); i++) {
            ReplyNode node = (ReplyNode) reply.get(i);
            if ("F".equals(node.getTag())) {
                DeltaEntry entry = new DeltaEntry(node.getAttribute("J"));
                ArrayList list = (ArrayList) versions.get(entry.getFullPath());
                if (list == null) {
                    versions.put(entry.getFullPath(), list = new ArrayList());
                }
                list.add(entry);
            }
        }
        table.setRoot(buildTree());
    }

    public BackupSet getBackupSet() {
        return backupSet;
    }

    /** The ticked versions (DeltaEntry). */
    public ArrayList getSelections() {
        ArrayList result = new ArrayList();
        TreeItemNode[] nodes = table.getSelectedNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null && nodes[i].getUserObject() instanceof DeltaEntry) {
                result.add(nodes[i].getUserObject());
            }
        }
        return result;
    }

    /**
     * What the ticked entries restore: one ExchangeNode per path, a file with the items that
     * rebuild its version (from the last full item before it, by following each delta's
     * previous chain key), a folder with its own item.
     */
    public RestoreSet buildRestoreSet() {
        LinkedHashMap chosen = new LinkedHashMap();
        ArrayList selections = getSelections();
        for (int i = 0; i < selections.size(); i++) {
            DeltaEntry entry = (DeltaEntry) selections.get(i);
            if (versions.containsKey(entry.getFullPath())) {
                chosen.put(entry.getFullPath(), entry);
            }
            if ("T".equals(entry.get("type"))) {
                for (Iterator it = versions.keySet().iterator(); it.hasNext(); ) {
                    String path = (String) it.next();
                    if (BackupSet.isUnder(path, entry.getFullPath()) && !chosen.containsKey(path)) {
                        chosen.put(path, newest(path));
                    }
                }
            }
        }
        RestoreSet set = new RestoreSet(backupSet.getType());
        for (Iterator it = chosen.values().iterator(); it.hasNext(); ) {
            set.add(toNode((DeltaEntry) it.next()));
        }
        return set;
    }

    private DeltaEntry newest(String path) {
        ArrayList list = (ArrayList) versions.get(path);
        return (DeltaEntry) list.get(list.size() - 1);
    }

    private ExchangeNode toNode(DeltaEntry entry) {
        String path = entry.getFullPath();
        long size = 0;
        try {
            size = Long.parseLong(entry.get("size"));
        } catch (NumberFormatException e) {
            // no size sent
        }
        ExchangeNode node = new ExchangeNode(path, entry.get("type"), entry.get("modified"), size, entry.get("permission"));
        node.setNodeType(entry.get("nodeType"));
        node.setMailInfo(entry.get("messageId"), entry.get("from"), entry.get("to"), entry.get("subject"),
                         entry.get("receivedDate"), entry.get("sentDate"));
        if ("T".equals(entry.get("type"))) {
            node.getDirEntries().add(toItem(entry));
            return node;
        }
        // Walk back from the chosen version to the full item it is built on.
        ArrayList list = (ArrayList) versions.get(path);
        ArrayList chain = new ArrayList();
        DeltaEntry e = entry;
        while (e != null && !chain.contains(e)) {
            chain.add(0, e);
            String type = e.get("deltaType");
            if (!"D".equals(type) && !"I".equals(type)) {
                break;
            }
            DeltaEntry previous = null;
            for (int i = 0; i < list.size(); i++) {
                DeltaEntry candidate = (DeltaEntry) list.get(i);
                if (candidate.get("chainKey").equals(e.get("previousChainKey"))) {
                    previous = candidate;
                }
            }
            e = previous;
        }
        for (int i = 0; i < chain.size(); i++) {
            node.getChecksumList().add(toItem((DeltaEntry) chain.get(i)));
        }
        return node;
    }

    private static DeltaItem toItem(DeltaEntry entry) {
        long modified = 0;
        try {
            modified = Long.parseLong(entry.get("modified"));
        } catch (NumberFormatException e) {
            // no time sent
        }
        DeltaItem item = new DeltaItem(entry.getFullPath(), entry.get("deltaType"), entry.get("chainKey"),
            entry.get("previousChainKey"), entry.get("nextDeltaType"), new Date(modified), entry.get("permission"));
        item.setVersion(entry.getVersion());
        return item;
    }

    /**
     * Folders and files by full path under a root named after the set; each file shows its
     * newest version, with the older ones as its children. A folder the server did not list
     * gets an entry of its own so that it can be ticked.
     */
    private TreeItemNode buildTree() {
        TreeItemNode root = new TreeItemNode(table, null, null, backupSet.getName(), false, true);
        HashMap folders = new HashMap();
        // in path order, so that a folder's own entry comes before what lies in it
        for (Iterator it = new TreeSet(versions.keySet()).iterator(); it.hasNext(); ) {
            String path = (String) it.next();
            DeltaEntry entry = newest(path);
            if ("T".equals(entry.get("type"))) {
                folder(root, folders, path, entry);
                continue;
            }
            TreeItemNode parent = folder(root, folders, BackupFileList.parentOf(path), null);
            // a message shows its subject
            String label = "".equals(entry.get("messageId")) ? entry.getName() : entry.get("subject");
            TreeItemNode file = new TreeItemNode(table, entry, null, label, true, true);
            ArrayList list = (ArrayList) versions.get(path);
            for (int i = list.size() - 2; i >= 0; i--) {
                DeltaEntry older = (DeltaEntry) list.get(i);
                file.add(new TreeItemNode(table, older, null, older.getVersion(), true, true));
            }
            parent.add(file);
        }
        return root;
    }

    private TreeItemNode folder(TreeItemNode root, HashMap folders, String path, DeltaEntry entry) {
        if (path == null || "".equals(path) || "/".equals(path)) {
            return root;
        }
        TreeItemNode node = (TreeItemNode) folders.get(path);
        if (node == null) {
            TreeItemNode parent = folder(root, folders, BackupFileList.parentOf(path), null);
            if (entry == null) {
                entry = new DeltaEntry("root=&path=" + encode(BackupFileList.parentOf(path)) + "&name="
                                       + encode(FileUtil.getName(path)) + "&type=T");
            }
            node = new TreeItemNode(table, entry, null, FileUtil.getName(path), true, true);
            parent.add(node);
            folders.put(path, node);
        }
        return node;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
