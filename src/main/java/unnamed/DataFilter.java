/*
 * Tests a file name against each comma-separated wildcard, turning every wildcard into a
 * whole-name regular expression.
 */
package unnamed;

import java.util.regex.Pattern;

/** The file names a backup set leaves out, as comma-separated wildcards such as "*.tmp,~*". */
public class DataFilter {
    private final String patterns;

    public DataFilter() {
        this("");
    }

    public DataFilter(String patterns) {
        this.patterns = patterns;
    }

    public boolean matches(String name) {
        String[] parts = patterns.split(",");
        for (int i = 0; i < parts.length; i++) {
            String glob = parts[i].trim();
            // Empty parts are skipped, so the default "" filter matches nothing.
            if (glob.length() == 0) continue;
            // Text between wildcards stays quoted, so "*.tmp" becomes "\Q\E.*\Q.tmp\E": "a.tmp"
            // matches, "a.tmp.bak" does not.
            String regex = ("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            if (Pattern.matches(regex, name)) return true;
        }
        return false;
    }

    public String toString() {
        return patterns;
    }
}
