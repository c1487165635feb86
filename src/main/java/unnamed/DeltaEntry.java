package unnamed;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The server's description of one version of a backed-up file or folder, as it sends it in the
 * "J" attribute of a reply element: URL-encoded name=value pairs joined by "&", such as
 * "root=%2Fhome&path=%2Fu&name=a.txt&version=2024-01-31-10-00-00&deleted=N&type=F&size=12
 * &modified=1706695200000&permission=&deltaType=F&chainKey=..&previousChainKey=
 * &nextDeltaType=I". A name not present reads as "".
 */
public class DeltaEntry {
    private final HashMap values = new HashMap();

    public DeltaEntry(String raw) {
        StringTokenizer st = new StringTokenizer(raw == null ? "" : raw, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The value of name, or "" when the server did not send it. */
    public String get(String name) {
        String value = (String) values.get(name);
        return value == null ? "" : value;
    }

    /** The backup source this entry lies under. */
    public String getRoot() {
        return get("root");
    }

    /** The folder of the entry, under its root. */
    public String getPath() {
        return get("path");
    }

    public String getName() {
        return get("name");
    }

    /** The backup job that stored this version. */
    public String getVersion() {
        return get("version");
    }

    public boolean isDeleted() {
        return "Y".equals(get("deleted"));
    }

    /** The chain key of the version that a new delta is made against. */
    public String getChecksumInfo() {
        return get("chainKey");
    }

    /** The full path of the entry: root, folder and name. */
    public String getFullPath() {
        StringBuffer sb = new StringBuffer(getRoot());
        append(sb, getPath());
        append(sb, getName());
        return sb.toString();
    }

    private static void append(StringBuffer sb, String part) {
        if ("".equals(part)) {
            return;
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && !part.startsWith("/")) {
            sb.append('/');
        }
        sb.append(part);
    }
}
