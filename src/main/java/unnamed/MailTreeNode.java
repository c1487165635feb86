package unnamed;

import javax.swing.Icon;

/**
 * A node of a mailbox tree table: besides what MailTreeRoot holds, its icon, its depth below the
 * root (0) and whether its children were listed yet. Children are listed lazily, when the node
 * is first expanded.
 */
public abstract class MailTreeNode extends MailTreeRoot {
    protected final Icon icon;
    protected final byte level;
    protected boolean populated;

    /** userObject gives the label; without one the path is shown. */
    protected MailTreeNode(Object userObject, Icon icon, String filePath, byte level, boolean allowsChildren, boolean populated) {
        super(userObject, filePath);
        this.icon = icon;
        this.level = level;
        this.populated = populated;
        setAllowsChildren(allowsChildren);
    }

    /** Lists the children, once; a failed listing is tried again on the next call. */
    public abstract void populate();

    public boolean isPopulated() {
        return populated;
    }

    /** Every node but the root can be selected for backup. */
    public boolean isSelectable() {
        return level > 0;
    }

    public Icon getIcon() {
        return icon;
    }

    /** The text of table column col (1 and up); column 0 shows the node itself. */
    public String getColumnText(int col) {
        return "";
    }

    public String toString() {
        return userObject != null ? userObject.toString() : filePath;
    }
}
