// Stand-in for the offsite backup server the client talks to (AppContext.connect, ServerRequest and
// its subclasses, RemoteTreeBuilder, FullRestorer.RestoreRequest, RestoreVerifier): a small HTTP
// server on 127.0.0.1 that keeps what it is sent under its data folder. Its licence answers always
// refuse (delta block, shadow copy, Lotus Notes).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server's storage, under its data folder: accounts.properties (login=password,quota bytes),
 * and a folder per account (its login, URL-encoded) holding a folder per backup set (its id). A
 * set folder has "log" (one line per start and end log), "parts" (file parts still to be joined)
 * and "files": a folder per stored path (the MD5 of the path) with "index", one line per stored
 * version in the DeltaEntry form (URL-encoded name=value pairs joined by "&amp;"), and the stored
 * items, named by the number of their version's line (content) or that number + ".chk" (block
 * checksums). An item's "data" and "checksum" fields name it relative to the set folder.
 */
public class BackupServer implements HttpHandler {
    /** The fields of a message's mail info, kept with its versions and listed with it. */
    private static final String[] MAIL = { "messageId", "from", "to", "subject", "sentDate", "receivedDate" };
    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** set folder + "/" + session -> the version its uploads store */
    private final Map versions = new HashMap();
    /** restore tag -> (file + "\n" + version -> Boolean, whether it was sent whole) */
    private final Map restores = new HashMap();
    private long lastVersionTime = 0;

    public BackupServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
    }

    /** Command line: port, data folder. */
    public static void main(String[] args) throws IOException {
        BackupServer server = new BackupServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Backup server stand-in on 127.0.0.1:" + server.getPort() + ", data in " + args[1]);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** A refused request: its HTTP status and message. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            Map q = parse(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String[] account = account(get(q, "login"), get(q, "password"));
            File accountDir = new File(dataDir, encode(get(q, "login")));
            if ("/restore/content".equals(path)) {
                sendContent(ex, q, accountDir);
                return;
            }
            String body;
            synchronized (this) {
                boolean create = path.startsWith("/log/") || "/upload".equals(path);
                File setDir = "/account".equals(path) ? null : setDir(accountDir, get(q, "set"), create);
                if ("/account".equals(path)) body = account(accountDir, Long.parseLong(account[1].trim()));
                else if ("/log/start".equals(path)) body = startLog(setDir, q);
                else if ("/log/end".equals(path)) body = log(setDir, "end", q, get(q, "status"));
                else if ("/upload".equals(path)) body = upload(setDir, q, ex.getRequestBody());
                else if ("/files".equals(path)) body = files(setDir);
                else if ("/checksum/info".equals(path)) body = "<F J=\"" + esc(line(checksumVersion(setDir, q))) + "\"/>";
                else if ("/checksum/data".equals(path)) {
                    send(ex, 200, Files.readAllBytes(new File(setDir, get(checksumVersion(setDir, q), "checksum")).toPath()));
                    return;
                } else if ("/restore/list".equals(path)) body = restoreList(setDir);
                else if ("/restore/verify".equals(path)) body = verify(get(q, "tag"));
                else throw new Refused(404, "Unknown request " + path);
            }
            send(ex, 200, ("<Reply>" + body + "</Reply>").getBytes(StandardCharsets.UTF_8));
        } catch (Refused r) {
            send(ex, r.status, ("<Reply><Error message=\"" + esc(r.getMessage()) + "\"/></Reply>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, ("<Reply><Error message=\"" + esc(String.valueOf(e)) + "\"/></Reply>").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** The account's password and quota, or refused. */
    private String[] account(String login, String password) throws IOException, Refused {
        Properties accounts = new Properties();
        InputStream in = new FileInputStream(new File(dataDir, "accounts.properties"));
        try {
            accounts.load(in);
        } finally {
            in.close();
        }
        String[] value = accounts.getProperty(login, "").split(",", 2);
        if (login.length() == 0 || value.length < 2 || !value[0].equals(password)) throw new Refused(403, "Wrong login name or password");
        return value;
    }

    private static File setDir(File accountDir, String set, boolean create) throws Refused {
        if (set.length() == 0) throw new Refused(400, "No backup set given");
        File dir = new File(accountDir, encode(set));
        if (create) new File(dir, "files").mkdirs();
        if (!dir.isDirectory()) throw new Refused(404, "Unknown backup set " + set);
        return dir;
    }

    // account figures

    private String account(File accountDir, long quota) throws IOException {
        long dataSize = 0, current = 0, lastBackup = 0;
        StringBuffer sets = new StringBuffer();
        File[] setDirs = accountDir.listFiles();
        for (int i = 0; setDirs != null && i < setDirs.length; i++) {
            sets.append("<BackupSet id=\"").append(esc(decode(setDirs[i].getName()))).append("\"/>");
            File[] fileDirs = new File(setDirs[i], "files").listFiles();
            for (int j = 0; fileDirs != null && j < fileDirs.length; j++) {
                File[] items = fileDirs[j].listFiles();
                for (int k = 0; k < items.length; k++) if (!"index".equals(items[k].getName())) dataSize += items[k].length();
                List lines = versions(fileDirs[j]);
                Map last = (Map) lines.get(lines.size() - 1);
                int full = lines.size() - 1;
                while (full > 0 && !"F".equals(get((Map) lines.get(full), "deltaType"))) full--;
                for (int k = full; !"Y".equals(get(last, "deleted")) && k < lines.size(); k++) {
                    current += item(setDirs[i], (Map) lines.get(k), "data").length() + item(setDirs[i], (Map) lines.get(k), "checksum").length();
                }
            }
            for (Iterator it = readLines(new File(setDirs[i], "log")).iterator(); it.hasNext(); ) {
                String[] f = ((String) it.next()).split("\t");
                if ("end".equals(f[0])) lastBackup = Math.max(lastBackup, Long.parseLong(f[1]));
            }
        }
        return "<Account quota=\"" + quota + "\" dataSize=\"" + dataSize + "\" retainedSize=\"" + Math.max(0, dataSize - current)
            + "\" lastBackup=\"" + lastBackup + "\" deltaBlock=\"N\" shadowCopy=\"N\" lotusNotes=\"N\" location=\""
            + esc(accountDir.getAbsolutePath()) + "\"/>" + sets;
    }

    private static File item(File setDir, Map version, String field) {
        String name = get(version, field);
        return name.length() == 0 ? new File("") : new File(setDir, name);
    }

    // start and end logs

    private String startLog(File setDir, Map q) throws IOException {
        versions.put(setDir + "/" + get(q, "session"), newVersion());
        return log(setDir, "start", q, "");
    }

    private static String log(File setDir, String kind, Map q, String status) throws IOException {
        // a run that ended leaves no file half sent
        File[] parts = new File(setDir, "parts").listFiles();
        for (int i = 0; "end".equals(kind) && parts != null && i < parts.length; i++) parts[i].delete();
        PrintWriter out = new PrintWriter(new FileWriter(new File(setDir, "log"), true));
        try {
            out.println(kind + "\t" + System.currentTimeMillis() + "\t" + get(q, "client") + "\t" + get(q, "session") + "\t" + status);
        } finally {
            out.close();
        }
        return "<OK/>";
    }

    /** A version name: the time it is made, later than any made before. */
    private String newVersion() {
        lastVersionTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastVersionTime + 1000);
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(lastVersionTime));
    }

    // uploads

    private String upload(File setDir, Map q, InputStream body) throws IOException {
        String key = setDir + "/" + get(q, "session");
        if (!versions.containsKey(key)) versions.put(key, newVersion());
        String version = (String) versions.get(key);
        StringBuffer errors = new StringBuffer();
        DataInputStream in = new DataInputStream(body);
        while (true) {
            int count;
            try {
                count = in.readInt();
            } catch (EOFException end) {
                break;
            }
            Map f = new HashMap();
            for (int i = 0; i < count; i++) f.put(in.readUTF(), in.readUTF());
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            try {
                String action = get(f, "action");
                if ("file".equals(action)) storeFile(setDir, f, content, version);
                else if ("delete".equals(action)) delete(setDir, get(f, "path"), version);
                else if ("move".equals(action)) move(setDir, f, version);
                else if ("permission".equals(action)) setPermission(setDir, f);
                else throw new Refused(400, "Unknown action " + action);
            } catch (Refused r) {
                errors.append("<Error path=\"").append(esc(get(f, "path"))).append("\" message=\"").append(esc(r.getMessage())).append("\"/>");
            }
        }
        return errors.length() == 0 ? "<OK/>" : errors.toString();
    }

    private void storeFile(File setDir, Map f, byte[] content, String version) throws IOException, Refused {
        String path = get(f, "path"), flag = get(f, "flag");
        File dir = fileDir(setDir, path);
        List lines = versions(dir);
        if ("T".equals(flag)) {
            append(dir, lines, newVersion(f, path, version, "T"));
            return;
        }
        // the parts of a content are joined in order; the part with the content hash is the last
        File parts = new File(setDir, "parts" + File.separator + md5(path + "\n" + flag));
        parts.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(parts, !"1".equals(get(f, "part")));
        try {
            out.write(content);
        } finally {
            out.close();
        }
        if (get(f, "contentHash").length() == 0) return;
        if ("C".equals(flag) || "CD".equals(flag)) {
            // C belongs to the last whole version; CD to the delta just stored, when incremental
            Map target = null;
            for (int i = lines.size() - 1; i >= 0 && target == null; i--) {
                Map v = (Map) lines.get(i);
                if (!"C".equals(flag) || "F".equals(get(v, "deltaType"))) target = v;
            }
            if (target == null || "CD".equals(flag) && !"I".equals(get(target, "deltaType"))) {
                parts.delete();
                if (target == null) throw new Refused(404, "No stored version for these checksums");
                return;
            }
            int blockSize;
            DataInputStream chk = new DataInputStream(new FileInputStream(parts));
            try {
                blockSize = chk.readInt();
            } finally {
                chk.close();
            }
            File item = new File(dir, lines.indexOf(target) + ".chk");
            Files.move(parts.toPath(), item.toPath(), StandardCopyOption.REPLACE_EXISTING);
            target.put("checksum", relative(setDir, item));
            target.put("blockSize", Integer.toString(blockSize));
            write(dir, lines);
            return;
        }
        Map v = newVersion(f, path, version, "F");
        v.put("deltaType", flag);
        if ("D".equals(flag) || "I".equals(flag)) {
            Map base = null;
            for (int i = 0; i < lines.size(); i++) {
                if (get(f, "deltaHash").equals(get((Map) lines.get(i), "chainKey"))) base = (Map) lines.get(i);
            }
            if (base == null) {
                parts.delete();
                throw new Refused(404, "No stored version " + get(f, "deltaHash") + " to apply the delta to");
            }
            base.put("nextDeltaType", flag);
            v.put("previousChainKey", get(f, "deltaHash"));
        }
        File item = new File(dir, Integer.toString(lines.size()));
        dir.mkdirs();
        Files.move(parts.toPath(), item.toPath(), StandardCopyOption.REPLACE_EXISTING);
        v.put("chainKey", version + "." + lines.size());
        v.put("data", relative(setDir, item));
        append(dir, lines, v);
    }

    /** A version of path from an upload entry's fields. */
    private static Map newVersion(Map f, String path, String version, String type) {
        Map v = new LinkedHashMap();
        File p = new File(path);
        v.put("root", "");
        v.put("path", p.getParent() == null ? "" : p.getParent());
        v.put("name", p.getParent() == null ? path : p.getName());
        v.put("version", version);
        v.put("type", type);
        v.put("deleted", "N");
        v.put("size", "T".equals(type) ? "0" : get(f, "length"));
        v.put("modified", get(f, "modified"));
        v.put("permission", get(f, "permission"));
        v.put("deltaType", "T".equals(type) ? "" : "F");
        for (int i = 0; i < MAIL.length; i++) {
            if (f.containsKey(MAIL[i])) v.put(MAIL[i], get(f, MAIL[i]));
        }
        return v;
    }

    private void delete(File setDir, String path, String version) throws IOException, Refused {
        File dir = fileDir(setDir, path);
        List lines = current(dir, path);
        Map mark = new LinkedHashMap((Map) lines.get(lines.size() - 1));
        mark.put("version", version);
        mark.put("deleted", "Y");
        append(dir, lines, mark);
    }

    /** The file's history goes along to its new path; the old path is marked deleted. */
    private void move(File setDir, Map f, String version) throws IOException, Refused {
        String path = get(f, "path"), newPath = get(f, "newPath");
        List lines = current(fileDir(setDir, path), path);
        File newDir = fileDir(setDir, newPath);
        List moved = versions(newDir);
        File p = new File(newPath);
        for (int i = 0; i < lines.size(); i++) {
            Map v = new LinkedHashMap((Map) lines.get(i));
            v.put("path", p.getParent() == null ? "" : p.getParent());
            v.put("name", p.getName());
            moved.add(v);
        }
        Map last = (Map) moved.get(moved.size() - 1);
        last.put("permission", get(f, "permission"));
        last.put("move", path);
        write(newDir, moved);
        delete(setDir, path, version);
    }

    private void setPermission(File setDir, Map f) throws IOException, Refused {
        File dir = fileDir(setDir, get(f, "path"));
        List lines = current(dir, get(f, "path"));
        ((Map) lines.get(lines.size() - 1)).put("permission", get(f, "permission"));
        write(dir, lines);
    }

    /** The versions of a path that the set holds now, or refused. */
    private static List current(File dir, String path) throws IOException, Refused {
        List lines = versions(dir);
        if (lines.isEmpty() || "Y".equals(get((Map) lines.get(lines.size() - 1), "deleted"))) {
            throw new Refused(404, "Not in the backup set: " + path);
        }
        return lines;
    }

    // lists and checksums

    private String files(File setDir) throws IOException {
        StringBuffer sb = new StringBuffer();
        File[] dirs = new File(setDir, "files").listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            List lines = versions(dirs[i]);
            Map v = (Map) lines.get(lines.size() - 1);
            if ("Y".equals(get(v, "deleted"))) continue;
            int deltas = 0;
            for (int j = lines.size() - 1; j >= 0 && isDelta((Map) lines.get(j)); j--) deltas++;
            Map chk = checksumVersion(lines);
            sb.append("<File path=\"").append(esc(fullPath(v))).append("\" type=\"").append(get(v, "type"))
                .append("\" size=\"").append(get(v, "size")).append("\" modified=\"").append(get(v, "modified"))
                .append("\" permission=\"").append(esc(get(v, "permission"))).append("\" delta=\"")
                .append(chk == null ? "" : get(chk, "blockSize") + "," + deltas + ",").append("\" job=\"")
                .append(get(v, "version")).append("\" move=\"").append(esc(get(v, "move"))).append("\"");
            for (int k = 0; k < MAIL.length; k++) {
                if (v.containsKey(MAIL[k])) sb.append(' ').append(MAIL[k]).append("=\"").append(esc(get(v, MAIL[k]))).append('"');
            }
            sb.append("/>");
        }
        return sb.toString();
    }

    private static boolean isDelta(Map v) {
        return "D".equals(get(v, "deltaType")) || "I".equals(get(v, "deltaType"));
    }

    /**
     * The version whose block checksums are the file's current ones: the last version if it is
     * an incremental delta, else the last whole version before any differential ones; null
     * when that version has none or the file is deleted.
     */
    private static Map checksumVersion(List lines) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            Map v = (Map) lines.get(i);
            if ("Y".equals(get(v, "deleted"))) return null;
            if ("D".equals(get(v, "deltaType"))) continue;
            return get(v, "checksum").length() == 0 ? null : v;
        }
        return null;
    }

    private static Map checksumVersion(File setDir, Map q) throws IOException, Refused {
        Map v = checksumVersion(versions(fileDir(setDir, get(q, "file"))));
        if (v == null) throw new Refused(404, "No block checksums of " + get(q, "file"));
        return v;
    }

    // restore

    private String restoreList(File setDir) throws IOException {
        StringBuffer sb = new StringBuffer();
        File[] dirs = new File(setDir, "files").listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            for (Iterator it = readLines(new File(dirs[i], "index")).iterator(); it.hasNext(); ) {
                sb.append("<F J=\"").append(esc((String) it.next())).append("\"/>");
            }
        }
        return sb.toString();
    }

    /** The stored bytes of one version of a file; noted under the restore's tag for verify. */
    private void sendContent(HttpExchange ex, Map q, File accountDir) throws Exception {
        File data = null;
        String key = get(q, "file") + "\n" + get(q, "version");
        Map fetched;
        synchronized (this) {
            File setDir = setDir(accountDir, get(q, "set"), false);
            List lines = versions(fileDir(setDir, get(q, "file")));
            for (int i = 0; i < lines.size(); i++) {
                Map v = (Map) lines.get(i);
                if (get(v, "version").equals(get(q, "version")) && get(v, "data").length() > 0) data = item(setDir, v, "data");
            }
            if (data == null) throw new Refused(404, "No version " + get(q, "version") + " of " + get(q, "file"));
            fetched = (Map) restores.get(get(q, "tag"));
            if (fetched == null) restores.put(get(q, "tag"), fetched = new LinkedHashMap());
            fetched.put(key, Boolean.FALSE);
        }
        ex.sendResponseHeaders(200, data.length() == 0 ? -1 : data.length());
        Files.copy(data.toPath(), ex.getResponseBody());
        ex.getResponseBody().flush();
        synchronized (this) {
            fetched.put(key, Boolean.TRUE);
        }
    }

    private String verify(String tag) {
        StringBuffer sb = new StringBuffer();
        Map fetched = (Map) restores.remove(tag);
        for (Iterator it = fetched == null ? new ArrayList().iterator() : fetched.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (!Boolean.TRUE.equals(e.getValue())) {
                sb.append("<Error message=\"").append(esc("Not restored whole: " + e.getKey().toString().replace('\n', ' '))).append("\"/>");
            }
        }
        return sb.length() == 0 ? "<OK/>" : sb.toString();
    }

    // the stored versions

    private static File fileDir(File setDir, String path) {
        return new File(setDir, "files" + File.separator + md5(path));
    }

    private static List versions(File dir) throws IOException {
        List lines = new ArrayList();
        for (Iterator it = readLines(new File(dir, "index")).iterator(); it.hasNext(); ) lines.add(parse((String) it.next()));
        return lines;
    }

    private static void append(File dir, List lines, Map version) throws IOException {
        lines.add(version);
        write(dir, lines);
    }

    private static void write(File dir, List lines) throws IOException {
        dir.mkdirs();
        PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "index")));
        try {
            for (int i = 0; i < lines.size(); i++) out.println(line((Map) lines.get(i)));
        } finally {
            out.close();
        }
    }

    private static List readLines(File file) throws IOException {
        List lines = new ArrayList();
        if (!file.isFile()) return lines;
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            for (String s; (s = in.readLine()) != null; ) if (s.length() > 0) lines.add(s);
        } finally {
            in.close();
        }
        return lines;
    }

    private static String fullPath(Map v) {
        String dir = get(v, "path");
        return dir.length() == 0 ? get(v, "name") : new File(dir, get(v, "name")).getPath();
    }

    private static String relative(File setDir, File item) {
        return setDir.toPath().relativize(item.toPath()).toString();
    }

    // text forms

    /** URL-encoded name=value pairs joined by "&amp;": a query, or a line of an index. */
    private static Map parse(String text) {
        Map m = new LinkedHashMap();
        String[] pairs = text == null ? new String[0] : text.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (pairs[i].length() > 0) m.put(decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq)), eq < 0 ? "" : decode(pairs[i].substring(eq + 1)));
        }
        return m;
    }

    private static String line(Map m) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(sb.length() == 0 ? "" : "&").append(encode((String) e.getKey())).append('=').append(encode((String) e.getValue()));
        }
        return sb.toString();
    }

    private static String get(Map m, String name) {
        Object value = m.get(name);
        return value == null ? "" : (String) value;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("\t", "&#9;").replace("\n", "&#10;").replace("\r", "&#13;");
    }

    private static String md5(String s) {
        try {
            StringBuffer sb = new StringBuffer();
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < d.length; i++) sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
