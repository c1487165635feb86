/*
 * Runs beside a BackupJob and watches it through two marker files. It writes UPLOAD to the running
 * marker, then wakes every 2000 ms through the job's monitor until the job finishes, a stop is
 * requested or the interrupt marker changes. On a change it reads that marker and fires an
 * interrupted event through the job's event support. Both markers are closed when the loop ends,
 * and an IOException from them is fired as a log-error event.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptMonitor extends Thread
{

	InterruptMonitor(BackupJob job)
	{
		owner = job;
	}

	private final void reportInterrupt()
	{
		File file;
		BufferedReader reader;
		String firstLine;
		try
		{
			file = BackupJob.getWorkFiles(owner).getInterruptMarker();
			reader = new BufferedReader(new FileReader(file));
			try
			{
				firstLine = reader.readLine();
				// A first line of exactly SCHEDULER means a scheduler interrupt; any other first
				// line, or null for an empty file, is passed on as a user interrupt.
				if ("SCHEDULER".equals(firstLine))
					BackupJob.getEventSupport(owner).fireInterruptedBySchedulerEvent(firstLine);
				else
					BackupJob.getEventSupport(owner).fireInterruptedByUserEvent(firstLine);
			}
			finally
			{
				reader.close();
			}
		}
		catch(IOException ioexception)
		{
			// If the marker cannot be read, the run is still reported as a user interrupt, with
			// empty text.
			BackupJob.getEventSupport(owner).fireInterruptedByUserEvent("");
		}
		return;
	}

	public final void run()
	{
		try
		{
			MarkerFile runningMarker = new MarkerFile(BackupJob.getWorkFiles(owner).getRunningMarker());
			MarkerFile interruptMarker = new MarkerFile(BackupJob.getWorkFiles(owner).getInterruptMarker());
			try
			{
				runningMarker.write("UPLOAD");
				// The counter starts at 1, so the marker is first rewritten and the collector
				// first run after 30 and 15 pauses, roughly 60 and 30 seconds.
				for(int i = 1; !BackupJob.isFinished(owner);)
				{
					BackupJob.getMonitor(owner).pause(2000L);
					if(BackupJob.isStopRequested(owner))
						break;
					if(interruptMarker.hasChanged())
					{
						reportInterrupt();
						break;
					}
					// Rewrite the running marker every 30 rounds
					if(i % 30 == 0)
						runningMarker.write("UPLOAD");
					if(i % 15 == 0)
						System.gc();
					i++;
				}

			}
			finally
			{
				runningMarker.close();
				interruptMarker.close();
			}
		}
		catch(IOException ioexception)
		{
			BackupJob.getEventSupport(owner).fireLogErrorEvent(ioexception);
		}
		return;
	}

	private final BackupJob owner;
}
