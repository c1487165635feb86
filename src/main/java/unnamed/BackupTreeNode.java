package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * A folder of the local file tree of a backup set: the set's selected sources, less what its
 * deselections and filter leave out, under the folders that lead to them from the file system's
 * roots.
 */
public class BackupTreeNode extends BackupFileList {
    private static ObcRes messages = AppContext.getResources();

    /** set by ProcessStopAdapter when the run stops; readFiles then ends */
    private volatile boolean stopped = false;

    /** The top folder of a tree. */
    public BackupTreeNode(JobEntryList job) {
        this(job, ROOT);
    }

    public BackupTreeNode(JobEntryList job, String path) {
        this(job, path, 0);
    }

    /** The folder path of a tree; its time, lastModified, is kept in the folder's entry. */
    public BackupTreeNode(JobEntryList job, String path, long lastModified) {
        super(job, path);
    }

    /** The job of the local tree, kept in the set's job folder. */
    public static JobEntryList createJob(File jobDir) {
        return new JobEntryList(jobDir, "LocalFileList", new ShadowCopyControl(), 12);
    }

    /**
     * Reads the set's selected sources into this tree and returns it. Files are read through the
     * snapshot when one was made. A source that is missing or cannot be read is warned of and
     * left out; a stop of the run ends the reading. An Exchange Mail (MAPI) set's sources are
     * mail paths: its selected mail folders and messages are read from the mail store.
     */
    public BackupTreeNode readFiles(BackupSet set, ShadowCopy shadowCopy, BackupSetEvent event) throws IOException {
        stopped = false;
        RunEventListener stopListener = new ProcessStopAdapter(this);
        event.addListener(stopListener);
        try {
            if ("Microsoft Exchange Mail (MAPI)".equals(set.getType())) {
                addMail(MAPIExMessageBackupManager.getInstance(), "", set);
                return this;
            }
            ArrayList sources = new ArrayList(set.getSelectedSources());
            Collections.sort(sources);
            boolean snapshot = shadowCopy != null && shadowCopy.IsSnapShotCreated();
            for (int i = 0; i < sources.size() && !stopped; i++) {
                File source = new File((String) sources.get(i));
                if (!source.exists()) {
                    warn(event, messages.getMessage("BS_FILE_DOES_NOT_EXIST", source.getPath()));
                    continue;
                }
                ArrayList above = new ArrayList();
                for (String p = parentOf(source.getPath()); p != null; p = parentOf(p)) above.add(0, p);
                for (int j = 0; j < above.size(); j++) {
                    String p = (String) above.get(j);
                    addPathEntry(new BackupFileEntry(readable(p, snapshot, shadowCopy), p, p));
                }
                addFile(source, source.getPath(), set, snapshot ? shadowCopy : null, event);
            }
        } finally {
            event.removeListener(stopListener);
        }
        return this;
    }

    /** Adds a file, or a folder with what it holds. */
    private void addFile(File file, String backupRoot, BackupSet set, ShadowCopy shadowCopy, BackupSetEvent event) {
        if (stopped || set.isExcludedFile(file)) return;
        String p = file.getPath();
        if (!file.canRead()) {
            warn(event, messages.getMessage("BS_ACCESS_DENIED", p));
            return;
        }
        addPathEntry(new BackupFileEntry(readable(p, shadowCopy != null, shadowCopy), p, backupRoot));
        if (!file.isDirectory() || Files.isSymbolicLink(file.toPath())) return;
        String[] names = file.list();
        if (names == null) return;
        Arrays.sort(names);
        for (int i = 0; i < names.length && !stopped; i++) {
            addFile(new File(file, names[i]), backupRoot, set, shadowCopy, event);
        }
    }

    /**
     * Adds what the set selects below a mail path: folders, and messages with their mail info,
     * each message named by its mail path. Only folders that are selected or hold a selected
     * source are listed.
     */
    private void addMail(MAPIExMessageBackupManager manager, String path, BackupSet set) {
        Vector nodes = manager.list(path);
        for (int i = 0; i < nodes.size() && !stopped; i++) {
            MAPINodes.MAPINode node = (MAPINodes.MAPINode) nodes.get(i);
            String p = node.getPath();
            boolean selected = set.isSelected(p);
            if (node instanceof MAPINodes.MAPIMailNode) {
                if (!selected) continue;
                MAPINodes.MAPIMailNode mail = (MAPINodes.MAPIMailNode) node;
                BackupFileEntry entry = new BackupFileEntry(p, false, mail.getSize(), 0);
                entry.setMailInfo(mail.getEntryID(), mail.getFrom(), mail.getTo(), mail.getSubject(),
                    mail.getSentDate(), mail.getReceivedDate());
                addPathEntry(entry);
            } else if (selected || holdsSource(p, set)) {
                if (selected) addPathEntry(new BackupFileEntry(p, true, 0, 0));
                addMail(manager, p, set);
            }
        }
    }

    private static boolean holdsSource(String path, BackupSet set) {
        for (Iterator it = set.getSelectedSources().iterator(); it.hasNext(); ) {
            if (BackupSet.isUnder((String) it.next(), path)) return true;
        }
        return false;
    }

    /** The file to read path from: its place in the snapshot, if one was made. */
    private static File readable(String path, boolean snapshot, ShadowCopy shadowCopy) {
        return new File(snapshot ? shadowCopy.VolumeToShadowPath(path) : path);
    }

    private static void warn(BackupSetEvent event, String message) {
        event.fireLogWarnEvent(message);
        event.fireLogServerWarnEvent(message);
    }

    /** A relative path with "/" between its parts, as in "a/b" for "a\b". */
    protected static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    static boolean setStopped(BackupTreeNode node, boolean value) {
        node.stopped = value;
        return value;
    }
}
