/*
 * Tracks a restore for a RestorePanel by handling restore events. Status, start, stop and save-to
 * events become timestamped rows in the panel's logTable and, when a StatusDisplay is set, are
 * shown there too; size events only update byte counters. doStartRestore resets the start time and
 * launches a ProgressRefresher thread over this tracker. refreshStatus turns the counters into
 * speed, remaining-time and progress text for the panel's labels and save bar. The static
 * accessors give other classes access to endTime and the owner.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Calendar;

class RestoreProgressTracker extends RestoreEventAdapter
{

	public RestoreProgressTracker(RestorePanel restorepanel, StatusDisplay statusdisplay)
	{
		owner = restorepanel;
		lastError = "";
		startTime = System.currentTimeMillis();
		endTime = 0L;
		totalSize = 0L;
		bytesRestored = 0L;
		totalSaved = 0L;
		prevTotalSaved = 0L;
		bytesSaved = 0L;
		speed = 0L;
		currentFile = "";
		saveTo = "";
		listener = null;
		listener = statusdisplay;
	}

	/**
	 * Builds local time as year-month-day hour:minute:second, with each part after the year padded
	 * to two digits, so 9 seconds is written 09.
	 */
	private final String formatTimestamp()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthIndex = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0, so a month index of 2 becomes 3 and is written 03.
		int month = monthIndex + 1;
		return (new StringBuffer()).append(Integer.toString(year)).append("-").append(month >= 10 ? "" : "0").append(Integer.toString(month)).append("-").append(day < 10 ? "0" : "").append(Integer.toString(day)).append(" ").append(hour >= 10 ? "" : "0").append(Integer.toString(hour)).append(":").append(minute >= 10 ? "" : "0").append(Integer.toString(minute)).append(":").append(second >= 10 ? "" : "0").append(Integer.toString(second)).toString();
	}

	public final void doFileDownloaded(BackupEvent backupevent)
	{
		String s = formatTimestamp();
		// Uses the total captured by the last doSetSaveTo, not the current totalSaved, so the
		// message gives the size the file had when saving began.
		String s1 = SizeFormatter.formatSize(prevTotalSaved, 1);
		Object aobj[] = { saveTo, s1 };
		String s2 = MessageFormat.format(owner.fileDownloadedFormat, aobj);
		owner.logTable.addEntry(s, s2);
		if(listener != null)
			listener.showStatus(s2);
	}

	public final void doSetCurrentFilename(BackupEvent backupevent)
	{
		if(backupevent == null)
			return;
		currentFile = backupevent.getValue().toString();
		// Both separators are stripped in turn, so C:\dir\sub/file.txt becomes file.txt.
		int i = currentFile.lastIndexOf("\\");
		if(i != -1)
			currentFile = currentFile.substring(i + 1);
		int j = currentFile.lastIndexOf("/");
		if(j != -1)
			currentFile = currentFile.substring(j + 1);
	}

	public final void doShowStatus(BackupEvent backupevent)
	{
		if(backupevent == null)
			return;
		String s = formatTimestamp();
		String s1 = backupevent.getValue().toString();
		owner.logTable.addEntry(s, s1);
		if(listener != null)
			listener.showStatus(s1);
	}

	public final void doStartRestore(BackupEvent backupevent)
	{
		startTime = System.currentTimeMillis();
		ProgressRefresher refresher = new ProgressRefresher(this, null);
		(new Thread(refresher)).start();
		String s = formatTimestamp();
		owner.logTable.addEntry(s, owner.restoreStartedMessage);
		if(listener != null)
			listener.showStatus(owner.restoreStartedMessage);
	}

	public final void doStopRestore(BackupEvent backupevent)
	{
		doShowStatus(backupevent);
		// The status row is logged first; lastError then takes the event's own toString, not its
		// value, and endTime is set even for a null event.
		if(backupevent != null)
			lastError = backupevent.toString();
		endTime = System.currentTimeMillis();
	}

	public final void doSetTotalSize(BackupEvent backupevent)
	{
		if(backupevent == null)
			return;
		// Like the three setters below, this expects the event value to be a Long; any other type
		// throws ClassCastException.
		totalSize = ((Long)backupevent.getValue()).longValue();
	}

	public final void setBytesRestored(BackupEvent backupevent)
	{
		if(backupevent == null)
			return;
		bytesRestored = ((Long)backupevent.getValue()).longValue();
	}

	public final void setTotalSaved(BackupEvent backupevent)
	{
		if(backupevent == null)
		{
			return;
		} else
		{
			totalSaved = ((Long)backupevent.getValue()).longValue();
			return;
		}
	}

	public final void setBytesSaved(BackupEvent backupevent)
	{
		if(backupevent == null)
		{
			return;
		} else
		{
			bytesSaved = ((Long)backupevent.getValue()).longValue();
			return;
		}
	}

	public final void doSetSaveTo(BackupEvent backupevent)
	{
		if(backupevent == null)
		{
			return;
		} else
		{
			saveTo = backupevent.getValue().toString();
			// Snapshots the running total so doFileDownloaded can report the size at the moment
			// this save began.
			prevTotalSaved = totalSaved;
			String s = formatTimestamp();
			String s1 = SizeFormatter.formatSize(totalSaved, 1);
			Object aobj[] = { saveTo, s1 };
			String s2 = MessageFormat.format(owner.savingFileFormat, aobj);
			owner.logTable.addEntry(s, s2);
			if(listener != null)
				listener.showStatus(s2);
			return;
		}
	}

	public final void refreshStatus()
	{
		long l = System.currentTimeMillis() - startTime;
		// Speed is bytes restored per second since start: 5,000,000 bytes over 2,500 ms gives
		// 2,000,000. With no time elapsed the previous speed is kept.
		if(l > 0L)
			speed = (bytesRestored * 1000L) / l;
		// The current-file text is left as it is until a file name has arrived.
		if(!"".equals(currentFile))
		{
			String s = "";
			RemoteFileInfo remotefileinfo = BrandResources.getContext().getRemoteFileInfo();
			// The location is left empty when the brand context has no remote file info.
			if(remotefileinfo != null)
				s = remotefileinfo.getLocation();
			Object aobj[] = { currentFile, s };
			String s1 = MessageFormat.format(owner.currentFileFormat, aobj);
			owner.setCurrentFileText(s1);
		}
		owner.restoreProgressLabel.setText(buildRestoreText());
		owner.saveProgressLabel.setText(buildSaveText());
		owner.saveToLabel.setText(saveTo);
		Object aobj1[] = { SizeFormatter.formatSize(speed, 1) };
		String s2 = MessageFormat.format(owner.speedFormat, aobj1);
		owner.speedLabel.setText(s2);
		updateSaveBar();
	}

	private final void updateSaveBar()
	{
		float f = 0.0F;
		// Gives a whole percent, truncated: 750 of 1,000 bytes saved gives 0.75 and then 75. With
		// totalSaved at zero the bar shows 0.
		if(totalSaved > 0L)
			f = (float)bytesSaved / (float)totalSaved;
		int i = (int)(f * 100F);
		owner.saveProgressBar.setValue(i);
	}

	private final String buildRestoreText()
	{
		String s = SizeFormatter.formatSize(totalSize, 2);
		String s1 = SizeFormatter.formatSize(bytesRestored, 2);
		long l = totalSize - bytesRestored;
		long l1 = 0L;
		// Remaining seconds is bytes left divided by speed: 5,000,000 left at 2,000,000 per second
		// gives 2. Before any speed is known it stays 0.
		if(speed > 0L)
			l1 = l / speed;
		int ai[] = DateUtil.splitDuration(l1);
		StringBuffer stringbuffer = new StringBuffer(50);
		// The first three entries of the split duration are labelled with hoursText, minutesText
		// and secondsText, and zero parts are left out, so 0, 1, 5 becomes 1 minutes 5 seconds.
		if(ai.length > 2)
		{
			if(ai[0] > 0)
				stringbuffer.append(ai[0]).append(" ").append(owner.hoursText).append(" ");
			if(ai[1] > 0)
				stringbuffer.append(ai[1]).append(" ").append(owner.minutesText).append(" ");
			if(ai[2] > 0)
				stringbuffer.append(ai[2]).append(" ").append(owner.secondsText);
		}
		String s2 = stringbuffer.toString();
		// When every part is zero, the text falls back to 0 followed by secondsText.
		if("".equals(s2))
			s2 = (new StringBuffer()).append("0 ").append(owner.secondsText).toString();
		Object aobj[] = { s2, s, s1 };
		return MessageFormat.format(owner.restoreProgressFormat, aobj);
	}

	private final String buildSaveText()
	{
		String s = SizeFormatter.formatSize(totalSaved, 2);
		String s1 = SizeFormatter.formatSize(bytesSaved, 2);
		// The save estimate divides by the restore speed, since no separate save speed is
		// measured.
		long l = totalSaved - bytesSaved;
		long l1 = 0L;
		if(speed > 0L)
			l1 = l / speed;
		int ai[] = DateUtil.splitDuration(l1);
		StringBuffer stringbuffer = new StringBuffer(50);
		if(ai.length > 2)
		{
			if(ai[0] > 0)
				stringbuffer.append(ai[0]).append(" ").append(owner.hoursText).append(" ");
			if(ai[1] > 0)
				stringbuffer.append(ai[1]).append(" ").append(owner.minutesText).append(" ");
			if(ai[2] > 0)
				stringbuffer.append(ai[2]).append(" ").append(owner.secondsText);
		}
		String s2 = stringbuffer.toString();
		if("".equals(s2))
			s2 = (new StringBuffer()).append("0 ").append(owner.secondsText).toString();
		Object aobj[] = { s2, s, s1 };
		return MessageFormat.format(owner.saveProgressFormat, aobj);
	}

	/**
	 * Returns the value it stores, so the caller can assign and use it in one expression.
	 */
	static final long setEndTimeOf(RestoreProgressTracker restoreprogresstracker, long l)
	{
		restoreprogresstracker.endTime = l;
		return l;
	}

	static final long getEndTimeOf(RestoreProgressTracker restoreprogresstracker)
	{
		return restoreprogresstracker.endTime;
	}

	static final RestorePanel getOwnerOf(RestoreProgressTracker restoreprogresstracker)
	{
		return restoreprogresstracker.owner;
	}

	String lastError;
	private long startTime;
	private long endTime;
	private long totalSize;
	private long bytesRestored;
	private long totalSaved;
	private long prevTotalSaved;
	private long bytesSaved;
	private long speed;
	private String currentFile;
	private String saveTo;
	StatusDisplay listener;
	private final RestorePanel owner;
}
