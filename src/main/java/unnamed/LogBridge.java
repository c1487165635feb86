package unnamed;

class LogBridge extends AbstractLogHandler
{
	private final JobRunner owner;
	
	LogBridge(JobRunner owner)
	{
		this.owner = owner;
	}
	
	public final void doLogInfo(BackupEvent evt)
	{
		JobRunner.getLogger(owner).info(evt.toString());
	}
	
	public final void doLogWarn(BackupEvent evt)
	{
		JobRunner.getLogger(owner).warn(evt.toString());
	}
	
	/**
	 * An error also sets the job's stop status to success-with-error. An exception payload is
	 * logged through getMessage, which may be null.
	 */
	public final void doLogError(BackupEvent evt)
	{
		Object o = evt.getPayload();
		String message;
		
		if (o instanceof Exception)
		{
			message = ((Exception)o).getMessage();
		}
		else
		{
			message = evt.toString();
		}
		
		JobRunner.getLogger(owner).error(message);
		JobRunner.setStopStatus(owner, "BS_STOP_SUCCESS_WITH_ERROR");
	}
	
	public final void onStopStatus(BackupEvent evt)
	{
		String status = evt.toString();
		
		// Compares against localized resource strings. Any text that matches neither is logged at
		// info level.
		if (JobRunner.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_ERROR").equals(status))
		{
			JobRunner.getLogger(owner).error(status);
		}
		else if (JobRunner.getResources(owner).getMessage("BS_STOP_SUCCESS_WITH_WARNING").equals(status))
		{
			JobRunner.getLogger(owner).warn(status);
		}
		else
		{
			JobRunner.getLogger(owner).info(status);
		}
	}
	
	public final void onFinishedA(BackupEvent evt)
	{
		JobRunner.setFinished(owner, true);
	}
	
	public final void onFinishedB(BackupEvent evt)
	{
		JobRunner.setFinished(owner, true);
	}
}
