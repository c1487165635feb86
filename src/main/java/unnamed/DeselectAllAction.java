package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Deselects the folder the folder menu was opened on, with all that lies under it. */
class DeselectAllAction extends AbstractAction {
    private final TreeSelectionPanel owner;

    DeselectAllAction(TreeSelectionPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.deselectNode(owner.selectAllMenu.getSelectedItem());
        owner.tree.repaint();
    }
}
