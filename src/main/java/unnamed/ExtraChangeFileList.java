package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;

/**
 * The changes between a set's local copy and its files: what the local copy must add, update,
 * delete, move and set the permission of. Unlike the changes for the server, it keeps the
 * unchanged files (their copies may need zipping or unzipping), matches moved files by content
 * (a copy may be zipped), and compares permissions only when the copy keeps them.
 */
public class ExtraChangeFileList extends BackupSetChangeGenerator {
    private final boolean preservePermission;

    public ExtraChangeFileList(BackupSet set, BackupSetEvent event, boolean preservePermission) throws FileListException {
        super(set, event);
        this.preservePermission = preservePermission;
        setTrackUnchanged(true);
    }

    public String getNewFileListName() {
        return "ExtraNewFileList";
    }

    public String getUpdatedFileListName() {
        return "ExtraUpdatedFileList";
    }

    public String getDeletedFileListName() {
        return "ExtraDeletedFileList";
    }

    public String getMovedFileListName() {
        return "ExtraMovedFileList";
    }

    public String getUnchangedFileListName() {
        return "ExtraUnchangedFileList";
    }

    /**
     * @param pOldList the tree of the local copy
     * @param pNewList the set's local tree
     */
    public void generateChanges(BackupFileList pOldList, BackupFileList pNewList) throws IOException {
        backupSetEvent.addListener(listener);
        try {
            genNewFileList(pOldList, pNewList, preservePermission);
            genDeletedFileList(pOldList, pNewList);
            matchMovedFilesByContent();
        } finally {
            backupSetEvent.removeListener(listener);
        }
    }
}
