package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Makes the folder the folder menu was opened on the set's only selection. */
class SelectOnlyAction extends AbstractAction {
    private final TreeSelectionPanel owner;

    SelectOnlyAction(TreeSelectionPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.selectOnlyNode(owner.selectAllMenu.getSelectedItem());
        owner.tree.repaint();
    }
}
