package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The list of entries of a job, kept in memory and saved to the file <dir>/<name>. Each entry is
 * added under a name: a change list files its entries by file name (folders by path), a tree
 * files each entry under the path of the folder that holds it. Entries keep the order they were
 * added in; an entry is one object, removed as such.
 */
public class JobEntryList {
    private final File file;
    private final int indexSize;
    /** entry -> the name it was added under, in the order of adding */
    private final LinkedHashMap entries = new LinkedHashMap();
    /** name -> ArrayList of the entries added under it */
    private HashMap index;

    /**
     * @param dir the job's folder
     * @param name the name of the list and of its file
     * @param control the shadow copy control of the run; entries are listed alike with or without
     *        a snapshot, so the list does not use it
     * @param indexBits the name index starts with 2^indexBits places
     */
    public JobEntryList(File dir, String name, ShadowCopyControl control, int indexBits) {
        this.file = new File(dir, name);
        this.indexSize = 1 << indexBits;
        this.index = new HashMap(indexSize);
    }

    /** Starts the list anew: it is empty, and the file of an earlier run is removed. */
    public synchronized void open() throws IOException {
        clear();
        File dir = file.getParentFile();
        if (dir != null && !FileUtil.mkdirs(dir)) throw new IOException("Cannot create " + dir);
        file.delete();
    }

    /** Drops the entries held in memory; the saved file stays. */
    public synchronized void clear() {
        entries.clear();
        index = new HashMap(indexSize);
    }

    /** Writes the list to its file, one "<name><TAB><entry record>" line an entry. */
    public synchronized void save() throws IOException {
        File dir = file.getParentFile();
        if (dir != null) FileUtil.mkdirs(dir);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            for (Iterator it = entries.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                out.write(BackupFileEntry.escape((String) e.getValue()));
                out.write('\t');
                out.write(((BackupFileEntry) e.getKey()).toRecord());
                out.newLine();
            }
        } finally {
            out.close();
        }
    }

    public synchronized void add(String name, BackupFileEntry entry) {
        entries.put(entry, name);
        ArrayList list = (ArrayList) index.get(name);
        if (list == null) {
            list = new ArrayList();
            index.put(name, list);
        }
        list.add(entry);
    }

    public synchronized void remove(BackupFileEntry entry) {
        String name = (String) entries.remove(entry);
        if (name == null) return;
        ArrayList list = (ArrayList) index.get(name);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entry) {
                list.remove(i);
                break;
            }
        }
        if (list.isEmpty()) index.remove(name);
    }

    /** The entries added under name, as a copy the caller may change. */
    public synchronized Collection findByName(String name) {
        ArrayList list = (ArrayList) index.get(name);
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /** Every entry in the order added; the list may change while the iterator is used. */
    public synchronized Iterator entries() {
        return new ArrayList(entries.keySet()).iterator();
    }

    public synchronized int size() {
        return entries.size();
    }
}
