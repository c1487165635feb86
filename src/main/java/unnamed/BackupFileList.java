package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A folder of a file tree whose entries are kept in a JobEntryList: the folder is the entries filed
 * under its path, and a folder entry's children are filed under that entry's file path. The top
 * folder of a tree has the path ROOT and holds the roots of the file system ("/", "C:\") or, in a
 * tree of relative names, the top entries.
 */
public class BackupFileList {
    public static final String ROOT = "ROOT";

    protected final JobEntryList job;
    protected final String path;
    /** folder path -> its entry, for the folders addPathEntry has filed */
    private final HashMap folders = new HashMap();
    /** the folders addPathEntry added as plain entries, above the entries given it */
    private final HashSet implied = new HashSet();

    public BackupFileList(JobEntryList job, String path) {
        this.job = job;
        this.path = path;
    }

    /** The job that holds the whole tree. */
    public JobEntryList getTreeRoot() {
        return job;
    }

    /** Opens the tree's job before it is read. */
    public void init() throws IOException {
        job.open();
    }

    /** The entries of this folder. */
    public Iterator iterateEntries() {
        return job.findByName(path).iterator();
    }

    /** The entries of this folder, as a list the caller may remove from. */
    public Collection getChildren() {
        return new LinkedList(job.findByName(path));
    }

    public void addEntry(BackupFileEntry entry) {
        job.add(path, entry);
    }

    /** Adds the folder child to this one, as a folder entry named by the child's path. */
    public void addChild(BackupFileList child) {
        addEntry(new BackupFileEntry(child.path, true, 0, 0));
    }

    /**
     * Files an entry named by its full path under the folder that holds it. The folders above it
     * that are missing are added as plain folder entries; a folder entry added later takes the
     * place of such a plain one, and a folder already filed is not filed again.
     */
    protected void addPathEntry(BackupFileEntry entry) {
        String parent = parentOf(entry.getFilePath());
        if (parent != null && !folders.containsKey(parent)) {
            addPathEntry(new BackupFileEntry(parent, true, 0, 0));
            implied.add(parent);
        }
        if (entry.isDirectory()) {
            BackupFileEntry known = (BackupFileEntry) folders.get(entry.getFilePath());
            if (known != null) {
                if (!implied.remove(entry.getFilePath())) return;
                job.remove(known);
            }
            folders.put(entry.getFilePath(), entry);
        }
        job.add(parent == null ? path : parent, entry);
    }

    /** Every entry in and under this folder, each folder followed by what it holds. */
    public Iterator fileIterator() {
        ArrayList all = new ArrayList();
        collect(path, all);
        return all.iterator();
    }

    /** The number of entries fileIterator gives. */
    public int getFileCount() {
        ArrayList all = new ArrayList();
        collect(path, all);
        return all.size();
    }

    private void collect(String folder, ArrayList all) {
        for (Iterator it = job.findByName(folder).iterator(); it.hasNext(); ) {
            BackupFileEntry e = (BackupFileEntry) it.next();
            all.add(e);
            if (e.isDirectory() && !e.getFilePath().equals(folder)) collect(e.getFilePath(), all);
        }
    }

    /** Drops the entries of the tree once they are compared. */
    public void release() {
        job.clear();
        folders.clear();
        implied.clear();
    }

    /** Ends the use of the tree; its entries are dropped. */
    public void close() {
        release();
    }

    /** The tree in brief, for the debug trace. */
    public String describe() {
        return getClass().getName() + "[" + path + ", " + job.size() + " entries]";
    }

    /**
     * The folder that holds path, with either separator; null for a root ("/", "\", "C:\") or a
     * single relative name.
     */
    static String parentOf(String path) {
        String p = path;
        while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")) && !(p.length() == 3 && p.charAt(1) == ':')) {
            p = p.substring(0, p.length() - 1);
        }
        int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        if (i < 0 || i == p.length() - 1) return null;
        if (i == 0) return p.substring(0, 1);
        if (i == 2 && p.charAt(1) == ':') return p.substring(0, 3);
        return p.substring(0, i);
    }
}
