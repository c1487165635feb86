package unnamed;

import java.util.ArrayList;

/** The server as the account sees it: where it is and which backup sets it holds. */
public class RemoteFileInfo {
    private final String host;
    private final String port;
    private String location = "";
    private final ArrayList backupSetIds = new ArrayList();

    public RemoteFileInfo(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    /** Where the server keeps the account's data, as the server names it. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void addBackupSet(String id) {
        backupSetIds.add(id);
    }

    /** The id when the server holds that backup set, else null. */
    public String findBackupSet(String id) {
        return backupSetIds.contains(id) ? id : null;
    }
}
