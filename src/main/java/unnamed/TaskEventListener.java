/*
 * Callback contract for task life-cycle events: error, start, finish, pause and resume, each
 * carrying a BackupEvent.
 */
package unnamed;

import java.util.EventListener;

public interface TaskEventListener extends EventListener
{

	public abstract void doError(BackupEvent backupevent);

	public abstract void doStart(BackupEvent backupevent);

	public abstract void doFinish(BackupEvent backupevent);

	public abstract void doPause(BackupEvent backupevent);

	public abstract void doResume(BackupEvent backupevent);
}
