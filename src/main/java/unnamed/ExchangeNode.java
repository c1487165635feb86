package unnamed;

import java.util.ArrayList;

/**
 * One entry of a restore set: a file or folder ("T"), or a mail message or mail folder, with the
 * stored items that rebuild it. A file lists its full and delta items in chain order in
 * getChecksumList; a folder lists one item per stored state in getDirEntries.
 */
public class ExchangeNode {
    private final String path;
    private final String fileType;
    private final String lastModified;
    private final long size;
    private final String permission;
    private String nodeType = "";
    private String messageId = "";
    private String from = "";
    private String to = "";
    private String subject = "";
    private String receivedDate = "";
    private String sentDate = "";
    private final ArrayList checksumList = new ArrayList();
    private final ArrayList dirEntries = new ArrayList();

    /**
     * lastModified is the stamp as stored: epoch milliseconds or yyyyMMddHHmmssSSS.
     */
    public ExchangeNode(String path, String fileType, String lastModified, long size, String permission) {
        this.path = path;
        this.fileType = fileType;
        this.lastModified = lastModified;
        this.size = size;
        this.permission = permission;
    }

    public String getPath() {
        return path;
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

    public void setMailInfo(String messageId, String from, String to, String subject,
                            String receivedDate, String sentDate) {
        this.messageId = messageId;
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.receivedDate = receivedDate;
        this.sentDate = sentDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public String getSentDate() {
        return sentDate;
    }

    /** Full and delta items (Checksum2) of a file, in chain order. */
    public ArrayList getChecksumList() {
        return checksumList;
    }

    /** Items (Checksum2) of a folder. */
    public ArrayList getDirEntries() {
        return dirEntries;
    }
}
