package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obm.ui.UIRes;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The source tree of a File backup set: the file system, from its root (or, where there are
 * several, from the machine's drives), each folder read when it is first opened. A Lotus set's
 * tree starts from the data folder its notes.ini names.
 */
class FileSourcePanel extends TreeSelectionPanel {

    FileSourcePanel(BackupSet backupSet) {
        super(backupSet);
        rebuildTree();
    }

    protected MailTreeRoot createRootNode() {
        if (backupSet.getType().startsWith("Lotus")) {
            String notesIni = new File(backupSet.getNotesIniDir(), "notes.ini").getPath();
            try {
                return new PathNode(new File(NotesConstants.NAME.equals(backupSet.getType())
                    ? LotusManagers.getNotesDataDir(notesIni) : LotusManagers.getDominoDataDir(notesIni)));
            } catch (LotusExpt.InvalidNotesIni e) {
                return new MailTreeRoot(e.getMessage(), "");
            }
        }
        File[] roots = File.listRoots();
        if (roots != null && roots.length == 1) return new PathNode(roots[0]);
        MailTreeRoot root = new MailTreeRoot(UIRes.messages.getMessage("V_COMPUTER"), "");
        for (int i = 0; roots != null && i < roots.length; i++) root.add(new PathNode(roots[i]));
        return root;
    }

    /** A file or folder; a folder lists its content on the first question about its children. */
    static class PathNode extends MailTreeRoot {
        private boolean loaded = false;

        PathNode(File file) {
            super(file.getName().length() == 0 ? file.getPath() : file.getName(), file.getPath());
            setAllowsChildren(file.isDirectory());
        }

        public boolean isLeaf() {
            return !getAllowsChildren();
        }

        public int getChildCount() {
            if (!loaded) {
                loaded = true;
                if (getAllowsChildren()) load();
            }
            return super.getChildCount();
        }

        /** Folders first, then files, each by name. */
        private void load() {
            File[] files = new File(filePath).listFiles();
            if (files == null) return;
            Arrays.sort(files, new Comparator() {
                public int compare(Object a, Object b) {
                    File f1 = (File) a;
                    File f2 = (File) b;
                    if (f1.isDirectory() != f2.isDirectory()) return f1.isDirectory() ? -1 : 1;
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            for (int i = 0; i < files.length; i++) add(new PathNode(files[i]));
        }
    }
}
