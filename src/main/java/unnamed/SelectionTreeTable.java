package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree of a restore source: TreeItemNodes, each shown with a check box that a click turns on
 * or off. What is ticked is kept in selection, by node key (TreeItemNode.getKey).
 */
public class SelectionTreeTable extends JTree {
    public final Selection selection = new Selection();
    private final HashMap nodes = new HashMap();

    public SelectionTreeTable() {
        super(new DefaultTreeModel(null));
        setCellRenderer(new CheckRenderer());
        setRowHeight(0);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && path.getLastPathComponent() instanceof TreeItemNode) {
                    toggle((TreeItemNode) path.getLastPathComponent());
                }
            }
        });
    }

    /** Shows the tree under root; keys of its nodes are looked up from then on. */
    public void setRoot(TreeItemNode root) {
        nodes.clear();
        selection.clear();
        if (root != null) {
            for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
                TreeItemNode node = (TreeItemNode) e.nextElement();
                String key = node.getKey();
                if (!"".equals(key)) {
                    nodes.put(key, node);
                }
            }
        }
        ((DefaultTreeModel) getModel()).setRoot(root);
    }

    /** Ticks or unticks a node that may be selected. */
    public void toggle(TreeItemNode node) {
        if (!node.isSelectable() || !node.isMovable()) {
            return;
        }
        String key = node.getKey();
        selection.setSelected(key, !selection.isSelected(key));
        // the node and those above it change their look (ticked, bold)
        for (javax.swing.tree.TreeNode n = node; n != null; n = n.getParent()) {
            ((DefaultTreeModel) getModel()).nodeChanged(n);
        }
    }

    /** The nodes ticked, in no set order. */
    public TreeItemNode[] getSelectedNodes() {
        HashSet keys = selection.selected;
        TreeItemNode[] result = new TreeItemNode[keys.size()];
        int i = 0;
        for (java.util.Iterator it = keys.iterator(); it.hasNext(); ) {
            result[i++] = (TreeItemNode) nodes.get(it.next());
        }
        return result;
    }

    /** What is ticked, by node key. */
    public class Selection {
        private final HashSet selected = new HashSet();

        public boolean isSelected(String key) {
            return selected.contains(key);
        }

        /** True when a node under the one of this key is ticked. */
        public boolean hasSelectedChildren(String key) {
            TreeItemNode node = (TreeItemNode) nodes.get(key);
            if (node == null) {
                return false;
            }
            for (Enumeration e = node.breadthFirstEnumeration(); e.hasMoreElements(); ) {
                TreeItemNode child = (TreeItemNode) e.nextElement();
                if (child != node && selected.contains(child.getKey())) {
                    return true;
                }
            }
            return false;
        }

        /** A fixed node keeps its state; no node of a restore tree is fixed. */
        public boolean isFixed(String key) {
            return false;
        }

        public void setSelected(String key, boolean flag) {
            if (flag) {
                selected.add(key);
            } else {
                selected.remove(key);
            }
        }

        void clear() {
            selected.clear();
        }
    }

    /** A check box: ticked when the node is selected, its label bold when something under it is. */
    private static class CheckRenderer extends JCheckBox implements TreeCellRenderer {
        CheckRenderer() {
            setOpaque(false);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            setFont(Fonts.defaultFont);
            if (!(value instanceof TreeItemNode)) {
                setText(String.valueOf(value));
                setSelected(false);
                return this;
            }
            TreeItemNode node = (TreeItemNode) value;
            int state = node.getStateIndex();
            setSelected(state >= 2);
            setEnabled(node.isSelectable());
            if (state % 2 == 1) {
                setFont(Fonts.defaultFont.deriveFont(java.awt.Font.BOLD));
            }
            String status = node.getStatus();
            setText("".equals(status) ? node.toString() : node.toString() + " (" + status + ")");
            return this;
        }
    }
}
