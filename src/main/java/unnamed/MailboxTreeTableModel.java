package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of a MailboxTreePanel with its table columns: name (the tree), sender, received date
 * and size. A node without allowsChildren is a leaf, so an unlisted folder still shows that it
 * can be expanded.
 */
public class MailboxTreeTableModel extends DefaultTreeModel {
    private static final String[] COLUMN_KEYS = { "MAILBOX_COLUMN_NAME", "MAILBOX_COLUMN_FROM",
            "MAILBOX_COLUMN_RECEIVED", "MAILBOX_COLUMN_SIZE" };

    public MailboxTreeTableModel(MailboxTreePanel panel, MailTreeNode root) {
        super(root, true);
    }

    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    public String getColumnName(int col) {
        return UIRes.messages.getMessage(COLUMN_KEYS[col]);
    }

    /** Column 0 gives the node itself, which the tree draws. */
    public Object getValueAt(Object node, int col) {
        return col == 0 ? node : ((MailTreeNode) node).getColumnText(col);
    }
}
