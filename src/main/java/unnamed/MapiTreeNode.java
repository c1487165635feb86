package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes;

import java.util.Vector;

import javax.swing.Icon;

/**
 * A server, store, mailbox, mail folder or message of MailboxTreePanel, listed through the panel's
 * MAPIExMessageBackupManager. The path is the node's MAPI path.
 */
public class MapiTreeNode extends MailTreeNode {
    private final MailboxTreePanel panel;
    private final boolean mail;

    /** The invisible root; its children are the servers. */
    public MapiTreeNode(MailboxTreePanel panel) {
        this(panel, null, null, "", (byte) 0, true, false, true);
    }

    public MapiTreeNode(MailboxTreePanel panel, MAPINodes.MAPINode node, Icon icon, String path, byte level,
            boolean allowsChildren, boolean mail, boolean populated) {
        super(node, icon, path, level, allowsChildren, populated);
        this.panel = panel;
        this.mail = mail;
    }

    public void populate() {
        if (populated || panel.manager == null) {
            return;
        }
        Vector children = panel.manager.list(filePath);
        for (int i = 0; i < children.size(); i++) {
            MAPINodes.MAPINode child = (MAPINodes.MAPINode) children.elementAt(i);
            Icon childIcon = MailboxTreePanel.getIconFor(child.isDir(), child.getType(), child.getDisplayName());
            add(new MapiTreeNode(panel, child, childIcon, child.getPath(), (byte) (level + 1), child.isDir(),
                    child instanceof MAPINodes.MAPIMailNode, false));
        }
        populated = true;
    }

    /** Messages show their sender, received date and size. */
    public String getColumnText(int col) {
        if (!mail) {
            return "";
        }
        MAPINodes.MAPIMailNode message = (MAPINodes.MAPIMailNode) getUserObject();
        switch (col) {
        case 1:
            return message.getFrom();
        case 2:
            return message.getReceivedDate();
        case 3:
            return SizeFormatter.formatSize(message.getSize(), 1);
        default:
            return "";
        }
    }
}
