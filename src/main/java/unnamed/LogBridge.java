/*
 * Forwards backup events to the owning job's logger through BackupJob's static helpers; errors
 * also set the job's stop status, and completion or interruption marks the job finished.
 */
package unnamed;

class LogBridge extends AbstractLogHandler
{
	private final BackupJob owner;
	
	LogBridge(BackupJob owner)
	{
		this.owner = owner;
	}
	
	public final void doLogInfo(BackupEvent evt)
	{
		BackupJob.getLogger(owner).info(evt.toString());
	}
	
	public final void doLogWarn(BackupEvent evt)
	{
		BackupJob.getLogger(owner).warn(evt.toString());
	}
	
	public final void doLogError(BackupEvent evt)
	{
		Object o = evt.getValue();
		String message;
		
		if (o instanceof Exception)
		{
			// The exception's message is logged, which can be null.
			message = ((Exception)o).getMessage();
		}
		else
		{
			message = evt.toString();
		}
		
		BackupJob.getLogger(owner).error(message);
		BackupJob.setStopStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
	}
	
	public final void onStopStatus(BackupEvent evt)
	{
		String status = evt.toString();
		
		// The status text is matched against the localized resource strings, so only exact matches
		// log as error or warning; anything else is logged as info.
		if (BackupJob.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(status))
		{
			BackupJob.getLogger(owner).error(status);
		}
		else if (BackupJob.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(status))
		{
			BackupJob.getLogger(owner).warn(status);
		}
		else
		{
			BackupJob.getLogger(owner).info(status);
		}
	}
	
	public final void onCompleted(BackupEvent evt)
	{
		BackupJob.setFinished(owner, true);
	}
	
	public final void onInterruptedByRunning(BackupEvent evt)
	{
		BackupJob.setFinished(owner, true);
	}
}
