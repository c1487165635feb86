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

/**
 * Runnable that walks a BackupFileList and sends each entry through a BackupFileNamer to a local
 * destination, reporting progress on the BackupSetEvent. The listener is attached in the
 * constructor and detached only when run() ends.
 */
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
  private volatile boolean stopped = false;
  private MAPIExMessageBackupManager mapiManager;
  private String stopStatus = "BS_STOP_SUCCESS";
  private int restartCount = 0;

  public LocalRequestGenerator(BackupFileList paramBackupFileList, BackupSet paramBackupSet, String paramString1, String paramString2, BackupSetEvent paramBackupSetEvent)
  {
    this.listener = new RequestEventListener(this);
    this.fileOrder = new FileOrderComparator(this);
    this.res = AppContext.getResources();
    this.backupSet = paramBackupSet;
    this.jobName = paramString1;
    this.fileList = paramBackupFileList;
    this.event = paramBackupSetEvent;
    this.destPath = paramString2;
    this.requestSender = new BackupFileNamer(paramString2, paramBackupSet.getId());
    this.event.addListener(this.listener);
  }

  /**
   * Same as the first constructor, but it also turns on MAPI mode in the namer and keeps the
   * manager. backupMapiMessage calls mapiManager, so MAPI backup sets must be built with this
   * constructor; the other one leaves the field null.
   */
  public LocalRequestGenerator(BackupFileList paramBackupFileList, BackupSet paramBackupSet, String paramString1, String paramString2, BackupSetEvent paramBackupSetEvent, MAPIExMessageBackupManager paramMAPIExMessageBackupManager)
  {
    this.listener = new RequestEventListener(this);
    this.fileOrder = new FileOrderComparator(this);
    this.res = AppContext.getResources();
    this.backupSet = paramBackupSet;
    this.jobName = paramString1;
    this.fileList = paramBackupFileList;
    this.event = paramBackupSetEvent;
    this.destPath = paramString2;
    this.requestSender = new BackupFileNamer(paramString2, paramBackupSet.getId());
    this.requestSender.setMapiEnabled(true);
    this.event.addListener(this.listener);
    this.mapiManager = paramMAPIExMessageBackupManager;
  }

  public final String getStopStatus()
  {
    return this.stopStatus;
  }

  /**
   * Only InterruptedException reaches this catch, because runBackup logs every other exception
   * from backupFiles itself. The finally detaches the listener and closes the namer on every path
   * out of the try.
   */
  public final void run()
  {
    try
    {
      runBackup();
    }
    catch (InterruptedException localInterruptedException)
    {
      String str = new StringBuffer().append("[RequestGenerator.run]: Fatal Exception '").append(localInterruptedException.getMessage()).append("'").toString();
      this.event.fireLogErrorEvent(str);
    }
    finally
    {
      this.event.removeListener(this.listener);
      this.requestSender.close();
    }
  }

  /**
   * Privileges are enabled and the "files" folder under the destination is emptied before any
   * entry is sent, so each run writes into a freshly emptied folder.
   */
  private final void runBackup()
    throws InterruptedException
  {
    enablePrivileges();
    FileUtil.cleanDirectory(new File(this.destPath, "files"));
    try
    {
      backupFiles();
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("[BackupToLocal.execute]: Fatal Exception = '").append(localException.getMessage()).append("'").toString();
      this.event.fireLogErrorEvent(str);
    }
  }

  /**
   * Entries are numbered k of j, starting at 1. k advances exactly once per entry, whether it is a
   * directory, a sent file or a failed one. A failure in one file is logged and the loop goes on.
   * stopped is checked before each entry, so an entry already under way is finished first.
   */
  private final void backupFiles()
  {
    if (this.stopped)
    {
      return;
    }
    File localFile1 = new File(this.destPath);
    if (!localFile1.exists())
    {
      localFile1.mkdirs();
    }
    int j = this.fileList.getFileCount();
    this.event.fireLogInfoEvent(this.res.getMessage("BS_LOCAL_TOTAL_FILES", Integer.toString(j)));
    int k = 1;
    Iterator localIterator = this.fileList.fileIterator();
    while ((localIterator.hasNext()) && (!this.stopped))
    {
      BackupFileEntry localBackupFileEntry = (BackupFileEntry)localIterator.next();
      // Directories are sent as entries without content. MAPI sets log a display path instead of
      // the raw one.
      if (localBackupFileEntry.isDirectory())
      {
        sendDirectoryEntry(localBackupFileEntry);
        String str1 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(j), localBackupFileEntry.getPath());
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          str1 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(j), MAPINodes.getDisplayPath(localBackupFileEntry.getPath()));
        }
        this.event.fireLogInfoEvent(str1);
        k++;
        continue;
      }
      String str2 = localBackupFileEntry.getPath();
      boolean bool = this.backupSet.isInFileDeltaEnabled();
      // The delta path needs three things: delta enabled on the set, a size strictly above the
      // minimum, and the entry allowing delta. For example, with a minimum of 1024, a 1024-byte
      // file is sent in full and a 1025-byte file goes delta.
      int l = localBackupFileEntry.getSize() > this.backupSet.getInFileDeltaMinSize() ? 1 : 0;
      int i1 = (bool) && (l != 0) ? 1 : 0;
      try
      {
        if ((i1 != 0) && (localBackupFileEntry.isDeltaAllowed()))
        {
          // The delta file only lives for this entry; it is deleted once copyFileToLocal has sent
          // it.
          String str3 = FileUtil.getTempFileName(str2);
          File localFile3 = this.backupSet.getTempFile(str3);
          copyFileToLocal(localBackupFileEntry, localFile3);
          localFile3.delete();
        }
        else
        {
          if ("Microsoft Exchange Mail".equals(this.backupSet.getType()))
          {
            backupMailItem(localBackupFileEntry);
          }
          else if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
          {
            backupMapiMessage(localBackupFileEntry);
          }
          else
          {
            backupEntry(localBackupFileEntry);
          }
        }
        String str4 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(j), str2);
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          str4 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(k), Integer.toString(j), MAPINodes.getDisplayPath(str2, localBackupFileEntry.getSubject()));
        }
        this.event.fireLogInfoEvent(str4);
        // After a stop request the local source is kept, even if this entry was sent.
        if (!this.stopped)
        {
          deleteProcessedFile(localBackupFileEntry.getLocalPath(), k, j);
        }
      }
      catch (Exception localException)
      {
        String str5 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(k), Integer.toString(j), str2, localException.getMessage());
        if ("Microsoft Exchange Mail (MAPI)".equals(this.backupSet.getType()))
        {
          str5 = this.res.getMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(k), Integer.toString(j), MAPINodes.getDisplayPath(str2, localBackupFileEntry.getSubject()), localException.getMessage());
        }
        this.event.fireLogErrorEvent(str5);
      }
      k++;
    }
  }

  /**
   * Sends one file in full. The content stream is closed even when sendFile throws.
   */
  private final void backupEntry(BackupFileEntry paramBackupFileEntry)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    if (this.stopped)
    {
      return;
    }
    String str1 = "F";
    int i = 0;
    String str2 = paramBackupFileEntry.getLocalPath();
    String str3 = paramBackupFileEntry.getPath();
    long l1 = paramBackupFileEntry.getSize();
    long l2 = paramBackupFileEntry.getLastModified();
    ContentStream localContentStream = this.backupSet.openFileStream(str2, l1);
    try
    {
      String str4 = Long.toString(l2);
      String str5 = this.backupSet.getFileSettings().getDefaultAttributes();
      String str6 = "Current";
      int j = -1;
      int k = -1;
      String str7 = this.jobName;
      String str8 = "";
      String str9 = "";
      String str10 = "";
      String str11 = "";
      String str12 = "";
      String str13 = "";
      String str14 = paramBackupFileEntry.getAttributes();
      String str15 = paramBackupFileEntry.getExtendedAttributes();
      IndexEntry localBackupFileEntry2 = new IndexEntry(str1, this.jobName, str3, str4, 0L, str5, false, "400", 0L, l1, str6, j, k, str7, str8, str9, str10, str11, str12, str13, str14, str15, l1);
      this.requestSender.sendFile("Current", str3, localBackupFileEntry2, localContentStream, this.event, this.res);
    }
    finally
    {
      localContentStream.close();
    }
  }

  /**
   * Delta upload in two sends. First the delta stream for the source is sent as an "F" entry while
   * it also writes into paramFile. Then paramFile itself is sent as a "C" entry. k is the digest
   * result for the source at the set's block size.
   */
  private final void copyFileToLocal(BackupFileEntry paramBackupFileEntry, File paramFile)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    String str1 = "F";
    int i = 0;
    File localFile = paramBackupFileEntry.getFile();
    int j = this.backupSet.getDeltaBlockSize();
    FixedLengthChecksum localFileDigester = new FixedLengthChecksum(j);
    int k = localFileDigester.getHashSize(localFile.length());
    File localFile1 = paramFile.getParentFile();
    if ((localFile1 != null) && (!localFile1.exists()))
    {
      localFile1.mkdirs();
    }
    ContentStream localContentStream1 = null;
    try
    {
      String str2 = paramBackupFileEntry.getLocalPath();
      String str3 = paramBackupFileEntry.getPath();
      long l = paramBackupFileEntry.getSize();
      String str4 = Long.toString(paramBackupFileEntry.getLastModified());
      String str5 = "Current";
      String str6 = this.jobName;
      String str7 = "";
      String str8 = "";
      String str9 = "";
      String str10 = "";
      String str11 = "";
      String str12 = "";
      String str13 = paramBackupFileEntry.getAttributes();
      String str14 = paramBackupFileEntry.getExtendedAttributes();
      // The output stream must be closed before paramFile is reopened below, so that length() and
      // the content include every byte written.
      DataOutputStream localDataOutputStream = new DataOutputStream(new FileOutputStream(paramFile));
      try
      {
        localContentStream1 = this.backupSet.openDeltaStream(str2, l, localDataOutputStream, k);
        String str15 = this.backupSet.getFileSettings().getDefaultAttributes();
        IndexEntry localBackupFileEntry21 = new IndexEntry(str1, this.jobName, str3, str4, 0L, str15, false, "400", 0L, l, str5, i, k, str6, str7, str8, str9, str10, str11, str12, str13, str14, l);
        this.requestSender.sendFile("Current", str3, localBackupFileEntry21, localContentStream1, this.event, this.res);
      }
      finally
      {
        localDataOutputStream.close();
      }
      // The declared size here is the source size l, while the entry below uses the written length
      // l1.
      ContentStream localContentStream2 = new FixedSizeReadSource(paramFile.getAbsolutePath(), l);
      try
      {
        long l1 = paramFile.length();
        int i1 = -1;
        int i2 = -1;
        String str16 = "8193";
        String str17 = this.jobName;
        String str18 = Long.toString(paramFile.lastModified());
        IndexEntry localBackupFileEntry22 = new IndexEntry("C", this.jobName, str3, str18, 0L, str16, false, "400", 0L, l1, str5, i1, i2, str17, "", "", "", "", "", "", "", "", l1);
        this.requestSender.sendFile("Current", str3, localBackupFileEntry22, localContentStream2, this.event, this.res);
      }
      finally
      {
        localContentStream2.close();
      }
    }
    finally
    {
      if (localContentStream1 != null)
      {
        localContentStream1.close();
      }
    }
  }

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

  /**
   * The local source is deleted only when delete-after-backup is on and the set is one of the
   * types listed in isDatabaseBackup. The result of File.delete is ignored, so a delete that fails
   * is not reported.
   */
  protected final void deleteProcessedFile(String paramString, int paramInt1, int paramInt2)
  {
    if ((this.backupSet.isDeleteAfterBackup()) && (isDatabaseBackup(this.backupSet)))
    {
      String str = this.res.getMessage("BS_DELETED_FILE_PROCESS_WITH_COUNT", paramString, Integer.toString(paramInt1), Integer.toString(paramInt2));
      this.event.fireLogInfoEvent(str);
      new File(paramString).delete();
    }
  }

  /**
   * Like backupEntry, but it opens a mail stream and fills the entry id, sender, recipients,
   * subject and times into the entry record.
   */
  private final void backupMailItem(BackupFileEntry paramBackupFileEntry)
    throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    String str1 = "F";
    int i = 0;
    String str2 = paramBackupFileEntry.getLocalPath();
    String str3 = paramBackupFileEntry.getPath();
    long l1 = paramBackupFileEntry.getSize();
    long l2 = paramBackupFileEntry.getLastModified();
    ContentStream localContentStream = this.backupSet.openMailStream(str2, l1);
    try
    {
      String str4 = Long.toString(l2);
      String str5 = this.backupSet.getFileSettings().getDefaultAttributes();
      String str6 = "Current";
      int j = -1;
      int k = -1;
      String str7 = this.jobName;
      String str8 = paramBackupFileEntry.getEntryId();
      String str9 = paramBackupFileEntry.getSender();
      String str10 = paramBackupFileEntry.getRecipients();
      String str11 = paramBackupFileEntry.getSubject();
      String str12 = paramBackupFileEntry.getSentTime();
      String str13 = paramBackupFileEntry.getReceivedTime();
      String str14 = "";
      String str15 = paramBackupFileEntry.getExtendedAttributes();
      IndexEntry localBackupFileEntry2 = new IndexEntry(str1, this.jobName, str3, str4, 0L, str5, false, "400", 0L, l1, str6, j, k, str7, str8, str9, str10, str11, str12, str13, str14, str15, l1);
      this.requestSender.sendFile("Current", str3, localBackupFileEntry2, localContentStream, this.event, this.res);
    }
    finally
    {
      localContentStream.close();
    }
  }

  /**
   * Exports the message through the MAPI manager into <temp dir>/<set id>, sends the exported
   * file, and deletes it afterwards. The current time in milliseconds is passed to saveToMessage
   * with each export.
   */
  private final void backupMapiMessage(BackupFileEntry paramBackupFileEntry)
    throws NoSuchPaddingException, MSExMessageExpt, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BackupException
  {
    String str1 = "F";
    int i = 0;
    String str2 = paramBackupFileEntry.getLocalPath();
    String str3 = paramBackupFileEntry.getPath();
    long l1 = paramBackupFileEntry.getSize();
    long l2 = paramBackupFileEntry.getLastModified();
    ContentStream localContentStream = null;
    FileInputStream localFileInputStream = null;
    File localFile1 = null;
    try
    {
      String str4 = Long.toString(l2);
      String str5 = this.backupSet.getFileSettings().getDefaultAttributes();
      String str6 = "Current";
      int j = -1;
      int k = -1;
      String str7 = this.jobName;
      String str8 = paramBackupFileEntry.getEntryId();
      String str9 = paramBackupFileEntry.getSender();
      String str10 = paramBackupFileEntry.getRecipients();
      String str11 = paramBackupFileEntry.getSubject();
      String str12 = paramBackupFileEntry.getSentTime();
      String str13 = paramBackupFileEntry.getReceivedTime();
      String str14 = "";
      String str15 = paramBackupFileEntry.getExtendedAttributes();
      IndexEntry localBackupFileEntry2 = new IndexEntry(str1, this.jobName, str3, str4, 0L, str5, false, "400", 0L, l1, str6, j, k, str7, str8, str9, str10, str11, str12, str13, str14, str15, l1);
      File localFile2 = new File(new StringBuffer().append(this.backupSet.getTempDir()).append(File.separator).append(this.backupSet.getId()).toString());
      if (!localFile2.exists())
      {
        localFile2.mkdirs();
      }
      String str16 = this.mapiManager.saveToMessage(MAPINodes.getParentPath(str2), str8, localFile2.getAbsolutePath(), Long.toString(System.currentTimeMillis()));
      localFile1 = new File(str16);
      localFileInputStream = new FileInputStream(localFile1);
      localContentStream = this.backupSet.openStream(localFileInputStream, localFile1.length());
      this.requestSender.sendFile("Current", str3, localBackupFileEntry2, localContentStream, this.event, this.res);
    }
    catch (MSExMessageExpt localMSExMessageExpt)
    {
      // retry with a fresh MAPI session, at most three times per run
      if (this.restartCount < 3)
      {
        Log.debug("Request Generator", "Restart MAPI Session");
        this.mapiManager.refreshSession();
        this.restartCount += 1;
        // The retry rebuilds everything from the entry. Its own finally cleans up what it created,
        // and this frame's finally cleans up what the failed attempt created.
        backupMapiMessage(paramBackupFileEntry);
      }
      else
      {
        throw localMSExMessageExpt;
      }
    }
    finally
    {
      // Both streams are closed before the exported file is deleted, since an open handle can keep
      // a file from being deleted on Windows.
      if (localFileInputStream != null)
      {
        localFileInputStream.close();
      }
      if (localContentStream != null)
      {
        localContentStream.close();
      }
      if ((localFile1 != null) && (localFile1.exists()))
      {
        localFile1.delete();
      }
    }
  }

  /**
   * Directory entries carry no content. Errors are logged and swallowed, so the caller still logs
   * the directory and moves on.
   */
  private final void sendDirectoryEntry(BackupFileEntry paramBackupFileEntry)
  {
    String str1 = "T";
    int i = 0;
    String str2 = paramBackupFileEntry.getLocalPath();
    String str3 = paramBackupFileEntry.getPath();
    long l1 = paramBackupFileEntry.getSize();
    long l2 = paramBackupFileEntry.getLastModified();
    try
    {
      String str4 = Long.toString(l2);
      String str5 = "Current";
      int j = -1;
      int k = -1;
      String str6 = this.jobName;
      String str7 = paramBackupFileEntry.getEntryId();
      String str8 = paramBackupFileEntry.getSender();
      String str9 = paramBackupFileEntry.getRecipients();
      String str10 = paramBackupFileEntry.getSubject();
      String str11 = paramBackupFileEntry.getSentTime();
      String str12 = paramBackupFileEntry.getReceivedTime();
      String str13 = paramBackupFileEntry.getAttributes();
      String str14 = paramBackupFileEntry.getExtendedAttributes();
      IndexEntry localBackupFileEntry2 = new IndexEntry(str1, this.jobName, str3, str4, 0L, "", false, "400", 0L, l1, str5, j, k, str6, str7, str8, str9, str10, str11, str12, str13, str14, l1);
      this.requestSender.sendDirectory("Current", str3, localBackupFileEntry2, this.event, this.res);
    }
    catch (Exception localException)
    {
      this.event.fireLogErrorEvent(localException.getMessage());
    }
  }

  public final void setStopStatus(String paramString)
  {
    this.stopStatus = paramString;
  }

  /**
   * Has an effect only on Windows, where it enables the restore privilege before any file is read.
   */
  protected final void enablePrivileges()
  {
    if (BuildFlags.isWindows)
    {
      new WindowsUtil().enableRestorePrivilege();
    }
  }

  /**
   * Lets another class set the stop status; returns the stored value.
   */
  static final String assignStopStatus(LocalRequestGenerator paramLocalRequestGenerator, String paramString)
  {
    paramLocalRequestGenerator.stopStatus = paramString;
    return paramString;
  }

  /**
   * Sets the flag that the loop in backupFiles checks between entries; returns the stored value.
   */
  static final boolean assignStopped(LocalRequestGenerator paramLocalRequestGenerator, boolean paramBoolean)
  {
    paramLocalRequestGenerator.stopped = paramBoolean;
    return paramBoolean;
  }
}
