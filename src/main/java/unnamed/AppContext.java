package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * One profile: its settings file, the home folder that holds it, the account and server it uses,
 * its backup sets, and the figures the server last gave for the account.
 */
public class AppContext {
    public static final String SETTINGS_FILE = "settings.properties";

    /** Selections cannot be changed in the source trees. */
    public static boolean readOnly = false;

    private static final ObcRes resources = new ObcRes();

    private final File settingsFile;
    private final Properties settings = new Properties();
    private final ServerConfig config = new ServerConfig();
    private final UserProfile userProfile = new UserProfile();
    private final FeatureRestrictions restrictions;
    private RemoteFileInfo remoteFileInfo = null;

    /** Reads the profile from settingsFile; a missing file gives an empty profile. */
    public AppContext(File settingsFile) throws IOException {
        this.settingsFile = settingsFile.getAbsoluteFile();
        if (settingsFile.exists()) {
            InputStream in = new FileInputStream(settingsFile);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
        userProfile.setLoginName(settings.getProperty("loginName", ""));
        userProfile.setPassword(settings.getProperty("password", ""));
        userProfile.setUserId(settings.getProperty("userId", userProfile.getLoginName()));
        config.setServerHost(settings.getProperty("serverHost", "127.0.0.1"));
        config.setServerPort(settings.getProperty("serverPort", "8080"));
        config.setLanguageCode(settings.getProperty("language", "en"));
        config.setServerKey(userProfile.getPassword());
        restrictions = new FeatureRestrictions(settings.getProperty("hidden", ""));

        // bset.<n>.<key>=<value>, n from 0, in the order the sets were saved
        TreeMap sets = new TreeMap();
        for (Iterator it = settings.stringPropertyNames().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            if (!name.startsWith("bset.")) continue;
            int dot = name.indexOf('.', 5);
            Integer index = Integer.valueOf(name.substring(5, dot));
            Properties values = (Properties) sets.get(index);
            if (values == null) sets.put(index, values = new Properties());
            values.setProperty(name.substring(dot + 1), settings.getProperty(name));
        }
        for (Iterator it = sets.values().iterator(); it.hasNext(); ) {
            BackupSet bs = new BackupSet(this);
            bs.load((Properties) it.next());
            config.getBackupSets().add(bs);
        }
    }

    public static ObcRes getResources() {
        return resources;
    }

    /** Writes the profile, with every backup set, back to its settings file. */
    public synchronized void save() throws IOException {
        settings.setProperty("loginName", userProfile.getLoginName());
        settings.setProperty("password", userProfile.getPassword());
        settings.setProperty("userId", userProfile.getUserId());
        settings.setProperty("serverHost", config.getServerHost());
        settings.setProperty("serverPort", config.getServerPort());
        settings.setProperty("language", config.getLanguageCode());
        for (Iterator it = new ArrayList(settings.stringPropertyNames()).iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            if (name.startsWith("bset.")) settings.remove(name);
        }
        ArrayList sets = config.getBackupSets();
        for (int i = 0; i < sets.size(); i++) {
            Properties values = ((BackupSet) sets.get(i)).save();
            for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                settings.setProperty("bset." + i + "." + e.getKey(), (String) e.getValue());
            }
        }
        settingsFile.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(settingsFile);
        try {
            settings.store(out, "Online Backup Manager profile");
        } finally {
            out.close();
        }
    }

    /**
     * Asks the server for the account's figures, its licence and the backup sets it holds. Throws
     * when the server cannot be reached or refuses the account; the figures then stay unset.
     */
    public void connect() throws IOException {
        Vector reply = ReplyHelper.read(new ServerRequest(config.getServerAddress(), "/account",
            userProfile.getLoginName(), userProfile.getPassword()).execute());
        RemoteFileInfo info = new RemoteFileInfo(config.getServerHost(), config.getServerPort());
        for (int i = 0; i < reply.size(); i++) {
            ReplyNode node = (ReplyNode) reply.get(i);
            if ("Error".equals(node.getTag())) throw new IOException(node.getAttribute("message"));
            if ("Account".equals(node.getTag())) {
                config.setQuota(Long.parseLong(node.getAttribute("quota")));
                config.setDataSize(Long.parseLong(node.getAttribute("dataSize")));
                config.setRetainedSize(Long.parseLong(node.getAttribute("retainedSize")));
                config.setLastBackupDate(new Date(Long.parseLong(node.getAttribute("lastBackup"))));
                config.setLicense("Y".equals(node.getAttribute("deltaBlock")), "Y".equals(node.getAttribute("shadowCopy")),
                    "Y".equals(node.getAttribute("lotusNotes")));
                info.setLocation(node.getAttribute("location"));
            } else if ("BackupSet".equals(node.getTag())) {
                info.addBackupSet(node.getAttribute("id"));
            }
        }
        remoteFileInfo = info;
    }

    public File getSettingsFile() {
        return settingsFile;
    }

    public File getHomeDir() {
        return settingsFile.getParentFile();
    }

    /** The folder of files shared with other programs of this machine, such as the ipc markers. */
    public File getSystemDir() {
        return getHomeDir();
    }

    public ServerConfig getConfig() {
        return config;
    }

    /** The account's figures from the server, or null until connect succeeds. */
    public ServerConfig getServerConfig() {
        return remoteFileInfo == null ? null : config;
    }

    /** The licence answers the server gave, kept with the server's figures. */
    public ServerConfig getLicense() {
        return config;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** The server's view of the account, or null until connect succeeds. */
    public RemoteFileInfo getRemoteFileInfo() {
        return remoteFileInfo;
    }

    public FeatureRestrictions getRestrictions() {
        return restrictions;
    }
}
