package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a TreeSelectionPanel tree: what it shows, and the path that selecting it adds to the
 * backup set's selections.
 */
public class MailTreeRoot extends DefaultMutableTreeNode {
    protected String filePath;

    public MailTreeRoot(Object userObject, String filePath) {
        super(userObject);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
