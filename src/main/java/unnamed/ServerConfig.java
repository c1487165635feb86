package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * The profile's configuration: the server it backs up to, its language and backup sets, and the
 * account's figures and licence as the server last gave them. Every licence answer is "no" until
 * the server says otherwise.
 */
public class ServerConfig {
    private final ArrayList backupSets = new ArrayList();
    private String serverHost = "";
    private String serverPort = "";
    private String serverKey = "";
    private String languageCode = "en";
    private long quota = 0;
    private long dataSize = 0;
    private long retainedSize = 0;
    private Date lastBackupDate = new Date(0);
    private boolean deltaBlockEnabled = false;
    private boolean shadowCopyLicensed = false;
    private boolean lotusNotesEnabled = false;

    public ArrayList getBackupSets() {
        return backupSets;
    }

    /** The set with this id, or null. */
    public BackupSet getBackupSet(String id) {
        for (int i = 0; i < backupSets.size(); i++) {
            BackupSet bs = (BackupSet) backupSets.get(i);
            if (bs.getId().equals(id)) return bs;
        }
        return null;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    /** host:port */
    public String getServerAddress() {
        return serverHost + ":" + serverPort;
    }

    /** The secret the account proves itself with on every request. */
    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    /** Time 0 when the account was never backed up. */
    public Date getLastBackupDate() {
        return lastBackupDate;
    }

    public void setLastBackupDate(Date lastBackupDate) {
        this.lastBackupDate = lastBackupDate;
    }

    public boolean isDeltaBlockEnabled() {
        return deltaBlockEnabled;
    }

    public boolean isShadowCopyLicensed() {
        return shadowCopyLicensed;
    }

    public boolean isLotusNotesEnabled() {
        return lotusNotesEnabled;
    }

    /** The licence answers of the server's last account reply. */
    public void setLicense(boolean deltaBlock, boolean shadowCopy, boolean lotusNotes) {
        deltaBlockEnabled = deltaBlock;
        shadowCopyLicensed = shadowCopy;
        lotusNotesEnabled = lotusNotes;
    }
}
