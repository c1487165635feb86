package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Lists a node's children the first time it is expanded. A failed listing is shown and leaves the
 * node empty, to be listed again on the next expansion.
 */
public class MailboxTreeExpansionListener implements TreeExpansionListener {
    private final MailboxTreePanel panel;

    public MailboxTreeExpansionListener(MailboxTreePanel panel) {
        this.panel = panel;
    }

    public void treeExpanded(TreeExpansionEvent event) {
        Object last = event.getPath().getLastPathComponent();
        if (!(last instanceof MailTreeNode) || ((MailTreeNode) last).isPopulated()) {
            return;
        }
        MailTreeNode node = (MailTreeNode) last;
        panel.showBusy();
        try {
            node.populate();
            int[] indices = new int[node.getChildCount()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
            if (indices.length > 0) {
                ((DefaultTreeModel) panel.treeTable.getTree().getModel()).nodesWereInserted(node, indices);
            }
        } catch (Exception e) {
            DialogUtil.showError(panel.getTopLevelAncestor(), e.getMessage());
        } finally {
            panel.showReady();
        }
    }

    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
