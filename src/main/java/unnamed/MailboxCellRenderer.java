package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a node of a MailboxTreePanel: a check box that shows whether the backup set selects the
 * node's path, then the node's icon and name.
 */
public class MailboxCellRenderer extends JPanel implements TreeCellRenderer {
    private final MailboxTreePanel panel;
    private final JCheckBox check = new JCheckBox();
    private final DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

    public MailboxCellRenderer(MailboxTreePanel panel) {
        super(new BorderLayout());
        this.panel = panel;
        setOpaque(false);
        check.setOpaque(false);
        check.setBorder(null);
        add(check, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        label.setFont(tree.getFont());
        if (value instanceof MailTreeNode) {
            MailTreeNode node = (MailTreeNode) value;
            label.setIcon(node.getIcon());
            check.setVisible(node.isSelectable());
            check.setSelected(isSelected(node));
        }
        // the label never invalidates itself, so the size of the last node drawn would stay
        invalidate();
        return this;
    }

    /** The width of the check box at the start of each node, where a click selects the node. */
    public int getCheckWidth() {
        return check.getPreferredSize().width;
    }

    private boolean isSelected(MailTreeNode node) {
        return node.isSelectable() && panel.backupSet.isSelected(node.getFilePath());
    }
}
