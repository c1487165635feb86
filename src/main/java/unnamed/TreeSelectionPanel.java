/*
 * Abstract Swing panel that shows a tree of MailTreeRoot nodes in a scroll pane and maps node
 * selection onto a BackupSet. Subclasses supply the root through createRootNode; rebuildTree, also
 * reached through reload, installs a fresh model and renderer, puts the tree in the viewport and
 * expands the first child. Two popup menus hold select/deselect and
 * select-all/select-only/deselect-all actions, and a mouse adapter is attached to the tree. The
 * select methods pass the node's file path to backupSet and repaint the node; showBusy and
 * showReady disable and re-enable the tree with a wait cursor.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeSelectionPanel extends JPanel
{

    public TreeSelectionPanel()
    {
        backupSet = null;
        // Copied once at construction; later changes to AppContext.readOnly are not seen by this
        // panel.
        readOnly = AppContext.readOnly;
        scrollPane = new JScrollPane();
        tree = new JTree();
        selectMenu = new ActionPopupMenu();
        selectAction = null;
        deselectAction = null;
        selectAllMenu = new ActionPopupMenu();
        selectAllAction = null;
        selectOnlyAction = null;
        deselectAllAction = null;
        setLayout(new BorderLayout(0, 5));
        setSize(430, 270);
        add("Center", scrollPane);
        // Client property read by the Metal look and feel; "Angled" draws connecting lines between
        // nodes.
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setFont(Fonts.defaultFont);
        tree.setRootVisible(true);
        tree.setRowHeight(17);
        tree.setShowsRootHandles(true);
        // Mode 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so at most one node is selected at a
        // time.
        tree.getSelectionModel().setSelectionMode(1);
        // Actions are built before the mouse listener is attached.
        createMenuActions();
        addTreeListeners();
    }

    public TreeSelectionPanel(BackupSet backupset)
    {
        this();
        // With the no-argument constructor backupSet stays null, and the select methods
        // dereference it, so it must be set before any node is selected.
        backupSet = backupset;
    }

    protected abstract MailTreeRoot createRootNode();

    protected final void createMenuActions()
    {
        selectAction = new SelectAction(this, (UIRes.messages.getMessage("MI_SELECT")));
        selectMenu.add(selectAction);
        deselectAction = new DeselectAction(this, (UIRes.messages.getMessage("MI_DESELECT")));
        selectMenu.add(deselectAction);
        selectAllAction = new SelectAllAction(this, (UIRes.messages.getMessage("MI_SELECTALL")));
        selectAllMenu.add(selectAllAction);
        selectOnlyAction = new SelectOnlyAction(this, (UIRes.messages.getMessage("MI_SELECTONLY")));
        selectAllMenu.add(selectOnlyAction);
        deselectAllAction = new DeselectAllAction(this, (UIRes.messages.getMessage("MI_DESELECTALL")));
        selectAllMenu.add(deselectAllAction);
    }

    protected void addTreeListeners()
    {
        tree.addMouseListener(new TreeMouseAdapter(this));
    }

    protected void selectNode(TreeNode treenode)
    {
        // Null or non-MailTreeRoot nodes are ignored without a message.
        if(treenode == null || !(treenode instanceof MailTreeRoot))
        {
            return;
        } else
        {
            backupSet.addSelection(((MailTreeRoot)treenode).getFilePath());
            refreshNode(treenode);
            return;
        }
    }

    protected void deselectNode(TreeNode treenode)
    {
        if(treenode == null || !(treenode instanceof MailTreeRoot))
        {
            return;
        } else
        {
            backupSet.removeSelection(((MailTreeRoot)treenode).getFilePath());
            refreshNode(treenode);
            return;
        }
    }

    protected void selectOnlyNode(TreeNode treenode)
    {
        if(treenode == null || !(treenode instanceof MailTreeRoot))
        {
            return;
        } else
        {
            backupSet.selectOnly(((MailTreeRoot)treenode).getFilePath());
            refreshNode(treenode);
            return;
        }
    }

    protected final void setContent(Component component)
    {
        // The viewport is cleared first so it holds only the new view.
        scrollPane.getViewport().removeAll();
        scrollPane.getViewport().add(component);
    }

    protected void expandFirstChild(MailTreeRoot mailtreeroot)
    {
        // Expands only the first child: a root with children A and B shows A opened and B closed;
        // a null root or one without children is left as is.
        if(mailtreeroot == null)
            return;
        if(mailtreeroot != null && mailtreeroot.getChildCount() > 0)
        {
            // Assumes the children are MailTreeRoot nodes; any other child type throws
            // ClassCastException.
            MailTreeRoot firstChild = (MailTreeRoot)mailtreeroot.getFirstChild();
            tree.expandPath(new TreePath(firstChild.getPath()));
        }
    }

    protected String getNoSelectionMessage()
    {
        return UIRes.messages.getMessage("M_ERR_SELECT");
    }

    protected void refreshNode(TreeNode treenode)
    {
        if(treenode == null)
            return;
        DefaultTreeModel defaulttreemodel = (DefaultTreeModel)tree.getModel();
        // Repaints only this node so its rendering reflects the new selection; its children are
        // not refreshed.
        defaulttreemodel.nodeChanged(treenode);
    }

    protected void rebuildTree()
    {
        MailTreeRoot mailtreeroot = createRootNode();
        // A new model each time, so expansion state from the previous tree is lost.
        tree.setModel(new DefaultTreeModel(mailtreeroot));
        tree.setCellRenderer(new FileTreeCellRenderer(this));
        setContent(tree);
        expandFirstChild(mailtreeroot);
    }

    public void reload()
    {
        rebuildTree();
    }

    protected void showBusy()
    {
        if(tree == null)
        {
            return;
        } else
        {
            // The tree is disabled before the wait cursor is shown; showReady undoes the steps in
            // reverse order.
            tree.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            return;
        }
    }

    protected void showReady()
    {
        if(tree == null)
        {
            return;
        } else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            tree.setEnabled(true);
            return;
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so it can be
     * called from the static icon initializers.
     */
    static Class classForName(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    protected BackupSet backupSet;
    protected boolean readOnly;
    JScrollPane scrollPane;
    JTree tree;
    ActionPopupMenu selectMenu;
    AbstractAction selectAction;
    AbstractAction deselectAction;
    ActionPopupMenu selectAllMenu;
    AbstractAction selectAllAction;
    AbstractAction selectOnlyAction;
    AbstractAction deselectAllAction;
    /**
     * Icons are loaded from the classpath when the class initializes; the first initializer
     * resolves the Class and caches it in ownClass.
     */
    protected static final Icon closedDirIcon = new ImageIcon((TreeSelectionPanel.ownClass == null ? (TreeSelectionPanel.ownClass = classForName("unnamed.TreeSelectionPanel")) : TreeSelectionPanel.ownClass).getResource("/image/fDirClosed.gif"));
    protected static final Icon openDirIcon = new ImageIcon((TreeSelectionPanel.ownClass == null ? (TreeSelectionPanel.ownClass = classForName("unnamed.TreeSelectionPanel")) : TreeSelectionPanel.ownClass).getResource("/image/fDirOpen.gif"));
    protected static final Icon rootIcon = new ImageIcon((TreeSelectionPanel.ownClass == null ? (TreeSelectionPanel.ownClass = classForName("unnamed.TreeSelectionPanel")) : TreeSelectionPanel.ownClass).getResource("/image/fRoot.gif"));
    /**
     * Has no initializer, so the Class stored by the first icon initializer is kept for the other
     * two.
     */
    static Class ownClass;

}
