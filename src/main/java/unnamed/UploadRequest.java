package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a request batch: a part of a file, directory, checksum or delta with its content,
 * or a deleted, moved or permission entry. It is sent as its fields (name and value) followed by
 * its content (see ServerRequest). Entries of files and folders carry, as the field permission,
 * the permission the entry has on this machine now (BackupFileEntry.readPermission), so that the
 * server's list gives it back to compare.
 */
public class UploadRequest {
    private final LinkedHashMap fields = new LinkedHashMap();
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    /**
     * A part of a file ("F"), directory ("T"), block checksums ("C", "CD") or delta ("D", "I").
     * @param timestamp the entry's time stamp from the file list
     * @param compression the compressor id, "8193" for raw checksums, "0" for no content
     * @param part 1 for the first part of the content, then 2, 3 ...
     * @param size the whole size of the source (the delta file for a delta)
     * @param hashSize the size of the block checksums written along, -1 when none
     * @param deltaHash for a delta, the checksum info of the version it applies to
     * @param length the file's length
     */
    public UploadRequest(String path, String machine, long timestamp, String compression, String code,
                         long part, long size, String flag, int hashSize, String deltaHash,
                         String created, String modified, long length) {
        set("action", "file");
        set("path", path);
        set("machine", machine);
        set("timestamp", Long.toString(timestamp));
        set("compression", compression);
        set("code", code);
        set("part", Long.toString(part));
        set("size", Long.toString(size));
        set("flag", flag);
        set("hashSize", Integer.toString(hashSize));
        set("deltaHash", deltaHash);
        set("created", created);
        set("modified", modified);
        set("length", Long.toString(length));
        set("permission", BackupFileEntry.readPermission(path));
    }

    /** A deleted file ("F") or directory ("T"). */
    public UploadRequest(String path, String machine, long timestamp, String code, String type) {
        set("action", "delete");
        set("path", path);
        set("machine", machine);
        set("timestamp", Long.toString(timestamp));
        set("code", code);
        set("type", type);
    }

    /** A file or directory moved from path to newPath. */
    public UploadRequest(String machine, String path, String newPath, long timestamp, String code,
                         String created, String modified, long length) {
        set("action", "move");
        set("machine", machine);
        set("path", path);
        set("newPath", newPath);
        set("timestamp", Long.toString(timestamp));
        set("code", code);
        set("created", created);
        set("modified", modified);
        set("length", Long.toString(length));
        set("permission", BackupFileEntry.readPermission(newPath));
    }

    /** Changed permissions of a file ("F") or directory ("T"). */
    public UploadRequest(String machine, String created, String type, String path, long timestamp,
                         String modified, long length) {
        set("action", "permission");
        set("machine", machine);
        set("created", created);
        set("type", type);
        set("path", path);
        set("timestamp", Long.toString(timestamp));
        set("modified", modified);
        set("length", Long.toString(length));
        set("permission", BackupFileEntry.readPermission(path));
    }

    private void set(String name, String value) {
        fields.put(name, value == null ? "" : value);
    }

    /** Adds content bytes. */
    public void write(byte[] b, int off, int len) {
        content.write(b, off, len);
    }

    /** The mail info of a message, set on its last part; the server lists it with the message. */
    public void setMailInfo(BackupFileEntry mail) {
        set("messageId", mail.getEntryId());
        set("from", mail.getSender());
        set("to", mail.getRecipients());
        set("subject", mail.getSubject());
        set("sentDate", mail.getSentTime());
        set("receivedDate", mail.getReceivedTime());
    }

    /** The hex MD5 of the file's plain content, set on its last part. */
    public void setContentHash(String hash) {
        set("contentHash", hash);
    }

    /** The hex MD5 of the block checksums written along, set on the last part. */
    public void setChecksumHash(String hash) {
        set("checksumHash", hash);
    }

    /** The bytes this entry takes in a batch's body. */
    public long getSize() {
        long size = 4 + 4 + content.size();
        for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            size += 4 + utfLength((String) e.getKey()) + utfLength((String) e.getValue());
        }
        return size;
    }

    private static int utfLength(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += c >= 1 && c <= 0x7f ? 1 : c <= 0x7ff ? 2 : 3;
        }
        return n;
    }

    /** Writes the entry in its wire form. */
    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(fields.size());
        for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            out.writeUTF((String) e.getKey());
            out.writeUTF((String) e.getValue());
        }
        out.writeInt(content.size());
        content.writeTo(out);
    }
}
