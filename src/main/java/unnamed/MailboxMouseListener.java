package unnamed;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Mouse of a MailboxTreePanel's tree table: a click on a node's check box selects or deselects the
 * node in the backup set; the popup trigger opens the select menu for the node.
 */
public class MailboxMouseListener extends MouseAdapter {
    private final MailboxTreePanel panel;

    public MailboxMouseListener(MailboxTreePanel panel) {
        this.panel = panel;
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showMenu(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showMenu(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        MailTreeNode node = nodeAt(e);
        if (node == null || panel.readOnly || e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 1) {
            return;
        }
        Rectangle bounds = panel.treeTable.getNodeBounds(panel.treeTable.getPathAt(e));
        int checkWidth = ((MailboxCellRenderer) panel.treeTable.getTree().getCellRenderer()).getCheckWidth();
        if (bounds != null && e.getX() >= bounds.x && e.getX() < bounds.x + checkWidth) {
            if (panel.backupSet.isSelected(node.getFilePath())) {
                panel.deselectNode(node);
            } else {
                panel.selectNode(node);
            }
        }
    }

    private void showMenu(MouseEvent e) {
        MailTreeNode node = nodeAt(e);
        if (node == null || panel.readOnly) {
            return;
        }
        int row = panel.treeTable.rowAtPoint(e.getPoint());
        panel.treeTable.setRowSelectionInterval(row, row);
        panel.selectMenu.show(node, panel.treeTable, e.getX(), e.getY());
    }

    /** The selectable node at the point of e, or null. */
    private MailTreeNode nodeAt(MouseEvent e) {
        TreePath path = panel.treeTable.getPathAt(e);
        if (path == null || !(path.getLastPathComponent() instanceof MailTreeNode)) {
            return null;
        }
        MailTreeNode node = (MailTreeNode) path.getLastPathComponent();
        return node.isSelectable() ? node : null;
    }
}
