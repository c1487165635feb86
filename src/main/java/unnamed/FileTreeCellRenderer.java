/*
 * The default renderer sets up the cell's text, colours and selection state first. This class then
 * replaces the icon and, for nodes the backup set selects, the text colour. Values that are not
 * MailTreeRoot keep the default look unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the nodes of a TreeSelectionPanel: the root, folders and files with their icons, and the
 * nodes the backup set selects in blue.
 */
class FileTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final Color selectedColor = new Color(0, 0, 192);

    private final TreeSelectionPanel owner;

    FileTreeCellRenderer(TreeSelectionPanel owner) {
        this.owner = owner;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // This call must come first, because it resets this cell's icon and foreground, which the
        // lines below then override.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (!(value instanceof MailTreeRoot)) return this;
        MailTreeRoot node = (MailTreeRoot) value;
        if (node.isRoot()) setIcon(TreeSelectionPanel.rootIcon);
        else if (!leaf) setIcon(expanded ? TreeSelectionPanel.openDirIcon : TreeSelectionPanel.closedDirIcon);
        else setIcon(FileTypeIcons.iconForName(node.toString()));
        String path = node.getFilePath();
        // This is skipped for a selected row, so the selection's own text colour is kept. Null or
        // empty paths are never passed to isSelected.
        if (!selected && owner.backupSet != null && path != null && path.length() > 0 && owner.backupSet.isSelected(path)) {
            setForeground(selectedColor);
        }
        return this;
    }
}
