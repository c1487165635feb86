/*
 * Builds a tree of backup file lists from the folder tempDir/id of a backup set. buildTree
 * registers a stop listener on the set's event, scans that folder with the request scanner, then
 * recurses through addPath. Each subdirectory gets its own child node, and each readable file
 * becomes a FileSource entry in the list of the directory that holds it, with a path relative to
 * the scanned folder. Missing, unreadable or skipped paths are logged as warnings instead of
 * thrown. A static stopped flag, cleared at the start of each build and set through setStopped,
 * cuts the recursion short.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class FileTreeBuilder extends BackupTreeNode
{
  private RunEventListener listener = new BuildStopListener(this);
  private static ObcRes res = AppContext.getResources();
  /**
   * Static, so the flag is shared by every builder: a stop raised during one build halts any build
   * that is running.
   */
  private static boolean stopped = false;
  private RequestFileScanner fileScanner = new RequestFileScanner();
  /**
   * Set in buildTree before addPath runs. Relative paths drop rootPath.length() + 1 characters,
   * the extra one being the separator, e.g. root "/tmp/s1" and file "/tmp/s1/a/b.txt" give
   * "a/b.txt" before normalizePath.
   */
  private String rootPath;
  private AppContext context;

  public FileTreeBuilder(JobEntryList job, AppContext context)
  {
    this(job, "", context);
  }

  public FileTreeBuilder(JobEntryList job, String path, AppContext context)
  {
    super(job, path);
    this.context = context;
  }

  public final FileTreeBuilder buildTree(BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent, long timeLimit)
    throws IOException
  {
    // Cleared first so that a stop left over from an earlier build does not end this one at once.
    stopped = false;
    paramBackupSetEvent.addListener(this.listener);
    try
    {
      // The returned tree hangs off this new "ROOT" node, not off this builder.
      FileTreeBuilder rootNode = new FileTreeBuilder(getTreeRoot(), "ROOT", this.context);
      File rootFolder = new File(new File(paramBackupSet.getTempDir()), paramBackupSet.getId());
      // Runs before addPath, which asks the same scanner for directory listings and request paths.
      this.fileScanner.scan(rootFolder, timeLimit, true);
      this.rootPath = rootFolder.getAbsolutePath();
      addPath(rootFolder, rootNode, paramBackupSet, paramBackupSetEvent, timeLimit);
      return rootNode;
    }
    finally
    {
      // In finally so the listener leaves the event whether the build succeeds or throws.
      paramBackupSetEvent.removeListener(this.listener);
    }
  }

  private final void addPath(File paramFile, BackupFileList paramBackupFileList, BackupSet paramBackupSet, BackupSetEvent paramBackupSetEvent, long timeLimit)
    throws IOException
  {
    if (stopped)
    {
      return;
    }
    String message;
    if (!paramFile.exists())
    {
      message = res.getMessage("BS_FILE_DOES_NOT_EXIST", paramFile.getAbsolutePath());
      paramBackupSetEvent.fireLogWarnEvent(message);
      paramBackupSetEvent.fireLogServerWarnEvent(message);
    }
    else if (paramFile.isFile())
    {
      addFile(paramFile, paramBackupFileList, paramBackupSet, paramBackupSetEvent);
    }
    else if (paramFile.isDirectory())
    {
      if (!paramFile.canRead())
      {
        message = res.getMessage("BS_ACCESS_DENIED", paramFile.getAbsolutePath());
        paramBackupSetEvent.fireLogWarnEvent(message);
        paramBackupSetEvent.fireLogServerWarnEvent(message);
      }
      else
      {
        // Children come from the scanner's listing, bounded by timeLimit, rather than from the
        // file system directly.
        Iterator iterator = this.fileScanner.listFiles(paramFile, timeLimit).iterator();
        while (iterator.hasNext())
        {
          FileEntry childEntry = (FileEntry)iterator.next();
          File childFile = childEntry.getFile();
          // Files go into the current list; directories get a new node attached as a child and are
          // recursed into. A child that is neither is skipped without a message.
          if (childFile.isFile())
          {
            addPath(childFile, paramBackupFileList, paramBackupSet, paramBackupSetEvent, timeLimit);
          }
          else if (childFile.isDirectory())
          {
            String relativePath = normalizePath(childFile.getAbsolutePath().substring(this.rootPath.length() + 1));
            FileTreeBuilder childNode = new FileTreeBuilder(getTreeRoot(), relativePath, this.context);
            paramBackupFileList.addChild(childNode);
            addPath(childFile, childNode, paramBackupSet, paramBackupSetEvent, timeLimit);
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
    String absolutePath = paramFile.getAbsolutePath();
    String str2 = this.fileScanner.getRequest(absolutePath).getPath();
    // Only a warning; the access and type checks below still decide whether the file is added.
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
      String relativePath = normalizePath(str2.substring(this.rootPath.length() + 1));
      paramBackupFileList.addEntry(new FileSource(paramFile, relativePath));
    }
  }

  /**
   * Returns its argument, so a call can also be used as an expression.
   */
  static final boolean setStopped(boolean stop)
  {
    stopped = stop;
    return stop;
  }
}
