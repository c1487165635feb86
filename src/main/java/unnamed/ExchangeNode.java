package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes;

import java.util.ArrayList;

/**
 * One entry of a restore set: a file or folder ("T"), or a mail message or mail folder, with the
 * stored items that rebuild it. A file lists its full and delta items in chain order in
 * getChecksumList; a folder lists one item per stored state in getDirEntries.
 */
public class ExchangeNode extends ExMessageNodes.ExMessageMailNode {
    private final String fileType;
    private final String lastModified;
    private final long size;
    private final String permission;
    private String nodeType = "";
    private final ArrayList checksumList = new ArrayList();
    private final ArrayList dirEntries = new ArrayList();

    /**
     * lastModified is the stamp as stored: epoch milliseconds or yyyyMMddHHmmssSSS.
     */
    public ExchangeNode(String path, String fileType, String lastModified, long size, String permission) {
        super(path, "", "", "", "", "", "");
        this.fileType = fileType;
        this.lastModified = lastModified;
        this.size = size;
        this.permission = permission;
    }

    /** "T" for a folder, "F" for a file. */
    public String getFileType() {
        return fileType;
    }

    public String getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }

    public String getPermission() {
        return permission;
    }

    /** Kind of a mail node, such as "USER_TYPE" for a mailbox. */
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /** The message's entry id, set by setMailInfo. */
    public String getMessageId() {
        return getId();
    }

    /** Full and delta items (DeltaItem) of a file, in chain order. */
    public ArrayList getChecksumList() {
        return checksumList;
    }

    /** Items (DeltaItem) of a folder. */
    public ArrayList getDirEntries() {
        return dirEntries;
    }
}
