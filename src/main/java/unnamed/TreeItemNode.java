/*
 * Tree node with an icon, a label and selectable and visible flags. When its user object is a
 * DeltaEntry it also records whether the entry is deleted, setting status to Deleted if so, and it
 * builds a key from that entry. The key is looked up in the owning table's selection to give a
 * check-state index and to decide whether the node may be moved.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeItemNode extends DefaultMutableTreeNode
{

	public TreeItemNode(SelectionTreeTable table)
	{
		owner = table;
		icon = null;
		label = "";
		selectable = false;
		visible = true;
		deleted = false;
		status = "";
	}

	public TreeItemNode(SelectionTreeTable table, Object obj, Icon icon1, String s, boolean flag, boolean flag1)
	{
		super(obj);
		owner = table;
		icon = null;
		label = "";
		selectable = false;
		visible = true;
		deleted = false;
		status = "";
		icon = icon1;
		label = s;
		selectable = flag;
		visible = flag1;
		// Only DeltaEntry objects can mark a node deleted; any other user object leaves deleted
		// false and status empty.
		if(obj != null && (obj instanceof DeltaEntry))
		{
			deleted = ((DeltaEntry)obj).isDeleted();
			if(deleted)
				status = "Deleted";
		}
	}

	/**
	 * Packs two flags into 0 to 3, the first worth 2 and the second 1: selected with selected
	 * children is 3, selected alone 2, children alone 1, neither 0.
	 */
	protected final int combineFlags(boolean flag, boolean flag1)
	{
		int i;
		if(flag)
		{
			if(flag1)
				i = 3;
			else
				i = 2;
		}
		else
		if(flag1)
			i = 1;
		else
			i = 0;
		return i;
	}

	protected final int stateIndexOf(String s)
	{
		// A node without a key, meaning any node not holding a DeltaEntry, always reports state 0.
		if(s == null || "".equals(s))
			return 0;
		else
			return combineFlags(owner.selection.isSelected(s), owner.selection.hasSelectedChildren(s));
	}

	public final Icon getIcon()
	{
		return icon;
	}

	public final String getKey()
	{
		if(userObject != null && (userObject instanceof DeltaEntry))
		{
			DeltaEntry deltaentry = (DeltaEntry)userObject;
			// The key joins root, path, name and version with no separator, so two versions of the
			// same file get different keys.
			return (new StringBuffer()).append(deltaentry.getRoot()).append(deltaentry.getPath()).append(deltaentry.getName()).append(deltaentry.getVersion()).toString();
		} else
		{
			return "";
		}
	}

	public final int getStateIndex()
	{
		return stateIndexOf(getKey());
	}

	public final String getStatus()
	{
		return status;
	}

	public final boolean isSelectable()
	{
		return selectable;
	}

	public final boolean isHidden()
	{
		return false;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	/**
	 * Nodes without a key can never move; keyed nodes can move unless the selection marks their
	 * key as fixed.
	 */
	public final boolean isMovable()
	{
		String s = getKey();
		if(s == null || "".equals(s))
			return false;
		else
			return !owner.selection.isFixed(s);
	}

	public final String toString()
	{
		return label;
	}

	protected Icon icon;
	protected String label;
	protected boolean selectable;
	protected boolean visible;
	protected boolean deleted;
	protected String status;
	private final SelectionTreeTable owner;
}
