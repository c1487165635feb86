package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/** A popup menu of a tree that remembers the node it was opened on, for its actions. */
class ActionPopupMenu extends JPopupMenu {
    private TreeNode selectedItem = null;

    /** Opens the menu at x, y of invoker for node. */
    void show(TreeNode node, Component invoker, int x, int y) {
        selectedItem = node;
        show(invoker, x, y);
    }

    TreeNode getSelectedItem() {
        return selectedItem;
    }
}
