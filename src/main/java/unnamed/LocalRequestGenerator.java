/*
 * Runs on its own thread and turns each entry of a BackupFileList into requests written through a
 * BackupFileNamer under destPath. The constructor registers a RequestEventListener on the set's
 * event, and run removes it and closes the sender in finally, so each instance serves one run.
 * runBackup enables privileges, empties destPath/files and calls backupFiles, which sends each
 * entry by kind: directory, in-file delta, Exchange mail, MAPI message or plain file. The volatile
 * stopped flag, set through assignStopped, is polled between entries; stopStatus holds a message
 * key that can be read after the run.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;

public class LocalRequestGenerator implements Runnable
{
  private RunEventListener listener;
  private Comparator fileOrder;
  private ObcRes res;
  private BackupSet backupSet;
  private String jobName;
  private String destPath;
  private BackupFileList fileList;
  private BackupSetEvent event;
  private BackupFileNamer requestSender;
  /**
   * Volatile so a stop written from another thread through assignStopped is seen by the running
   * loop without locking.
   */
  private volatile boolean stopped = false;
  private MAPIExMessageBackupManager mapiManager;
  /**
   * Message key for how the run stopped; starts as success and is changed through setStopStatus or
   * assignStopStatus.
   */
  private String stopStatus = "BS_STOP_SUCCESS";
  /**
   * Counts MAPI session restarts over the whole run; it is only ever incremented here, so once it
   * reaches 3 any later MAPI failure is rethrown.
   */
  private int restartCount = 0;

  public LocalRequestGenerator(BackupFileList paramBackupFileList, BackupSet paramBackupSet, String jobName, String destPath, BackupSetEvent paramBackupSetEvent)
  {
    this.listener = new RequestEventListener(this);
    this.fileOrder = new FileOrderComparator(this);
    this.res = AppContext.getResources();
    this.backupSet = paramBackupSet;
    this.jobName = jobName;
    this.fileList = paramBackupFileList;
    this.event = paramBackupSetEvent;
    this.destPath = destPath;
    this.requestSender = new BackupFileNamer(destPath, paramBackupSet.getId());
    // Pairs with the removal in run's finally block.
    this.event.addListener(this.listener);
  }

  /**
   * Same as the first constructor, plus MAPI mode on the sender and the manager that
   * backupMapiMessage needs; the first constructor leaves mapiManager null.
   */
  public LocalRequestGenerator(BackupFileList paramBackupFileList, BackupSet paramBackupSet, String jobName, String destPath, BackupSetEvent paramBackupSetEvent, MAPIExMessageBackupManager paramMAPIExMessageBackupManager)
  {
    this.listener = new RequestEventListener(this);
    this.fileOrder = new FileOrderComparator(this);
    this.res = AppContext.getResources();
    this.backupSet = paramBackupSet;
    this.jobName = jobName;
    this.fileList = paramBackupFileList;
    this.event = paramBackupSetEvent;
    this.destPath = destPath;
    this.requestSender = new BackupFileNamer(destPath, paramBackupSet.getId());
    this.requestSender.setMapiEnabled(true);
    this.event.addListener(this.listener);
    this.mapiManager = paramMAPIExMessageBackupManager;
  }

  public final String getStopStatus()
  {
    return this.stopStatus;
  }

  public final void run()
  {
    try
    {
      runBackup();
    }
    catch (InterruptedException localInterruptedException)
    {
      // Only InterruptedException reaches this handler, since runBackup catches every other
      // exception from backupFiles.
      String message = new StringBuffer().append("[RequestGenerator.run]: Fatal Exception '").append(localInterruptedException.getMessage()).append("'").toString();
      this.event.fireLogErrorEvent(message);
    }
    finally
    {
      // Runs after normal completion and after any exception.
      this.event.removeListener(this.listener);
      this.requestSender.close();
    }
  }

  private final void runBackup()
    throws InterruptedException
  {
    enablePrivileges();
    // The files subfolder is emptied before any entry is sent.
    FileUtil.cleanDirectory(new File(this.destPath, "files"));
    try
    {
      backupFiles();
    }
    catch (Exception localException)
    {
      String message = new StringBuffer().append("[BackupToLocal.execute]: Fatal Exception = '").append(localException.getMessage()).append("'").toString();
      this.event.fireLogErrorEvent(message);
    }
  }

  /**
   * Entries are numbered k of fileCount, starting at 1. k advances exactly once per entry, whether it is a
   * directory, a sent file or a failed one. A failure in one file is logged and the loop goes on.
   * stopped is checked before each entry, so an entry already under way is finished first.
   */
  private final void backupFiles()
  {
    if (this.stopped)
    {
      return;
    }
    File destDir = new File(this.destPath);
    if (!destDir.exists())
    {
      destDir.mkdirs();
    }
    int fileCount = this.fileList.getFileCount();
    // fileCount is the total shown in every progress message, beside the running number k.
    this.event.fireLogInfoEvent(this.res.getMessage("BS_LOCAL_TOTAL_FILES", Integer.toString(fileCount)));
    int k = 1;
    Iterator iterator = this.fileList.fileIterator();
    while ((iterator.hasNext()) && (!this.stopped))
    {
      BackupFileEntry entry = (BackupFileEntry)iterator.next();
      if (entry.isDirectory())
      {
        sendDirectoryEntry(entry);
        String message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(fileCount), entry.getPath());
        // For MAPI sets the message shows a display path built from the stored path instead of the
        // raw one.
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(fileCount), MAPINodes.getDisplayPath(entry.getPath()));
        }
        this.event.fireLogInfoEvent(message);
        k++;
        continue;
      }
      String path = entry.getPath();
      boolean deltaEnabled = this.backupSet.isInFileDeltaEnabled();
      // Strictly greater: with a minimum of 1024, a 1024-byte entry is sent whole and a 1025-byte
      // one goes by delta if the entry allows it.
      boolean aboveMinSize = entry.getSize() > this.backupSet.getInFileDeltaMinSize();
      boolean deltaWanted = (deltaEnabled) && (aboveMinSize);
      try
      {
        if ((deltaWanted) && (entry.isDeltaAllowed()))
        {
          // The checksum file sits in the set's temp folder under a name derived from the path;
          // the delete below runs only when both sends complete.
          String tempFileName = FileUtil.getTempFileName(path);
          File checksumFile = this.backupSet.getTempFile(tempFileName);
          copyFileToLocal(entry, checksumFile);
          checksumFile.delete();
        }
        else
        {
          // Exact string match, so "Microsoft Exchange Mail" and "Microsoft Exchange Mail (MAPI)"
          // are separate types.
          if ("Microsoft Exchange Mail".equals(this.backupSet.getType()))
          {
            backupMailItem(entry);
          }
          else if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
          {
            backupMapiMessage(entry);
          }
          else
          {
            backupEntry(entry);
          }
        }
        String message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(fileCount), path);
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(fileCount), MAPINodes.getDisplayPath(path, entry.getSubject()));
        }
        this.event.fireLogInfoEvent(message);
        // After a stop arrives during the send, the processed file is kept.
        if (!this.stopped)
        {
          deleteProcessedFile(entry.getLocalPath(), k, fileCount);
        }
      }
      catch (Exception localException)
      {
        String message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(k), Integer.toString(fileCount), path, localException.getMessage());
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          message = this.res.getMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(k), Integer.toString(fileCount), MAPINodes.getDisplayPath(path, entry.getSubject()), localException.getMessage());
        }
        this.event.fireLogErrorEvent(message);
      }
      k++;
    }
  }

  private final void backupEntry(BackupFileEntry entry)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    // Only this plain-file path checks the stop flag again; the mail and MAPI paths send
    // regardless.
    if (this.stopped)
    {
      return;
    }
    String localPath = entry.getLocalPath();
    String path = entry.getPath();
    long size = entry.getSize();
    long lastModified = entry.getLastModified();
    // The stream is opened from the local path, while the index entry records the logical path.
    ContentStream content = this.backupSet.openFileStream(localPath, size);
    try
    {
      String lastModifiedText = Long.toString(lastModified);
      String defaultAttributes = this.backupSet.getFileSettings().getDefaultAttributes();
      String attributes = entry.getAttributes();
      String extendedAttributes = entry.getExtendedAttributes();
      // Plain file entry of type "F" in version "Current"; the two -1 values are where the delta
      // entry passes 0 and hashSize, and the mail fields stay empty.
      IndexEntry indexEntry = new IndexEntry("F", this.jobName, path, lastModifiedText, 0L, defaultAttributes, false, "400", 0L, size, "Current", -1, -1, this.jobName, "", "", "", "", "", "", attributes, extendedAttributes, size);
      this.requestSender.sendFile("Current", path, indexEntry, content, this.event, this.res);
    }
    finally
    {
      // Closed whether the send succeeds or throws.
      content.close();
    }
  }

  /**
   * Delta upload in two sends. First the delta stream for the source is sent as an "F" entry while
   * it also writes into checksumFile. Then checksumFile itself is sent as a "C" entry. hashSize is the digest
   * result for the source at the set's block size.
   */
  private final void copyFileToLocal(BackupFileEntry entry, File checksumFile)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    File sourceFile = entry.getFile();
    int blockSize = this.backupSet.getDeltaBlockSize();
    FixedLengthChecksum checksum = new FixedLengthChecksum(blockSize);
    // hashSize is derived from the length on disk, while the index entries use entry.getSize().
    int hashSize = checksum.getHashSize(sourceFile.length());
    File parentDir = checksumFile.getParentFile();
    if ((parentDir != null) && (!parentDir.exists()))
    {
      parentDir.mkdirs();
    }
    ContentStream deltaStream = null;
    try
    {
      String localPath = entry.getLocalPath();
      String path = entry.getPath();
      long size = entry.getSize();
      String lastModifiedText = Long.toString(entry.getLastModified());
      String attributes = entry.getAttributes();
      String extendedAttributes = entry.getExtendedAttributes();
      // The output stream must be closed before checksumFile is reopened below, so that length() and
      // the content include every byte written.
      DataOutputStream checksumOutput = new DataOutputStream(new FileOutputStream(checksumFile));
      try
      {
        // Reading this stream for the send also writes checksum data into checksumOutput.
        deltaStream = this.backupSet.openDeltaStream(localPath, size, checksumOutput, hashSize);
        String defaultAttributes = this.backupSet.getFileSettings().getDefaultAttributes();
        IndexEntry deltaEntry = new IndexEntry("F", this.jobName, path, lastModifiedText, 0L, defaultAttributes, false, "400", 0L, size, "Current", 0, hashSize, this.jobName, "", "", "", "", "", "", attributes, extendedAttributes, size);
        this.requestSender.sendFile("Current", path, deltaEntry, deltaStream, this.event, this.res);
      }
      finally
      {
        checksumOutput.close();
      }
      // The declared size here is the source size, while the entry below uses the written length
      // checksumLength.
      ContentStream checksumStream = new FixedSizeReadSource(checksumFile.getAbsolutePath(), size);
      try
      {
        long checksumLength = checksumFile.length();
        String checksumLastModified = Long.toString(checksumFile.lastModified());
        // The "C" entry uses the fixed attribute value "8193" instead of the set's default
        // attributes, and its attribute and mail fields are empty.
        IndexEntry checksumEntry = new IndexEntry("C", this.jobName, path, checksumLastModified, 0L, "8193", false, "400", 0L, checksumLength, "Current", -1, -1, this.jobName, "", "", "", "", "", "", "", "", checksumLength);
        this.requestSender.sendFile("Current", path, checksumEntry, checksumStream, this.event, this.res);
      }
      finally
      {
        checksumStream.close();
      }
    }
    finally
    {
      // The delta stream is closed last, after the checksum file has been sent.
      if (deltaStream != null)
      {
        deltaStream.close();
      }
    }
  }

  /**
   * True for seven set types matched by exact string; the type tested is that of this.backupSet.
   */
  protected final boolean isDatabaseBackup(BackupSet paramBackupSet)
  {
    if ("Oracle Database Server".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("Lotus Domino".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("Lotus Notes".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("Microsoft Exchange Server".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("Microsoft SQL Server".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("MySQL".equals(this.backupSet.getType()))
    {
      return true;
    }
    if ("System State".equals(this.backupSet.getType()))
    {
      return true;
    }
    return false;
  }

  protected final void deleteProcessedFile(String localPath, int fileNumber, int fileCount)
  {
    // The local file is removed only when the set asks for deletion after backup and its type is
    // one of the database types; other types keep their files.
    if ((this.backupSet.isDeleteAfterBackup()) && (isDatabaseBackup(this.backupSet)))
    {
      String message = this.res.getMessage("BS_DELETED_FILE_PROCESS_WITH_COUNT", localPath, Integer.toString(fileNumber), Integer.toString(fileCount));
      this.event.fireLogInfoEvent(message);
      new File(localPath).delete();
    }
  }

  private final void backupMailItem(BackupFileEntry entry)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    String localPath = entry.getLocalPath();
    String path = entry.getPath();
    long size = entry.getSize();
    long lastModified = entry.getLastModified();
    // Mail entries carry entry id, sender, recipients, subject and times in the index entry,
    // unlike plain files.
    ContentStream content = this.backupSet.openMailStream(localPath, size);
    try
    {
      String lastModifiedText = Long.toString(lastModified);
      String defaultAttributes = this.backupSet.getFileSettings().getDefaultAttributes();
      String entryId = entry.getEntryId();
      String sender = entry.getSender();
      String recipients = entry.getRecipients();
      String subject = entry.getSubject();
      String sentTime = entry.getSentTime();
      String receivedTime = entry.getReceivedTime();
      String extendedAttributes = entry.getExtendedAttributes();
      IndexEntry indexEntry = new IndexEntry("F", this.jobName, path, lastModifiedText, 0L, defaultAttributes, false, "400", 0L, size, "Current", -1, -1, this.jobName, entryId, sender, recipients, subject, sentTime, receivedTime, "", extendedAttributes, size);
      this.requestSender.sendFile("Current", path, indexEntry, content, this.event, this.res);
    }
    finally
    {
      content.close();
    }
  }

  private final void backupMapiMessage(BackupFileEntry entry)
    throws NoSuchPaddingException, MSExMessageExpt, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    String localPath = entry.getLocalPath();
    String path = entry.getPath();
    long size = entry.getSize();
    long lastModified = entry.getLastModified();
    ContentStream content = null;
    FileInputStream input = null;
    File messageFile = null;
    try
    {
      String lastModifiedText = Long.toString(lastModified);
      String defaultAttributes = this.backupSet.getFileSettings().getDefaultAttributes();
      String entryId = entry.getEntryId();
      String sender = entry.getSender();
      String recipients = entry.getRecipients();
      String subject = entry.getSubject();
      String sentTime = entry.getSentTime();
      String receivedTime = entry.getReceivedTime();
      String extendedAttributes = entry.getExtendedAttributes();
      IndexEntry indexEntry = new IndexEntry("F", this.jobName, path, lastModifiedText, 0L, defaultAttributes, false, "400", 0L, size, "Current", -1, -1, this.jobName, entryId, sender, recipients, subject, sentTime, receivedTime, "", extendedAttributes, size);
      // Same tempDir/id folder layout as the scan root built in FileTreeBuilder.
      File tempDir = new File(new StringBuffer().append(this.backupSet.getTempDir()).append(File.separator).append(this.backupSet.getId()).toString());
      if (!tempDir.exists())
      {
        tempDir.mkdirs();
      }
      // The message is saved to a file named after the current time in milliseconds, sent, then
      // deleted in finally.
      String messagePath = this.mapiManager.saveToMessage(MAPINodes.getParentPath(localPath), entryId, tempDir.getAbsolutePath(), Long.toString(System.currentTimeMillis()));
      messageFile = new File(messagePath);
      input = new FileInputStream(messageFile);
      content = this.backupSet.openStream(input, messageFile.length());
      this.requestSender.sendFile("Current", path, indexEntry, content, this.event, this.res);
    }
    catch (MSExMessageExpt localMSExMessageExpt)
    {
      // retry with a fresh MAPI session, at most three times per run
      if (this.restartCount < 3)
      {
        Log.debug("Request Generator", "Restart MAPI Session");
        this.mapiManager.refreshSession();
        this.restartCount += 1;
        // The retry recurses with the same entry; this call's finally still closes its own stream
        // and deletes its own saved file.
        backupMapiMessage(entry);
      }
      else
      {
        throw localMSExMessageExpt;
      }
    }
    finally
    {
      if (input != null)
      {
        input.close();
      }
      if (content != null)
      {
        content.close();
      }
      // Removes the saved message whether the send succeeded or failed.
      if ((messageFile != null) && (messageFile.exists()))
      {
        messageFile.delete();
      }
    }
  }

  /**
   * Sends a "T" entry with empty default attributes. Errors are logged and swallowed, so
   * backupFiles still reports the directory as processed.
   */
  private final void sendDirectoryEntry(BackupFileEntry entry)
  {
    String path = entry.getPath();
    long size = entry.getSize();
    long lastModified = entry.getLastModified();
    try
    {
      String lastModifiedText = Long.toString(lastModified);
      String entryId = entry.getEntryId();
      String sender = entry.getSender();
      String recipients = entry.getRecipients();
      String subject = entry.getSubject();
      String sentTime = entry.getSentTime();
      String receivedTime = entry.getReceivedTime();
      String attributes = entry.getAttributes();
      String extendedAttributes = entry.getExtendedAttributes();
      IndexEntry indexEntry = new IndexEntry("T", this.jobName, path, lastModifiedText, 0L, "", false, "400", 0L, size, "Current", -1, -1, this.jobName, entryId, sender, recipients, subject, sentTime, receivedTime, attributes, extendedAttributes, size);
      this.requestSender.sendDirectory("Current", path, indexEntry, this.event, this.res);
    }
    catch (Exception localException)
    {
      this.event.fireLogErrorEvent(localException.getMessage());
    }
  }

  public final void setStopStatus(String stopStatus)
  {
    this.stopStatus = stopStatus;
  }

  protected final void enablePrivileges()
  {
    if (BuildFlags.isWindows)
    {
      // Only on Windows builds is the restore privilege enabled.
      new WindowsUtil().enableRestorePrivilege();
    }
  }

  /**
   * Static setter for callers in the package; returns the value assigned.
   */
  static final String assignStopStatus(LocalRequestGenerator generator, String stopStatus)
  {
    generator.stopStatus = stopStatus;
    return stopStatus;
  }

  /**
   * Static setter for callers in the package; the loop in backupFiles stops before its next entry.
   */
  static final boolean assignStopped(LocalRequestGenerator generator, boolean stopped)
  {
    generator.stopped = stopped;
    return stopped;
  }
}
