package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * What one restore or decrypt run restores: the entries (ExchangeNode) of a backup set of one
 * type, each with the stored items that rebuild it. RestoreDialog fills it from the server;
 * the folder constructor reads a local backup folder as BackupFileNamer wrote it.
 */
public class RestoreSet {
    private final String type;
    private final ArrayList entries = new ArrayList();

    public RestoreSet(String type) {
        this.type = type;
    }

    /**
     * Reads the local backup folder (the folder that holds "files", or "files" itself): in each
     * folder the records of its "index" file, or, without one, the backup files found there. A
     * directory record ("T") gives a folder entry and leads into its children's folder; the
     * content ("F") and delta ("D", "I") records of one source give one file entry, its full
     * items first, then its deltas in the order of their stamps; checksum records ("C") are
     * passed over.
     */
    public RestoreSet(String type, File backupFolder) throws IOException {
        this(type);
        File files = new File(backupFolder, "files");
        readFolder(files.isDirectory() ? files : backupFolder);
    }

    /** The backup set type, such as "FILE" or "Microsoft Exchange Mail (MAPI)". */
    public String getType() {
        return type;
    }

    public void add(ExchangeNode node) {
        entries.add(node);
    }

    /** The entries (ExchangeNode) in the order they are restored. */
    public Iterator getEntryIterator() {
        return entries.iterator();
    }

    public int getFileCount() {
        return entries.size();
    }

    public long getTotalSize() {
        long total = 0;
        for (int i = 0; i < entries.size(); i++) {
            total += ((ExchangeNode) entries.get(i)).getSize();
        }
        return total;
    }

    private void readFolder(File dir) throws IOException {
        ArrayList records = readIndex(dir);
        LinkedHashMap items = new LinkedHashMap();
        ArrayList folders = new ArrayList();
        for (int i = 0; i < records.size(); i++) {
            IndexEntry e = (IndexEntry) records.get(i);
            if ("T".equals(e.getType())) {
                ExchangeNode node = newNode(e, "T");
                node.getDirEntries().add(newItem(e, "", ""));
                add(node);
                folders.add(e.getFile());
            } else if ("F".equals(e.getType()) || "D".equals(e.getType()) || "I".equals(e.getType())) {
                ArrayList list = (ArrayList) items.get(e.getSource());
                if (list == null) {
                    items.put(e.getSource(), list = new ArrayList());
                }
                list.add(e);
            }
        }
        for (Iterator it = items.values().iterator(); it.hasNext(); ) {
            ArrayList list = (ArrayList) it.next();
            IndexEntry[] chain = (IndexEntry[]) list.toArray(new IndexEntry[list.size()]);
            Arrays.sort(chain, new java.util.Comparator() {
                public int compare(Object o1, Object o2) {
                    IndexEntry a = (IndexEntry) o1;
                    IndexEntry b = (IndexEntry) o2;
                    boolean fullA = "F".equals(a.getType());
                    boolean fullB = "F".equals(b.getType());
                    if (fullA != fullB) {
                        return fullA ? -1 : 1;
                    }
                    return fullA ? a.getPartIndex() - b.getPartIndex() : a.getStamp().compareTo(b.getStamp());
                }
            });
            // The last item describes the newest version of the file.
            ExchangeNode node = newNode(chain[chain.length - 1], "F");
            for (int i = 0; i < chain.length; i++) {
                // A local folder records no chain keys: each item continues the one before it.
                String previous = i == 0 ? "" : chain[i - 1].getFile().getName();
                String next = i + 1 < chain.length ? chain[i + 1].getType() : "";
                node.getChecksumList().add(newItem(chain[i], previous, next));
            }
            add(node);
        }
        for (int i = 0; i < folders.size(); i++) {
            File folder = (File) folders.get(i);
            if (folder != null && folder.isDirectory()) {
                readFolder(folder);
            }
        }
    }

    private static ExchangeNode newNode(IndexEntry e, String fileType) {
        long size = e.getDataSize() >= 0 ? e.getDataSize() : e.getSize();
        ExchangeNode node = new ExchangeNode(e.getSource(), fileType, e.getTarget(), size, e.getExtra7());
        node.setMailInfo(e.getExtra1(), e.getExtra2(), e.getExtra3(), e.getExtra4(), e.getExtra6(), e.getExtra5());
        return node;
    }

    private static DeltaItem newItem(IndexEntry e, String previousChainKey, String nextDeltaType) {
        long modified = 0;
        try {
            modified = Long.parseLong(e.getTarget());
        } catch (NumberFormatException ex) {
            modified = e.getLastModified();
        }
        DeltaItem item = new DeltaItem(e.getSource(), e.getType(), e.getFile().getName(), previousChainKey,
                                       nextDeltaType, new Date(modified), e.getExtra7());
        item.setFile(e.getFile());
        return item;
    }

    /** The records of dir's index, each with its file in dir; the backup files there without one. */
    private static ArrayList readIndex(File dir) throws IOException {
        ArrayList records = new ArrayList();
        File indexFile = new File(dir, BackupFileNamer.INDEX_NAME);
        if (!indexFile.isFile()) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                try {
                    records.add(new IndexEntry(files[i]));
                } catch (IOException notBackupFile) {
                    // not written by a backup
                }
            }
            return records;
        }
        LineParser lp = new LineParser(new BufferedReader(new InputStreamReader(new FileInputStream(indexFile), "UTF8")),
                                       "nrtf", "\n\r\t\f", "#;!");
        try {
            String[] f;
            while ((f = lp.readFields()) != null) {
                if (f.length < 10) {
                    throw new IOException("Unreadable backup index: " + indexFile.getAbsolutePath());
                }
                IndexEntry e = new IndexEntry(f[0], f[1], f[2], f[3], Long.parseLong(f[4]), f[5],
                    "T".equals(f[6]), f[7], Long.parseLong(f[9]), f.length > 10 ? Long.parseLong(f[10]) : -1, "",
                    f.length > 11 ? Integer.parseInt(f[11]) : -1, f.length > 12 ? Integer.parseInt(f[12]) : -1,
                    field(f, 13), field(f, 14), field(f, 15), field(f, 16), field(f, 17), field(f, 18),
                    field(f, 19), field(f, 20), field(f, 21), f.length > 22 && !"".equals(f[22]) ? Long.parseLong(f[22]) : 0);
                e.setFile(new File(dir, f[8]));
                records.add(e);
            }
        } catch (NumberFormatException e) {
            throw new IOException("Unreadable backup index: " + indexFile.getAbsolutePath());
        } finally {
            lp.close();
        }
        return records;
    }

    private static String field(String[] f, int i) {
        return f.length > i ? f[i] : "";
    }
}
