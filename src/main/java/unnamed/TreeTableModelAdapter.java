package unnamed;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table side of a TreeTable: one row per row the tree shows now. Expanding, collapsing and
 * changes of the tree model change the rows.
 */
public class TreeTableModelAdapter extends AbstractTableModel {
    private final MailboxTreeTableModel model;
    private final JTree tree;

    public TreeTableModelAdapter(MailboxTreeTableModel model, JTree tree) {
        this.model = model;
        this.tree = tree;
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    /** The tree node shown in row. */
    public Object nodeForRow(int row) {
        return tree.getPathForRow(row).getLastPathComponent();
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int col) {
        return model.getColumnName(col);
    }

    public Object getValueAt(int row, int col) {
        return model.getValueAt(nodeForRow(row), col);
    }

    /** After the tree has seen the model change, since it is told after this listener. */
    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }
}
