package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Deselects the node the select menu was opened on, and what lies under it. */
class DeselectAction extends AbstractAction {
    private final TreeSelectionPanel owner;

    DeselectAction(TreeSelectionPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.deselectNode(owner.selectMenu.getSelectedItem());
        owner.tree.repaint();
    }
}
