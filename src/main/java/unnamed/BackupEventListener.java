/*
 * Callback contract for a backup run, each method taking a BackupEvent: info, warn, error and
 * debug notices; start and end notices around refreshing a file, replicating an unsynced file and
 * deleting a file; pre and post notices around replicating a file; and single notices for listing
 * a file, deleting a file and a redo-log file.
 */
package unnamed;

import java.util.EventListener;

public interface BackupEventListener extends EventListener
{

	public abstract void doInfo(BackupEvent backupevent);

	public abstract void doWarn(BackupEvent backupevent);

	public abstract void doError(BackupEvent backupevent);

	public abstract void doDebug(BackupEvent backupevent);

	public abstract void doStartRefreshFile(BackupEvent backupevent);

	public abstract void doEndRefreshFile(BackupEvent backupevent);

	public abstract void doStartReplicateFileUnsync(BackupEvent backupevent);

	public abstract void doEndReplicateFileUnsync(BackupEvent backupevent);

	public abstract void doStartDeleteFile(BackupEvent backupevent);

	public abstract void doEndDeleteFile(BackupEvent backupevent);

	public abstract void doPreReplicateFile(BackupEvent backupevent);

	public abstract void doPostReplicateFile(BackupEvent backupevent);

	public abstract void doListFile(BackupEvent backupevent);

	public abstract void doDeleteFile(BackupEvent backupevent);

	public abstract void doRedoLogFile(BackupEvent backupevent);
}
