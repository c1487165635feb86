package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * A request to the backup server; as built by its public constructor, the start log of a backup.
 * <p>
 * The protocol: plain HTTP to http://host:port (the profile's server). Every request carries the
 * query parameters login (the login name) and password (ServerConfig.getServerKey()), all values
 * URL-encoded UTF-8. Replies are one line of XML, "&lt;Reply&gt;...&lt;/Reply&gt;" (ReplyReader),
 * with status 200; a refused request (bad login, unknown set, bad parameters) gets another status
 * and the body "&lt;Reply&gt;&lt;Error message="..."/&gt;&lt;/Reply&gt;".
 * <pre>
 * GET  /account?login&amp;password -&gt; &lt;Account quota= dataSize= retainedSize= lastBackup=(ms, 0 for
 *      never) deltaBlock=(Y|N) shadowCopy=(Y|N) lotusNotes=(Y|N) location=/&gt;, then one
 *      &lt;BackupSet id=/&gt; per set the server holds (AppContext.connect)
 * GET  /log/start?login&amp;password&amp;set=(set id)&amp;client=(client id)&amp;session=(session id)
 *      -&gt; exactly "&lt;Reply&gt;&lt;OK/&gt;&lt;/Reply&gt;"; any other answer stops the backup.
 * GET  /log/end?login&amp;password&amp;set&amp;client&amp;session&amp;status=(stop status key, such as BS_STOP_SUCCESS)
 *      -&gt; &lt;Reply&gt;&lt;OK/&gt;&lt;/Reply&gt;
 * POST /upload?login&amp;password&amp;user=(user id)&amp;set&amp;machine&amp;session&amp;kind=(new|updated|
 *      deleted|moved|special|permission)[&amp;option=(permission option)]
 *      body (application/octet-stream): the batch's entries back to back, each written with a
 *      DataOutputStream as int fieldCount, fieldCount x (UTF name, UTF value), int contentLength,
 *      contentLength bytes. The fields are those of UploadRequest: action (file, delete, move,
 *      permission), the values of its constructor and, but for deletes, permission. A file's content can come in parts
 *      (part 1, 2, ...) in successive batches; its last part carries contentHash (and
 *      checksumHash). Content is in the ContentStream format, except flag C / CD entries (block
 *      checksums, compression "8193"), which are raw: C follows a whole file and CD a delta.
 *      Flag D / I entries are deltas (DeltaGenerator format, in the content format) against the
 *      version whose chain key is deltaHash; after an I delta its CD checksums become the file's
 *      current ones, after a D delta the last whole version's stay current.
 *      -&gt; &lt;Reply&gt;&lt;OK/&gt;&lt;/Reply&gt;, or one &lt;Error path="..." message="..."/&gt; per entry refused.
 * GET  /checksum/info?login&amp;password&amp;user&amp;set&amp;version=Current&amp;file=(path)&amp;part=1&amp;mode=(F|D|I)
 *      -&gt; &lt;Reply&gt;&lt;F J="(the version the current checksums belong to, in the DeltaEntry form:
 *      URL-encoded name=value pairs joined by &amp;, chainKey naming it)"/&gt;&lt;/Reply&gt;
 * GET  /checksum/data?(the same parameters)
 *      -&gt; the raw bytes of the file's current block checksums (FixedLengthChecksum format)
 * GET  /files?login&amp;password&amp;user&amp;set
 *      -&gt; &lt;Reply&gt;&lt;File .../&gt;...&lt;/Reply&gt;, the set's current files (see RemoteTreeBuilder)
 * </pre>
 */
public class ServerRequest {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 300000;

    private final String address;
    private final String path;
    private final StringBuffer query = new StringBuffer();

    /** The start log of a backup. */
    public ServerRequest(String host, String port, String backupSetId, String clientId, int sessionId,
                         AppContext context) {
        this(host + ":" + port, "/log/start", context.getUserProfile().getLoginName(),
                context.getConfig().getServerKey());
        addParameter("set", backupSetId);
        addParameter("client", clientId);
        addParameter("session", Integer.toString(sessionId));
    }

    /**
     * @param address host:port
     * @param path the request's path, such as "/upload"
     */
    protected ServerRequest(String address, String path, String login, String password) {
        this.address = address;
        this.path = path;
        addParameter("login", login);
        addParameter("password", password);
    }

    protected final void addParameter(String name, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(name).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
    }

    /** Sends the request; the body of the reply. */
    public InputStream execute() throws IOException {
        return send(null);
    }

    /**
     * Sends the request, POSTing body when it is not null; the body of the reply. A refused
     * request throws an IOException with the server's message.
     */
    protected final InputStream send(byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + address + path + "?" + query).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) return conn.getInputStream();
        String message = "HTTP " + status;
        InputStream err = conn.getErrorStream();
        if (err != null) {
            try {
                Vector reply = ReplyHelper.read(err);
                if (!reply.isEmpty()) message = ((ReplyNode) reply.get(0)).getAttribute("message");
            } catch (IOException e) {
                // not a reply: keep the status
            }
        }
        throw new IOException(message);
    }
}
