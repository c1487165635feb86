package com.ixdaria.afc.microsoft;

import java.util.HashMap;
import java.util.Vector;

import unnamed.StringCodec;

/**
 * The nodes one listing of MAPIExMessageBackupManager gives: a Vector of MAPINode (folders and
 * levels) and MAPIMailNode (messages). The native library fills a listing through addMAPINode and
 * addMAPIMailNode. Paths are backslash-separated: server, "Mailbox Store" or "Public Folder Store",
 * for mailboxes the escaped user DN (StringCodec), then folder names, then a message's name.
 * The static helpers turn such a path into what the user reads.
 */
public class MAPINodes extends Vector implements MAPIConstants {

    /** Display names of the users listed so far, keyed by the upper-cased DN. */
    private static final HashMap userNames = new HashMap();

    /** Adds a node of any level; the path is the full mail path. */
    public void addMAPINode(String path, String displayName, String type, boolean isDir) {
        add(new MAPINode(path, displayName, type, isDir));
    }

    /** Adds the two stores of a server. */
    public void addMAPITypeNode(String serverName) {
        addMAPINode(serverName + "\\" + MAILBOX_STORE, MAILBOX_STORE, PRIVATE_STORE_TYPE, true);
        addMAPINode(serverName + "\\" + PUBLIC_FOLDER_STORE, PUBLIC_FOLDER_STORE, PUBLIC_STORE_TYPE, true);
    }

    /** Adds a user's mailbox below the server's mailbox store and remembers the display name. */
    public void addMAPIUserNode(String serverName, String displayName, String type, String userDN) {
        synchronized (userNames) {
            userNames.put(userDN.toUpperCase(), displayName);
        }
        addMAPINode(serverName + "\\" + MAILBOX_STORE + "\\" + StringCodec.escapeName(userDN), displayName, type, true);
    }

    /**
     * Adds a message. type is its message class ("IPM.Note" ...), entryID its entry id in hex;
     * userDN is "" in the public folders.
     */
    public void addMAPIMailNode(String path, String subject, String type, String serverName, String userDN, String entryID,
            String from, String to, String sentDate, String receivedDate, long size) {
        add(new MAPIMailNode(path, subject, type, serverName, userDN, entryID, from, to, sentDate, receivedDate, size));
    }

    /** The display name of an escaped user DN; the plain DN when the user was not listed. */
    public static String getUserDisplayName(String dn) {
        String plain = new String(StringCodec.unescapeBytes(dn));
        synchronized (userNames) {
            String name = (String) userNames.get(plain.toUpperCase());
            return name != null ? name : plain;
        }
    }

    /**
     * The path with the escaped user DN of a mailbox path shown as the user's display name:
     * "srv\Mailbox Store\%2fO%3dACME%2fCN%3dANN\Inbox" gives "srv\Mailbox Store\Ann\Inbox". Other
     * paths are returned as they are.
     */
    public static String getDisplayPath(String path) {
        String[] parts = path.split("\\\\", -1);
        if (parts.length > 2 && MAILBOX_STORE.equals(parts[1]) && parts[2].length() > 0) {
            parts[2] = getUserDisplayName(parts[2]);
            return String.join("\\", parts);
        }
        return path;
    }

    /** The display path of a message: its folder's display path and its subject. */
    public static String getDisplayPath(String path, String subject) {
        if (subject == null) {
            return getDisplayPath(path);
        }
        int i = path.lastIndexOf('\\');
        return i < 0 ? subject : getDisplayPath(path.substring(0, i)) + "\\" + subject;
    }

    /** The folder of a mail path: "srv\Mailbox Store\dn\Inbox" for "srv\Mailbox Store\dn\Inbox\m.msg". */
    public static String getParentPath(String path) {
        return path.substring(0, path.lastIndexOf('\\'));
    }

    /** The display path with "/" between its parts, as a web address shows it. */
    public static String getWebDisplayPath(String path) {
        return getDisplayPath(path).replace('\\', '/');
    }

    /** A server, store, mailbox or mail folder. */
    public static class MAPINode {
        private final String path;
        private final String displayName;
        private final String type;
        private final boolean dir;

        public MAPINode(String path, String displayName, String type, boolean dir) {
            this.path = path;
            this.displayName = displayName;
            this.type = type;
            this.dir = dir;
        }

        public String getPath() {
            return path;
        }

        public String getDisplayName() {
            return displayName;
        }

        /** A level type (SERVER_TYPE ...), a folder class ("IPF.Note" ...) or a message class. */
        public String getType() {
            return type;
        }

        public boolean isDir() {
            return dir;
        }

        public String toString() {
            return displayName;
        }
    }

    /** A message in a mail folder. */
    public static class MAPIMailNode extends MAPINode {
        private final String serverName;
        private final String userDN;
        private final String entryID;
        private final String from;
        private final String to;
        private final String sentDate;
        private final String receivedDate;
        private final long size;

        public MAPIMailNode(String path, String subject, String type, String serverName, String userDN, String entryID,
                String from, String to, String sentDate, String receivedDate, long size) {
            super(path, subject, type, false);
            this.serverName = serverName;
            this.userDN = userDN;
            this.entryID = entryID;
            this.from = from;
            this.to = to;
            this.sentDate = sentDate;
            this.receivedDate = receivedDate;
            this.size = size;
        }

        public String getServerName() {
            return serverName;
        }

        public String getUserDN() {
            return userDN;
        }

        public String getSubject() {
            return getDisplayName();
        }

        /** The entry id in hex, as PT_BINARY reads it. */
        public String getEntryID() {
            return entryID;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getSentDate() {
            return sentDate;
        }

        public String getReceivedDate() {
            return receivedDate;
        }

        public long getSize() {
            return size;
        }
    }
}
