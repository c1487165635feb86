/*
 * Swing action labelled with the given text; when fired it asks the TreeSelectionPanel to select
 * the node matching the item currently chosen in its selectMenu.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectAction extends AbstractAction
{

	SelectAction(TreeSelectionPanel treeselectionpanel, String s)
	{
		super(s);
		owner = treeselectionpanel;
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		owner.selectNode(owner.selectMenu.getSelectedItem());
	}

	private final TreeSelectionPanel owner;
}
