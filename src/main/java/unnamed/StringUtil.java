package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

/** String helpers that work on literal text, not on patterns. */
public class StringUtil {

    public static String replace(String s, String from, String to) {
        return replace(s, from, to, -1);
    }

    /** Replaces at most max occurrences of from, left to right; a negative max replaces all. */
    public static String replace(String s, String from, String to, int max) {
        if (s == null || from == null || from.length() == 0) return s;
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        for (int n = 0; (max < 0 || n < max) && (i = s.indexOf(from, start)) >= 0; n++) {
            sb.append(s, start, i).append(to);
            start = i + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    /** Splits at every delimiter character; empty parts are dropped. */
    public static String[] split(String s, String delimiters) {
        ArrayList parts = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(s, delimiters); st.hasMoreTokens(); ) parts.add(st.nextToken());
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /** Removes every leading repetition of prefix. */
    public static String trimLeading(String s, String prefix) {
        while (prefix.length() > 0 && s.startsWith(prefix)) s = s.substring(prefix.length());
        return s;
    }

    /** Removes every trailing repetition of suffix. */
    public static String trimTrailing(String s, String suffix) {
        while (suffix.length() > 0 && s.endsWith(suffix)) s = s.substring(0, s.length() - suffix.length());
        return s;
    }
}
