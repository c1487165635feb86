package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Opens a TreeSelectionPanel's popup menu on the node clicked: the folder menu (select all, select
 * only, deselect all) on a node that holds others, the select menu on any other. Nothing opens
 * while the panel is read-only or has no backup set.
 */
class TreeMouseAdapter extends MouseAdapter {
    private final TreeSelectionPanel owner;

    TreeMouseAdapter(TreeSelectionPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) {
        showMenu(event);
    }

    public void mouseReleased(MouseEvent event) {
        showMenu(event);
    }

    private void showMenu(MouseEvent event) {
        if (!event.isPopupTrigger() || owner.readOnly || owner.backupSet == null) return;
        TreePath path = owner.tree.getPathForLocation(event.getX(), event.getY());
        if (path == null) return;
        owner.tree.setSelectionPath(path);
        TreeNode node = (TreeNode) path.getLastPathComponent();
        ActionPopupMenu menu = node.isLeaf() ? owner.selectMenu : owner.selectAllMenu;
        menu.show(node, owner.tree, event.getX(), event.getY());
    }
}
