package unnamed;

import java.io.File;
import java.util.Date;

/**
 * One stored item of a backed-up file: its full content ("F") or a delta ("D" differential, "I"
 * incremental) against the item before it. The chain keys tie the items together: an item's
 * previous chain key is the chain key of the item it applies to, and its delta type is the next
 * delta type that item announced. A server item is fetched by its version, a local one is read
 * from its file.
 */
public class DeltaItem {
    private final String path;
    private final String deltaType;
    private final String chainKey;
    private final String previousChainKey;
    private final String nextDeltaType;
    private final Date modifiedDate;
    private final String permission;
    private String version = "";
    private File file = null;

    public DeltaItem(String path, String deltaType, String chainKey, String previousChainKey,
                     String nextDeltaType, Date modifiedDate, String permission) {
        this.path = path;
        this.deltaType = deltaType;
        this.chainKey = chainKey;
        this.previousChainKey = previousChainKey;
        this.nextDeltaType = nextDeltaType;
        this.modifiedDate = modifiedDate;
        this.permission = permission;
    }

    public String getPath() {
        return path;
    }

    public String getDeltaType() {
        return deltaType;
    }

    /** True for a differential ("D") or incremental ("I") delta. */
    public boolean isDelta() {
        return "D".equals(deltaType) || "I".equals(deltaType);
    }

    public String getChainKey() {
        return chainKey;
    }

    public String getPreviousChainKey() {
        return previousChainKey;
    }

    public String getNextDeltaType() {
        return nextDeltaType;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getPermission() {
        return permission;
    }

    /** The server version that holds this item; "" for a local item. */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The local backup file that holds this item; null for a server item. */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
