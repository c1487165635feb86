package unnamed;

/**
 * A backed-up path, the local file it was restored to, and the permission text stored with it
 * ("OS=WIN..", "OS=LIN..GID=..UID=..SD=.." or "OS=MAC..").
 */
public class FileSecurityInfo {
    private final String originalPath;
    private final String localPath;
    private final String permission;

    public FileSecurityInfo(String originalPath, String localPath, String permission) {
        this.originalPath = originalPath;
        this.localPath = localPath;
        this.permission = permission;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPermission() {
        return permission;
    }
}
