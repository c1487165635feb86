package unnamed;

import java.util.HashMap;

/** One element of a server reply: its tag and attributes. */
public class ReplyNode {
    private final String tag;
    private final HashMap attributes = new HashMap();

    public ReplyNode(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** The attribute's value, or "" when the element has none. */
    public String getAttribute(String name) {
        String value = (String) attributes.get(name);
        return value == null ? "" : value;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
