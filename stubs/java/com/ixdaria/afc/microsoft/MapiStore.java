package com.ixdaria.afc.microsoft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import unnamed.StringCodec;

/*
 * Stands in for the MAPI library of MS Exchange (MSMailJNI.dll and the Exchange server behind it).
 * stubs/native/MSMailJNI.c forwards each native method of MAPIExMessageBackupManager to the static
 * method of the same name here, with the same arguments (listUser also gets the manager). The work
 * is done on a folder that acts as the mail store, DIR from -Dmapi.store=DIR, else env MAPI_STORE:
 *   DIR/<server>/                                   the Exchange server (its name is the folder's)
 *   DIR/<server>/Mailbox Store/<escaped user DN>/   a mailbox: StringCodec.escapeName(DN); an
 *       optional ".displayname" file holds the user's name (default: the last "CN=" value of the DN)
 *   DIR/<server>/Public Folder Store/               the public folders
 *   in a mail folder: sub-folders are mail folders (an optional ".folderclass" file holds the
 *       folder class, "IPF.Note" by default); "*.msg" files are messages: header lines "Subject:",
 *       "From:", "To:", "Sent:", "Received:", "Class:" (default "IPM.Note"), a blank line, the body.
 * The entry id of a message is the upper-case hex of the UTF-8 bytes of its path below its mailbox
 * (or the public folders), "/" between the parts. Handles are numbers in a table; 0 is none.
 */
public class MapiStore {
    private static final String[] TOPS = { "\\Top of Information Store", "\\IPM_SUBTREE" };
    private static final String NAME_HEADER = "X-Name: ";
    private static final Map handles = new HashMap();
    private static long lastHandle = 0L;
    private static File root = null;

    static void initialize() {
        String dir = System.getProperty("mapi.store", System.getenv("MAPI_STORE"));
        root = dir == null ? null : new File(dir);
        handles.clear();
    }

    static boolean isExchangeInstalled() {
        return server() != null;
    }

    static void releaseMAPI() {
        handles.clear();
    }

    static void createProfileWithIProfAdmin(String profile, String server, String user) {
    }

    static MAPIPtr logonSession(String profile, String user) {
        if (server() == null) {
            throw new MSExMessageExpt("No Exchange server in " + root);
        }
        return new MAPIPtr(handle(server()));
    }

    static MAPIPtr getExchangePrivateStore(long session) {
        return new MAPIPtr(handle(new File(file(session), MAPIConstants.MAILBOX_STORE)));
    }

    static MAPIPtr getExchangePublicStore(long session) {
        return new MAPIPtr(handle(new File(file(session), MAPIConstants.PUBLIC_FOLDER_STORE)));
    }

    static String getServerName(long session) {
        return file(session).getName();
    }

    static void release(long handle) {
        handles.remove(Long.valueOf(handle));
    }

    static boolean releaseResources(long handle) {
        release(handle);
        return true;
    }

    static boolean closeUserMailBox(long handle) {
        return releaseResources(handle);
    }

    static void listUser(MAPIExMessageBackupManager mgr, long session, long store, String server) {
        File[] boxes = children(file(store));
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isDirectory()) {
                String dn = new String(StringCodec.unescapeBytes(boxes[i].getName()), StandardCharsets.UTF_8);
                String cn = dn.substring(dn.toUpperCase().lastIndexOf("CN=") + 3);
                mgr.addMAPIUser(dn, read(new File(boxes[i], ".displayname"), cn));
            }
        }
    }

    static long openUserMailbox(long session, long store, String server, String dn) {
        File box = mailbox(store, dn);
        return box == null ? 0L : handle(box);
    }

    static boolean isUserExist(long session, long store, String server, String dn) {
        return mailbox(store, dn) != null;
    }

    static void listFolder(MAPINodes nodes, long session, long store, String path, String dn, long mbx, String server, boolean sub) {
        list(nodes, base(store, dn, mbx), path, server + "\\" + MAPIConstants.MAILBOX_STORE + "\\" + StringCodec.escapeName(dn), server, dn);
    }

    static void listPublicFolder(MAPINodes nodes, long session, long store, String path, String server, boolean sub) {
        list(nodes, file(store), path, server + "\\" + MAPIConstants.PUBLIC_FOLDER_STORE, server, "");
    }

    static boolean isFolderExist(long session, long store, String dn, long mbx, String path) {
        return folder(base(store, dn, mbx), path).isDirectory();
    }

    static void createFolder(long session, long store, String dn, long mbx, String parentPath, String name) {
        File parent = folder(base(store, dn, mbx), parentPath);
        if (!parent.isDirectory() || !new File(parent, name).mkdir()) {
            throw new MSExMessageExpt("Cannot create folder " + name + " in " + parentPath);
        }
    }

    /** Copies the message of the entry id to fileName, its own file name in the first line. */
    static void saveToMessage(long session, long store, String dn, long mbx, String folderPath, int cb, byte[] lpb, String fileName) {
        File message = message(base(store, dn, mbx), cb, lpb);
        if (!message.isFile()) {
            throw new MSExMessageExpt("Message not found in " + folderPath);
        }
        try {
            byte[] name = (NAME_HEADER + message.getName() + "\n").getBytes(StandardCharsets.UTF_8);
            byte[] body = Files.readAllBytes(message.toPath());
            byte[] all = Arrays.copyOf(name, name.length + body.length);
            System.arraycopy(body, 0, all, name.length, body.length);
            Files.write(new File(fileName).toPath(), all);
        } catch (IOException e) {
            throw new MSExMessageExpt(e.getMessage());
        }
    }

    /** Puts the saved message fileName into the folder, under its own name made free with "_1" .... */
    static void restoreMessage(long session, long store, String dn, long mbx, String folderPath, String fileName) {
        File folder = folder(base(store, dn, mbx), folderPath);
        try {
            if (!folder.isDirectory()) {
                throw new IOException("Folder not found: " + folderPath);
            }
            byte[] body = Files.readAllBytes(new File(fileName).toPath());
            String name = new File(fileName).getName();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            if (text.startsWith(NAME_HEADER) && text.indexOf('\n') > 0) {
                int end = text.indexOf('\n');
                name = new String(body, NAME_HEADER.length(), end - NAME_HEADER.length(), StandardCharsets.UTF_8);
                body = Arrays.copyOfRange(body, end + 1, body.length);
            }
            String stem = name.endsWith(".msg") ? name.substring(0, name.length() - 4) : name;
            File target = new File(folder, stem + ".msg");
            for (int i = 1; target.exists(); i++) {
                target = new File(folder, stem + "_" + i + ".msg");
            }
            Files.write(target.toPath(), body);
        } catch (IOException e) {
            throw new MSExMessageExpt(e.getMessage());
        }
    }

    static boolean isMAPIMessageObjectExist(long session, long store, String dn, long mbx, String folderPath, int cb, byte[] lpb, boolean isPublic) {
        File base = base(store, dn, mbx);
        File message = message(base, cb, lpb);
        return message.isFile() && message.getParentFile().equals(folder(base, folderPath));
    }

    static boolean compareEntryIDs(long session, int cb1, byte[] lpb1, int cb2, byte[] lpb2) {
        return Arrays.equals(Arrays.copyOf(lpb1, cb1), Arrays.copyOf(lpb2, cb2));
    }

    /** Adds the sub-folders and messages of the folder at path below base, named below prefix. */
    private static void list(MAPINodes nodes, File base, String path, String prefix, String server, String dn) {
        File dir = folder(base, path);
        if (!dir.isDirectory()) {
            throw new MSExMessageExpt("Folder not found: " + path);
        }
        String dirPath = prefix + relative(path);
        File[] files = children(dir);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                nodes.addMAPINode(dirPath + "\\" + name, name, read(new File(files[i], ".folderclass"), "IPF.Note"), true);
            } else if (name.endsWith(".msg")) {
                Map h = headers(files[i]);
                String id = base.toPath().relativize(files[i].toPath()).toString().replace(File.separatorChar, '/');
                nodes.addMAPIMailNode(dirPath + "\\" + name, (String) h.get("Subject"), (String) h.get("Class"), server, dn,
                        HexFormat.of().withUpperCase().formatHex(id.getBytes(StandardCharsets.UTF_8)), (String) h.get("From"), (String) h.get("To"),
                        (String) h.get("Sent"), (String) h.get("Received"), files[i].length());
            }
        }
    }

    /** The header values of a message, "" for those it lacks, "IPM.Note" for a missing class. */
    private static Map headers(File message) {
        Map h = new HashMap();
        String[] keys = { "Subject", "From", "To", "Sent", "Received", "Class" };
        for (int i = 0; i < keys.length; i++) {
            h.put(keys[i], i == 5 ? "IPM.Note" : "");
        }
        String[] lines = read(message, "").split("\r?\n");
        for (int i = 0; i < lines.length && lines[i].length() > 0; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && h.containsKey(lines[i].substring(0, colon))) {
                h.put(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
            }
        }
        return h;
    }

    private static File server() {
        File[] dirs = root == null ? new File[0] : children(root);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                return dirs[i];
            }
        }
        return null;
    }

    private static long handle(File file) {
        handles.put(Long.valueOf(++lastHandle), file);
        return lastHandle;
    }

    private static File file(long handle) {
        File file = (File) handles.get(Long.valueOf(handle));
        if (file == null) {
            throw new MSExMessageExpt("Invalid MAPI handle " + handle);
        }
        return file;
    }

    /** The mailbox folder of the user DN (any case), or null. */
    private static File mailbox(long store, String dn) {
        File[] boxes = children(file(store));
        for (int i = 0; i < boxes.length; i++) {
            if (new String(StringCodec.unescapeBytes(boxes[i].getName()), StandardCharsets.UTF_8).equalsIgnoreCase(dn)) {
                return boxes[i];
            }
        }
        return null;
    }

    /** The root folder of a user's mailbox, or of the public folders when the DN is "". */
    private static File base(long store, String dn, long mbx) {
        return dn.length() == 0 ? file(store) : file(mbx);
    }

    /** The folder of a store path such as "\Top of Information Store\Inbox" below base. */
    private static File folder(File base, String path) {
        String[] parts = relative(path).split("\\\\");
        File folder = base;
        for (int i = 0; i < parts.length; i++) {
            folder = parts[i].length() == 0 ? folder : new File(folder, parts[i]);
        }
        return folder;
    }

    /** A store path without its root folder: "\Inbox" or "". */
    private static String relative(String path) {
        for (int i = 0; i < TOPS.length; i++) {
            if (path.startsWith(TOPS[i])) {
                return path.substring(TOPS[i].length());
            }
        }
        return path;
    }

    private static File message(File base, int cb, byte[] lpb) {
        return new File(base, new String(lpb, 0, cb, StandardCharsets.UTF_8));
    }

    /** The sorted entries of a folder, without dot-files. */
    private static File[] children(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static String read(File file, String otherwise) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : otherwise;
        } catch (IOException e) {
            return otherwise;
        }
    }
}
