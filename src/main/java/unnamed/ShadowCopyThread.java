package unnamed;

import java.io.File;

/**
 * Runs only when a backup uses shadow copies: keeps the shadow copy marker,
 * ipc/ShadowCopy/running in the system folder, fresh while the backup's snapshots are in use, so
 * that other backups wait before they take theirs, and removes it when the backup ends.
 */
public class ShadowCopyThread extends IpcThread {

    public ShadowCopyThread(BackupSetCommand command, String name) {
        super(command, name);
    }

    protected File getMarker() {
        return new File(command.getContext().getSystemDir(), "ipc" + File.separator + "ShadowCopy" + File.separator
                + "running");
    }
}
