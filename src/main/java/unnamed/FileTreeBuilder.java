package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Builds a tree of backup entries from the files under <temp dir>/<set id>. Each subdirectory
 * becomes a child FileTreeBuilder named by its path relative to that root.
 */
public class FileTreeBuilder extends BackupTreeNode
{
  private RunEventListener listener = new BuildStopListener(this);
  private static ObcRes res = AppContext.getResources();
  /**
   * stopped is static, so one setStopped call stops every builder in progress, and each buildTree
   * clears it for all of them.
   */
  private static boolean stopped = false;
  private RequestFileScanner fileScanner = new RequestFileScanner();
  private String rootPath;
  private AppContext context;

  public FileTreeBuilder(JobEntryList paramBackupJob2, AppContext paramAppContext)
  {
    this(paramBackupJob2, "", paramAppContext);
  }

  public FileTreeBuilder(JobEntryList paramBackupJob2, String paramString, AppContext paramAppContext)
  {
    super(paramBackupJob2, paramString);
    this.context = paramAppContext;
  }

  public final FileTreeBuilder buildTree(BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent, long paramLong)
    throws IOException
  {
    // Cleared first so that a stop left over from an earlier build does not end this one at once.
    stopped = false;
    paramBackupSetEvent.addListener(this.listener);
    try
    {
      // The result is a new "ROOT" node, not this object. This instance keeps rootPath, which the
      // relative-path cuts below depend on.
      FileTreeBuilder localFileTreeBuilder1 = new FileTreeBuilder(getTreeRoot(), "ROOT", this.context);
      File localFile = new File(new File(paramBackupSet.getTempDir()), paramBackupSet.getId());
      this.fileScanner.scan(localFile, paramLong, true);
      this.rootPath = localFile.getAbsolutePath();
      addPath(localFile, localFileTreeBuilder1, paramBackupSet, paramBackupSetEvent, paramLong);
      FileTreeBuilder localFileTreeBuilder2 = localFileTreeBuilder1;
      return localFileTreeBuilder2;
    }
    catch (Exception localException)
    {
      throw localException;
    }
    finally
    {
      paramBackupSetEvent.removeListener(this.listener);
    }
  }

  private final void addPath(File paramFile, BackupFileList paramBackupFileList, BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent, long paramLong)
    throws IOException
  {
    if (stopped)
    {
      return;
    }
    String str;
    if (!paramFile.exists())
    {
      str = res.getMessage("BS_FILE_DOES_NOT_EXIST", paramFile.getAbsolutePath());
      paramBackupSetEvent.fireLogWarnEvent(str);
      paramBackupSetEvent.fireLogServerWarnEvent(str);
    }
    else if (paramFile.isFile())
    {
      addFile(paramFile, paramBackupFileList, paramBackupSet, paramBackupSetEvent);
    }
    else if (paramFile.isDirectory())
    {
      if (!paramFile.canRead())
      {
        str = res.getMessage("BS_ACCESS_DENIED", paramFile.getAbsolutePath());
        paramBackupSetEvent.fireLogWarnEvent(str);
        paramBackupSetEvent.fireLogServerWarnEvent(str);
      }
      else
      {
        Iterator localIterator = this.fileScanner.listFiles(paramFile, paramLong).iterator();
        while (localIterator.hasNext())
        {
          FileEntry localFileEntry = (FileEntry)localIterator.next();
          File localFile = localFileEntry.getFile();
          if (localFile.isFile())
          {
            addPath(localFile, paramBackupFileList, paramBackupSet, paramBackupSetEvent, paramLong);
          }
          else if (localFile.isDirectory())
          {
            // Cuts rootPath plus one separator from the front. For example, root C:\tmp\7 and
            // directory C:\tmp\7\a\b give a\b before normalizing.
            String str2 = normalizePath(localFile.getAbsolutePath().substring(this.rootPath.length() + 1));
            FileTreeBuilder localFileTreeBuilder = new FileTreeBuilder(getTreeRoot(), str2, this.context);
            paramBackupFileList.addChild(localFileTreeBuilder);
            addPath(localFile, localFileTreeBuilder, paramBackupSet, paramBackupSetEvent, paramLong);
          }
        }
      }
    }
  }

  private final void addFile(File paramFile, BackupFileList paramBackupFileList, BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent)
    throws IOException
  {
    if (stopped)
    {
      return;
    }
    String str1 = paramFile.getAbsolutePath();
    String str2 = this.fileScanner.getRequest(str1).getPath();
    if ((!paramFile.exists()) || (!paramFile.isFile()))
    {
      paramBackupSetEvent.fireLogWarnEvent("File expected");
    }
    if (!paramFile.canRead())
    {
      paramBackupSetEvent.fireLogWarnEvent(this.res.getMessage("BS_ACCESS_DENIED", str2));
      paramBackupSetEvent.fireLogServerWarnEvent(this.res.getMessage("BS_ACCESS_DENIED", str2));
    }
    else if ((false == this.context.getConfig().isLotusNotesEnabled()) && (str2.toLowerCase().endsWith(".nsf")))
    {
      String str3 = normalizePath(str2.substring(this.rootPath.length() + 1));
      paramBackupSetEvent.fireLogWarnEvent(this.res.getMessage("BS_LOTUS_NOTES_NOT_ENABLED", str3));
      paramBackupSetEvent.fireLogServerWarnEvent(this.res.getMessage("BS_LOTUS_NOTES_NOT_ENABLED", str3));
    }
    else
    {
      String str3 = normalizePath(str2.substring(this.rootPath.length() + 1));
      paramBackupFileList.addEntry(new FileSource(paramFile, str3));
    }
  }

  static final boolean setStopped(boolean paramBoolean)
  {
    stopped = paramBoolean;
    return paramBoolean;
  }
}
