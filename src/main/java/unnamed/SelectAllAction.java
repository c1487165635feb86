package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Selects the folder the folder menu was opened on, with all that lies under it. */
class SelectAllAction extends AbstractAction {
    private final TreeSelectionPanel owner;

    SelectAllAction(TreeSelectionPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.selectNode(owner.selectAllMenu.getSelectedItem());
        owner.tree.repaint();
    }
}
