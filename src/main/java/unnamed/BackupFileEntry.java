package unnamed;

import com.ixdaria.afc.util.LinuxUtil;
import com.ixdaria.afc.util.MacUtil;
import com.ixdaria.afc.util.WindowsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * One entry of a file list: a file or folder of a backup set as read from the disk, as the server
 * holds it, or a mail item. Its path is its name in the backup; its file path is where it is now,
 * which differs from the path only in a moved entry (the new place); its local path is the file on
 * this machine that holds its content. Times are milliseconds.
 */
public class BackupFileEntry implements Cloneable {
    private String path;
    private String filePath;
    private String localPath;
    private boolean directory;
    private long fileSize;
    private long lastModified;
    private String creationTime = "";
    private String filePermission = "";
    private String backupRoot = "";
    private String driveType = "";
    // what the server keeps of the entry
    private String jobId = "";
    private String jobTime = "";
    private String indexInfo = "";
    private String deltaInfo = "";
    private String moveInfo = "";
    // a mail item
    private String entryId = "";
    private String sender = "";
    private String recipients = "";
    private String subject = "";
    private String sentTime = "";
    private String receivedTime = "";

    /** An entry known by its values only, such as one in the server's list. */
    public BackupFileEntry(String path, boolean directory, long fileSize, long lastModified) {
        this.path = path;
        this.filePath = path;
        this.localPath = path;
        this.directory = directory;
        this.fileSize = directory ? 0 : fileSize;
        this.lastModified = lastModified;
    }

    /**
     * The entry of a file or folder on this machine, read from file; path is its name in the
     * backup and backupRoot the selected source it lies under.
     */
    public BackupFileEntry(File file, String path, String backupRoot) {
        this(path, file.isDirectory(), file.length(), file.lastModified());
        this.localPath = file.getPath();
        this.backupRoot = backupRoot;
        this.filePermission = readPermission(file.getPath());
        try {
            BasicFileAttributes a = Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            this.creationTime = Long.toString(a.creationTime().toMillis());
        } catch (IOException e) {
            this.creationTime = Long.toString(lastModified);
        }
        if (BuildFlags.isWindows) {
            this.driveType = Integer.toString(DriveUtil.getDriveType(DriveUtil.getDriveRoot(rootOf(backupRoot))));
        }
    }

    /**
     * The permission of a file as the lists keep it: "OS=LINGID=<gid>UID=<uid>SD=<mode>" on
     * Linux, "OS=WINATTR=<attributes>SD=<descriptor>" on Windows, "INFO=<info>FORK=<fork>" on a
     * Mac, "" elsewhere or when it cannot be read.
     */
    static String readPermission(String path) {
        try {
            if (BuildFlags.isLinux) {
                LinuxUtil u = new LinuxUtil();
                return "OS=LINGID=" + u.getGID(path) + "UID=" + u.getUID(path) + "SD=" + u.getMode(path);
            }
            if (BuildFlags.isWindows) {
                WindowsUtil u = new WindowsUtil();
                return "OS=WINATTR=" + u.getFileAttr(path) + "SD=" + u.getSecurityDescriptor(path);
            }
            if (BuildFlags.isMac) {
                MacUtil u = new MacUtil();
                return "INFO=" + u.getFileInfo(path) + "FORK=" + u.getFileFork(path);
            }
        } catch (RuntimeException e) {
            // an entry that cannot be read, such as a broken link, has no permission
        }
        return "";
    }

    /** The drive part of a Windows path, such as "C:". */
    private static String rootOf(String path) {
        return path.length() >= 2 && path.charAt(1) == ':' ? path.substring(0, 2) : path;
    }

    public BackupFileEntry copy() {
        try {
            return (BackupFileEntry) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The entry's name in the backup; for a moved entry, the old one. */
    public String getPath() {
        return path;
    }

    /** The same as getPath, the name the server knows the entry by. */
    public String getName() {
        return path;
    }

    /** Where the entry is now; for a moved entry, the new path. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The last part of the file path. */
    public String getFileName() {
        return FileUtil.getName(filePath);
    }

    /** The name of the entry inside a zipped copy: its file name. */
    public String getEntryName() {
        return getFileName();
    }

    /** The file on this machine that holds the content. */
    public String getLocalPath() {
        return localPath;
    }

    public File getFile() {
        return new File(localPath);
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFile() {
        return !directory;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The same as getFileSize. */
    public long getFileLength() {
        return fileSize;
    }

    /** The same as getFileSize. */
    public long getSize() {
        return fileSize;
    }

    public long getLastModified() {
        return lastModified;
    }

    /** The same as getLastModified. */
    public long getTimestamp() {
        return lastModified;
    }

    /** getLastModified as text, as requests carry it. */
    public String getLastModifiedTime() {
        return Long.toString(lastModified);
    }

    public String getCreationTime() {
        return creationTime;
    }

    public String getFilePermission() {
        return filePermission;
    }

    /** The same as getFilePermission. */
    public String getPermission() {
        return filePermission;
    }

    public void setFilePermission(String filePermission) {
        this.filePermission = filePermission;
    }

    /** The same as getFilePermission: the local backup's index keeps it under this name. */
    public String getAttributes() {
        return filePermission;
    }

    /** Extended attributes are not read on the platforms the client runs on: always "". */
    public String getExtendedAttributes() {
        return "";
    }

    /** The selected source the entry lies under. */
    public String getBackupRoot() {
        return backupRoot;
    }

    /** The Windows drive type of the entry's drive, "" elsewhere. */
    public String getDriveType() {
        return driveType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    /**
     * What the server keeps for deltas of the entry: "" when it keeps no block checksums of it,
     * else "<block size>,<delta count>,<checksum host>".
     */
    public String getDeltaInfo() {
        return deltaInfo;
    }

    public void setDeltaInfo(String deltaInfo) {
        this.deltaInfo = deltaInfo;
    }

    /** Whether the server keeps block checksums of the last version. */
    public boolean hasChecksum() {
        return getBlockSize() > 0;
    }

    /** The block size of the server's checksums, 0 when it keeps none. */
    public int getBlockSize() {
        String s = deltaPart(0);
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    /** The number of deltas the server keeps since the last full version. */
    public int getDeltaCount() {
        String s = deltaPart(1);
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    public String getChecksumHost() {
        return deltaPart(2);
    }

    private String deltaPart(int i) {
        String[] parts = deltaInfo.split(",", 3);
        return i < parts.length ? parts[i].trim() : "";
    }

    /** What the server tells of an earlier move of the entry, "" for none. */
    public String getMoveInfo() {
        return moveInfo;
    }

    public void setMoveInfo(String moveInfo) {
        this.moveInfo = moveInfo;
    }

    /** A file that is not a mail item may be sent as a delta. */
    public boolean isDeltaAllowed() {
        return !directory && entryId.length() == 0;
    }

    /** Makes the entry a mail item; the times are as the mail store gives them. */
    public void setMailInfo(String entryId, String sender, String recipients, String subject,
                            String sentTime, String receivedTime) {
        this.entryId = entryId;
        this.sender = sender;
        this.recipients = recipients;
        this.subject = subject;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipients() {
        return recipients;
    }

    public String getSubject() {
        return subject;
    }

    public String getSentTime() {
        return sentTime;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    /** The entry as one line of a saved list: its values, tab-separated, escaped. */
    String toRecord() {
        Object[] values = { path, filePath, localPath, directory ? "D" : "F", Long.toString(fileSize),
            Long.toString(lastModified), creationTime, filePermission,
            backupRoot, driveType, jobId, jobTime, indexInfo, deltaInfo, moveInfo, entryId, sender,
            recipients, subject, sentTime, receivedTime };
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append('\t');
            sb.append(escape(String.valueOf(values[i])));
        }
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }
}
