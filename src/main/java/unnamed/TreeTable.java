package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose first column shows a tree: the tree draws each row's slice of itself in that
 * column, and the other columns show the node's column texts. A click left of a node's icon, or a
 * double click on it, expands or collapses it.
 */
public class TreeTable extends JTable {
    private final TreeRenderer tree = new TreeRenderer();

    public TreeTable() {
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setFont(Fonts.defaultFont);
        tree.setRowHeight(18);
        setFont(Fonts.defaultFont);
        setRowHeight(18);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                tree.setSelectionRow(getSelectedRow());
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                toggle(e);
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    /** Shows model: the tree gets it, the table an adapter over it. */
    public void setTreeTableModel(MailboxTreeTableModel model) {
        tree.setModel(model);
        setModel(new TreeTableModelAdapter(model, tree));
        getColumnModel().getColumn(0).setCellRenderer(tree);
    }

    public void setTreeCellRenderer(TreeCellRenderer renderer) {
        tree.setCellRenderer(renderer);
    }

    /** The tree path of the row at the point of e, or null. */
    public TreePath getPathAt(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        return row < 0 ? null : tree.getPathForRow(row);
    }

    /** The bounds of a node in this table. */
    public Rectangle getNodeBounds(TreePath path) {
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds != null) {
            bounds.x += getCellRect(0, convertColumnIndexToView(0), true).x;
        }
        return bounds;
    }

    private void toggle(MouseEvent e) {
        TreePath path = getPathAt(e);
        if (path == null || convertColumnIndexToModel(columnAtPoint(e.getPoint())) != 0 || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        Rectangle bounds = getNodeBounds(path);
        if (e.getClickCount() == 2 || (bounds != null && e.getX() < bounds.x)) {
            if (tree.isExpanded(path)) {
                tree.collapsePath(path);
            } else {
                tree.expandPath(path);
            }
        }
    }

    /** The tree as the renderer of the first column: it paints the slice of the table row. */
    private class TreeRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, TreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }
}
