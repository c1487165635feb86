/*
 * Marks its BackupTreeNode as stopped through BackupTreeNode.setStopped when a done, error,
 * warning or cancel event arrives, so a warning ends the node's run state just like completion
 * does; other handler callbacks keep AbstractLogHandler's behaviour.
 */
package unnamed;

public class ProcessStopAdapter extends AbstractLogHandler
{

	public ProcessStopAdapter(BackupTreeNode backuptreenode)
	{
		owner = backuptreenode;
	}

	public final void handleDone(BackupEvent backupevent)
	{
		BackupTreeNode.setStopped(owner, true);
	}

	public final void handleError(BackupEvent backupevent)
	{
		BackupTreeNode.setStopped(owner, true);
	}

	public final void handleWarning(BackupEvent backupevent)
	{
		BackupTreeNode.setStopped(owner, true);
	}

	public final void handleCancel(BackupEvent backupevent)
	{
		BackupTreeNode.setStopped(owner, true);
	}

	private final BackupTreeNode owner;
}
