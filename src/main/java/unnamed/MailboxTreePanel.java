/*
 * Swing panel that shows the mail servers reported by MAPIExMessageBackupManager as an expandable
 * tree table. rebuildTree gets the manager, builds a root holding each server node, installs a
 * MailboxTreeTableModel and MailboxCellRenderer bound to this panel, then expands the first
 * server. The mouse and expansion listeners attached in the constructor are also given this panel.
 * getIconFor maps folder and item type strings to the icons loaded once at class load. showBusy
 * and showReady disable the tree under a wait cursor and then restore it.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MailboxTreePanel extends TreeSelectionPanel
{

    /**
     * treeTable must exist before addMouseHandler and rebuildTree, which both dereference it.
     */
    public MailboxTreePanel(BackupSet backupset)
    {
        super(backupset);
        rootNode = null;
        manager = null;
        // The scroll pane's viewport is painted white so the area the table does not fill matches
        // the rows.
        scrollPane.getViewport().setBackground(Color.white);
        treeTable = new TreeTable();
        addMouseHandler();
        treeTable.getTree().addTreeExpansionListener(new MailboxTreeExpansionListener(this));
        rebuildTree();
    }

    protected final void rebuildTree()
    {
        try
        {
            // The manager is fetched again on each rebuild; if that fails, the error is shown and
            // the table keeps whatever model it had before.
            manager = MAPIExMessageBackupManager.getInstance();
        }
        catch(Exception exception)
        {
            DialogUtil.showError(getTopLevelAncestor(), exception.getMessage());
            return;
        }
        rootNode = createRootNode();
        // Each rebuild installs a fresh model and renderer, so any nodes expanded earlier are not
        // carried over.
        treeTable.setTreeTableModel(new MailboxTreeTableModel(this, rootNode));
        treeTable.setTreeCellRenderer(new MailboxCellRenderer(this));
        // Mode 2 is JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS: dragging a column edge resizes only the
        // columns to its right.
        treeTable.setAutoResizeMode(2);
        // Minimum widths are set for columns 0 to 3, so the model must expose at least four
        // columns or getColumn throws.
        treeTable.getColumnModel().getColumn(0).setMinWidth(200);
        treeTable.getColumnModel().getColumn(1).setMinWidth(125);
        treeTable.getColumnModel().getColumn(2).setMinWidth(125);
        treeTable.getColumnModel().getColumn(3).setMinWidth(125);
        setContent(treeTable);
        // Only the first server is opened; the others stay collapsed until the user expands them.
        expandFirstChild(rootNode);
        // The preferred width of the name column is set after the table is placed and expanded,
        // leaving it at 200 pixels.
        treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
    }

    /**
     * Only top-level nodes of type SERVER_TYPE become children, and each is populated right away.
     * Any failure while listing is shown and ends it, keeping the servers added so far; with no
     * manager the root is empty.
     */
    protected final MailTreeNode createRootNode()
    {
        MapiTreeNode roottreenode = new MapiTreeNode(this);
        if(manager == null)
            return roottreenode;
        try
        {
            Vector vector = manager.list("");
            for(int i = 0; i < vector.size(); i++)
            {
                MAPINodes.MAPINode mapinode = (MAPINodes.MAPINode)vector.elementAt(i);
                if("SERVER_TYPE".equals(mapinode.getType()))
                {
                    String s = mapinode.getPath();
                    MapiTreeNode servertreenode = new MapiTreeNode(this, mapinode, SERVER_ICON, s, (byte)1, true, false, false);
                    servertreenode.populate();
                    roottreenode.add(servertreenode);
                }
            }

        }
        catch(Exception exception)
        {
            DialogUtil.showError(getTopLevelAncestor(), exception.getMessage());
            return roottreenode;
        }
        return roottreenode;
    }

    protected final void refreshNode(TreeNode treenode)
    {
        // A null node changes nothing; otherwise the whole table is told its data changed, not
        // just the row for this node.
        if(treenode == null)
            return;
        TableModel tablemodel = treeTable.getModel();
        // The change event is sent only when the table's model is a TreeTableModelAdapter; with
        // any other model nothing is refreshed.
        if(tablemodel instanceof TreeTableModelAdapter)
            ((TreeTableModelAdapter)tablemodel).fireTableDataChanged();
        return;
    }

    /**
     * The flag picks between folder types (true) and item types (false); s is the type string, and
     * s1 is a name used only for IPM.Document items. A null or empty type gets the generic file
     * icon either way.
     */
    public static final Icon getIconFor(boolean flag, String s, String s1)
    {
        if(s == null || "".equals(s))
            return FileTypeIcons.defaultIcon;
        if(flag)
        {
            // Store and server types must match exactly, while folder classes below match by
            // prefix, so IPF.Appointment.Birthday still gets the calendar icon.
            if("SERVER_TYPE".equals(s))
                return SERVER_ICON;
            if("PRIVATE_STORE_TYPE".equals(s))
                return MAILBOX_STORE_ICON;
            if("PUBLIC_STORE_TYPE".equals(s))
                return PUBLIC_FOLDER_STORE_ICON;
            if("USER_TYPE".equals(s))
                return MAILBOX_ICON;
            if(s.startsWith("IPF.Appointment"))
                return CALENDAR_FOLDER_ICON;
            if(s.startsWith("IPF.Contact"))
                return CONTACTS_FOLDER_ICON;
            if(s.startsWith("IPF.DeletedItems"))
                return DELETED_ITEMS_ICON;
            if(s.startsWith("IPF.Drafts"))
                return DRAFTS_ICON;
            if(s.startsWith("IPF.Inbox"))
                return INBOX_ICON;
            if(s.startsWith("IPF.Journal"))
                return JOURNAL_FOLDER_ICON;
            if(s.startsWith("IPF.JunkEmail"))
                return JUNK_EMAIL_ICON;
            if(s.startsWith("IPF.Outbox"))
                return OUTBOX_ICON;
            if(s.startsWith("IPF.SentItems"))
                return SENT_ITEMS_ICON;
            if(s.startsWith("IPF.StickyNote"))
                return NOTES_FOLDER_ICON;
            // An unknown folder class gets the default mailbox node icon, while an unknown item
            // class further down gets the generic file icon.
            if(s.startsWith("IPF.Task"))
                return TASKS_FOLDER_ICON;
            else
                return DEFAULT_ICON;
        }
        if(s.startsWith("IPM.Activity"))
            return JOURNAL_ICON;
        if(s.startsWith("IPM.Appointment") || s.startsWith("IPM.Schedule.Meeting.Request"))
            return APPOINTMENT_ICON;
        if(s.startsWith("IPM.Contact"))
            return CONTACT_ICON;
        // Attached documents take their icon from the file name in s1, so an s1 of report.pdf gets
        // whatever icon FileTypeIcons gives that name.
        if(s.startsWith("IPM.Document"))
        {
            if(s1 == null || "".equals(s1))
                return FileTypeIcons.defaultIcon;
            else
                return FileTypeIcons.iconForName(s1);
        }
        if(s.startsWith("IPM.Note"))
            return EMAIL_ICON;
        if(s.startsWith("IPM.Post"))
            return POST_ICON;
        if(s.startsWith("IPM.StickyNote"))
            return NOTE_ICON;
        // IPM.TaskRequest is tested before IPM.Task because every task request class also starts
        // with IPM.Task; in the other order IPM.TaskRequest.Accept would get the plain task icon.
        if(s.startsWith("IPM.TaskRequest"))
            return TASK_REQUEST_ICON;
        if(s.startsWith("IPM.Task"))
            return TASK_ICON;
        else
            return FileTypeIcons.defaultIcon;
    }

    /**
     * Left empty on purpose here: the only tree listener, for expansion, is added in the
     * constructor.
     */
    protected final void addTreeListeners()
    {
    }

    protected final void addMouseHandler()
    {
        treeTable.addMouseListener(new MailboxMouseListener(this));
    }

    /**
     * Expands just the first child of the given root; a null or childless root is ignored.
     */
    protected final void expandFirstChild(MailTreeNode mailtreeroot)
    {
        if(mailtreeroot == null || mailtreeroot.getChildCount() <= 0)
        {
            return;
        } else
        {
            MailTreeNode mailtreenode = (MailTreeNode)mailtreeroot.getFirstChild();
            TreePath treepath = new TreePath(mailtreenode.getPath());
            treeTable.getTree().expandPath(treepath);
            return;
        }
    }

    /**
     * Disables the tree and shows a wait cursor; showReady undoes both in the opposite order. If
     * the table has no tree yet, both return without changing anything.
     */
    protected final void showBusy()
    {
        if(treeTable.getTree() == null)
        {
            return;
        } else
        {
            treeTable.getTree().setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            return;
        }
    }

    protected final void showReady()
    {
        if(treeTable.getTree() == null)
        {
            return;
        } else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            treeTable.getTree().setEnabled(true);
            return;
        }
    }

    /**
     * The root from the last rebuild, or null until the first rebuild that gets past the manager
     * lookup.
     */
    protected MailTreeNode rootNode;
    /**
     * Null until rebuildTree obtains it; createRootNode returns an empty root while it is null.
     */
    protected MAPIExMessageBackupManager manager;
    /**
     * Every image icon is loaded from the classpath once, when the class is first used.
     */
    protected static final Icon DEFAULT_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_default.gif"));
    protected static final Icon SERVER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_Server.gif"));
    protected static final Icon MAILBOX_STORE_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_MailboxStore.gif"));
    protected static final Icon PUBLIC_FOLDER_STORE_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_PublicFolderStore.gif"));
    protected static final Icon MAILBOX_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_Mailbox.gif"));
    protected static final Icon CALENDAR_FOLDER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fCalendar.gif"));
    protected static final Icon CONTACTS_FOLDER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fContacts.gif"));
    protected static final Icon DELETED_ITEMS_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fDeletedItems.gif"));
    protected static final Icon DRAFTS_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fDrafts.gif"));
    protected static final Icon INBOX_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fInbox.gif"));
    protected static final Icon JOURNAL_FOLDER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fJournal.gif"));
    protected static final Icon JUNK_EMAIL_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fJunkE-mail.gif"));
    protected static final Icon NOTES_FOLDER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fNotes.gif"));
    protected static final Icon OUTBOX_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fOutbox.gif"));
    protected static final Icon SENT_ITEMS_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fSentItems.gif"));
    protected static final Icon TASKS_FOLDER_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_fTasks.gif"));
    protected static final Icon APPOINTMENT_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mAppointment.gif"));
    protected static final Icon CONTACT_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mContact.gif"));
    /**
     * The email icon is taken from FileTypeIcons for a name ending in .eml instead of from an
     * image file.
     */
    protected static final Icon EMAIL_ICON = FileTypeIcons.iconForName("email.eml");
    protected static final Icon JOURNAL_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mJournal.gif"));
    protected static final Icon NOTE_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mNote.gif"));
    protected static final Icon POST_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mPost.gif"));
    protected static final Icon TASK_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mTask.gif"));
    protected static final Icon TASK_REQUEST_ICON = new ImageIcon(MailboxTreePanel.class.getResource("/image/node_exm_mTaskRequest.gif"));
    protected static final Icon GENERIC_ICON;
    protected static final Locale locale;
    protected TreeTable treeTable;

    /**
     * GENERIC_ICON and locale are assigned in this static block after the icon fields above.
     */
    static 
    {
        GENERIC_ICON = FileTypeIcons.defaultIcon;
        locale = Locale.ENGLISH;
    }
}
