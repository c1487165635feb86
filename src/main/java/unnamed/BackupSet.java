package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

/**
 * One backup set of the profile: what it backs up, how, and where its working files are. Every
 * setting is kept as text under a key, so that the profile saves and reloads it as it is.
 */
public class BackupSet {
    public static final String FILE = "FILE";

    private final AppContext context;
    private final Properties values = new Properties();
    private final ArrayList selected = new ArrayList();
    private final ArrayList deselected = new ArrayList();
    private final ArrayList schedules = new ArrayList();
    private final LocalCopySettings localCopySettings = new LocalCopySettings();
    private final FileSettings fileSettings = new FileSettings();

    public BackupSet(AppContext context) {
        this.context = context;
    }

    /** Takes the settings saved by save. */
    void load(Properties saved) {
        values.putAll(saved);
        selected.addAll(list("selected"));
        deselected.addAll(list("deselected"));
        for (int i = 0; i < list("schedules").size(); i++) {
            schedules.add(LotusScheduleItem.parse((String) list("schedules").get(i)));
        }
    }

    /** Every setting as text, for the profile's settings file. */
    Properties save() {
        setList("selected", selected);
        setList("deselected", deselected);
        ArrayList lines = new ArrayList();
        for (int i = 0; i < schedules.size(); i++) lines.add(schedules.get(i).toString());
        setList("schedules", lines);
        return values;
    }

    private String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    private void set(String key, Object value) {
        values.setProperty(key, String.valueOf(value));
    }

    private boolean flag(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, Boolean.toString(defaultValue)));
    }

    private ArrayList list(String key) {
        String text = get(key, "");
        return text.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(text.split("\n")));
    }

    private void setList(String key, Collection items) {
        set(key, String.join("\n", items));
    }

    public String getId() { return get("id", ""); }
    public void setId(String id) { set("id", id); }
    public String getName() { return get("name", ""); }
    public void setName(String name) { set("name", name); }

    /** FILE, or the product a database or mail set backs up, such as "MySQL". */
    public String getType() { return get("type", FILE); }
    public void setProductName(String productName) { set("type", productName); }

    /** The folder the product's backup files are spooled to before they are sent (getTempDir). */
    public String getBackupDirectory() { return get("backupDirectory", ""); }
    public void setBackupDirectory(String dir) { set("backupDirectory", dir); }
    /** A Lotus set's folder of the notes.ini that names its data folder. */
    public String getNotesIniDir() { return get("notesIniDir", ""); }
    public void setNotesIniDir(String dir) { set("notesIniDir", dir); }

    /** "N" for none; otherwise the content is encrypted with getEncryptionKey. */
    public String getEncryptionMode() { return get("encryptionMode", "AES"); }
    public void setEncryptionMode(String mode) { set("encryptionMode", mode); }
    public String getEncryptionKey() { return get("encryptionKey", ""); }
    public void setEncryptionKey(String key) { set("encryptionKey", key); }

    public DataFilter getDataFilter() { return new DataFilter(get("filter", "")); }
    public void setDataFilter(DataFilter filter) { set("filter", filter); }
    public void setChunkSize(long size) { set("chunkSize", size); }
    public ArrayList getSchedules() { return schedules; }
    public void setScheduled(boolean scheduled) { set("scheduled", scheduled); }
    public void setOverwrite(boolean overwrite) { set("overwrite", overwrite); }
    public void setThreadCount(int count) { set("threadCount", count); }
    public void setPriority(int priority) { set("priority", priority); }
    public void setVerify(boolean verify) { set("verify", verify); }
    public void setPreserveAttributes(boolean preserve) { set("preserveAttributes", preserve); }
    public void setActive(boolean active) { set("active", active); }
    /** "F" full, "D" differential or "I" incremental. */
    public void setBackupType(String type) { set("backupType", type); }
    public String getBackupMode() { return get("backupType", "I"); }

    public boolean isShadowCopyEnabled() { return flag("shadowCopy", false); }
    public long getLastBackupTime() { return Long.parseLong(get("lastBackupTime", "0")); }
    public void setLastBackupTime(long time) { set("lastBackupTime", time); }

    // delta and upload sizes
    public boolean isDeltaEnabled() { return flag("delta", true); }
    public int getBlockSize() { return Integer.parseInt(get("blockSize", "16384")); }
    public long getMinDeltaFileSize() { return Long.parseLong(get("minDeltaFileSize", "25600")); }
    public int getMaxDeltaCount() { return Integer.parseInt(get("maxDeltaCount", "100")); }
    /** A delta is sent while it is under this percentage of the file. */
    public int getDeltaRatio() { return Integer.parseInt(get("deltaRatio", "50")); }
    public long getMaxRequestSize() { return Long.parseLong(get("maxRequestSize", "1048576")); }
    public boolean isInFileDeltaEnabled() { return flag("inFileDelta", true); }
    public long getInFileDeltaMinSize() { return Long.parseLong(get("inFileDeltaMinSize", "25600")); }
    public int getDeltaBlockSize() { return Integer.parseInt(get("deltaBlockSize", "16384")); }
    public Compressor getCompressor() { return new Compressor(get("compressor", "1")); }
    public boolean isDeleteTempFile() { return flag("deleteTempFile", true); }
    public boolean isDeleteAfterBackup() { return flag("deleteAfterBackup", true); }

    public LocalCopySettings getLocalCopySettings() { return localCopySettings; }
    public FileSettings getFileSettings() { return fileSettings; }

    /** Commands run before the backup, one a line. */
    public ArrayList getPreBackupSettings() { return list("preCommands"); }
    public ArrayList getPostBackupSettings() { return list("postCommands"); }

    // working files
    /** The folder of this set's lists and checksums: <home>/<set id>. */
    public File getWorkingDir() { return new File(context.getHomeDir(), getId()); }
    /** The set's jobs keep their files in its working folder. */
    public File getJobSettings() { return getWorkingDir(); }
    /** The folder whose <set id> folder holds the files spooled for this set: its backup directory, else <home>/temp. */
    public String getTempDir() {
        return getBackupDirectory().length() > 0 ? getBackupDirectory() : new File(context.getHomeDir(), "temp").getPath();
    }
    public File getTempFile(String name) { return new File(getWorkingDir(), "temp" + File.separator + name); }
    /** The block checksums of the last version sent of a file. */
    public File getZipFile(String localName) { return new File(getWorkingDir(), "checksum" + File.separator + localName); }
    public File getDeltaFile(String localName) { return new File(getWorkingDir(), "delta" + File.separator + localName); }

    // selected sources
    /** The selected files and folders; what lies under a deselected path is left out. */
    public Collection getSelectedSources() { return selected; }
    public Collection getDeselectedSources() { return deselected; }

    public void addSelection(String path) {
        removeUnder(path);
        if (!isSelected(path)) selected.add(path);
    }

    public void removeSelection(String path) {
        removeUnder(path);
        if (isSelected(path)) deselected.add(path);
    }

    public void selectOnly(String path) {
        selected.clear();
        deselected.clear();
        selected.add(path);
    }

    /** Whether the path is backed up: its nearest selected or deselected ancestor decides. */
    public boolean isSelected(String path) {
        String best = null;
        boolean result = false;
        for (int pass = 0; pass < 2; pass++) {
            ArrayList paths = pass == 0 ? selected : deselected;
            for (int i = 0; i < paths.size(); i++) {
                String p = (String) paths.get(i);
                if (isUnder(path, p) && (best == null || p.length() > best.length())) {
                    best = p;
                    result = pass == 0;
                }
            }
        }
        return result;
    }

    /** A selected source itself. */
    public boolean isBackupSource(String path) {
        return selected.contains(path);
    }

    /** A path deselected under a selected source. */
    public boolean isFilterSource(String path) {
        return deselected.contains(path);
    }

    /** Left out by a deselection or by the set's filter. */
    public boolean isExcludedFile(File file) {
        return !isSelected(file.getPath()) || getDataFilter().matches(file.getName());
    }

    private void removeUnder(String path) {
        for (int pass = 0; pass < 2; pass++) {
            ArrayList paths = pass == 0 ? selected : deselected;
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (isUnder((String) paths.get(i), path)) paths.remove(i);
            }
        }
    }

    /** path is parent or lies under it; mail paths use "\\" on every platform. */
    static boolean isUnder(String path, String parent) {
        if (path.equals(parent) || parent.endsWith("/") || parent.endsWith("\\")) return path.startsWith(parent);
        return path.startsWith(parent + "/") || path.startsWith(parent + "\\");
    }

    // content streams: a file's content in the content format, with this set's compression and
    // encryption (ContentStream)
    public ContentStream openStream(String path, long size) throws IOException {
        return encode(new FileInputStream(path), size, null, 0);
    }

    public ContentStream openStream(FileInputStream in, long size) throws IOException {
        return encode(in, size, null, 0);
    }

    /** Also writes the block checksums (getBlockSize) of the plain content to checksums. */
    public ContentStream openSourceStream(String path, long size, DataOutputStream checksums, int hashSize)
            throws IOException {
        return encode(new FileInputStream(path), size, checksums, getBlockSize());
    }

    public ContentStream openFileStream(String path, long size) throws IOException {
        return openStream(path, size);
    }

    public ContentStream openMailStream(String path, long size) throws IOException {
        return openStream(path, size);
    }

    /** Also writes the block checksums (getDeltaBlockSize) of the plain content to checksums. */
    public ContentStream openDeltaStream(String path, long size, DataOutputStream checksums, int hashSize)
            throws IOException {
        return encode(new FileInputStream(path), size, checksums, getDeltaBlockSize());
    }

    private ContentStream encode(InputStream in, long size, DataOutputStream checksums, int blockSize)
            throws IOException {
        String key = "N".equals(getEncryptionMode()) ? null : getEncryptionKey();
        return new ContentStream(in, size, getCompressor().isEnabled(), key, checksums, blockSize);
    }

    /** How the content is compressed: "1" zip, "0" not at all. */
    public static class Compressor {
        private final String id;

        Compressor(String id) {
            this.id = id;
        }

        public String getId() { return id; }
        public boolean isEnabled() { return !"0".equals(id); }
    }

    /** The plain or zipped copy of the set's files that a backup also keeps on a local disk. */
    public class LocalCopySettings {
        public boolean isEnabled() { return flag("localCopy", false); }
        public void setEnabled(boolean enabled) { set("localCopy", enabled); }
        public String getPath() { return get("localCopyPath", ""); }
        public void setPath(String path) { set("localCopyPath", path); }
        public boolean isCompress() { return flag("localCopyCompress", false); }
        public void setCompress(boolean compress) { set("localCopyCompress", compress); }
        /** Only the local copy is made; nothing goes to the server. */
        public boolean isSkipOffsite() { return flag("localCopySkipOffsite", false); }
        public void setSkipOffsite(boolean skip) { set("localCopySkipOffsite", skip); }
        public boolean isPreservePermission() { return flag("localCopyPermission", false); }
    }

    /** How the set's files are described in a local backup. */
    public class FileSettings {
        public String getDefaultAttributes() { return get("defaultAttributes", ""); }
    }
}
