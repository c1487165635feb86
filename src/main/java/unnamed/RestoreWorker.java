/*
 * Restores the entries of a RestoreSet to local storage: files and directories through
 * restoreItems, Exchange messages through restoreExchangeMessages, and MAPI messages through
 * restoreMapiMessages. For each entry the checksum list is checked as a chain and split into full
 * and delta items. Full-only entries go through FullRestorer; the others go through DeltaRestorer
 * and DeltaMerger, using temporary files in the target's folder. Each backup path is mapped under
 * destDir and rejected if its canonical form leaves that folder. Mutable state carries the user's
 * overwrite answer, the cancel flag and the progress total across entries: userChoice, cancelled,
 * completedBytes and tracker, with the last two exposed to same-package code through the static
 * setCancelled and getTracker.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExMessageNodes;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;
import com.ixdaria.afc.util.LinuxUtil;
import com.ixdaria.afc.util.MacUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Restores backed-up files, Exchange messages and MAPI messages to a local destination.
 */
public class RestoreWorker {
    private static final ObcRes res = AppContext.getResources();

    /**
     * Message texts are looked up once per instance from the shared resource bundle. The
     * interrupted text is carried by every UserInterruptedException this class throws.
     */
    protected final String restorerIncorrectKeyMsg = res.getMessage("RESTORER_INCORRECT_KEY");

    protected final String interruptedMsg = res.getMessage("USER_INTERRUPTED");

    protected final String mergeRestoreMsg = res.getMessage("MERGE_RESTORE_FILE");
    /**
     * Attached to the progress listener only while restoreItems runs, and removed in its finally
     * block. The message-restore methods never attach it.
     */
    private ProgressObserver listener = new WorkerProgressObserver(this);
    private Comparator comparator = new WorkerComparator(this);
    /**
     * Copied once from the build flags. It also decides whether macUtil is created, so the MAC
     * branch of applyPermissions depends on it.
     */
    protected static boolean macOsVersionAtLeast102 = BuildFlags.isMacOs102OrLater;
    /**
     * Remembers the last overwrite answer across entries and across the three restore methods. -1
     * makes the first existing item open OverwriteDialog. 0 lets later overwrites proceed without
     * asking. 2 skips every later existing item without asking.
     */
    public int userChoice = -1;
    private String basePath;
    protected File destDir;
    protected ProgressListener progress;
    private String restoreTag;
    private Dialog parentDialog;
    private AppContext session;
    private String serverName;
    private String accountName;
    protected String password;
    private String storageName;
    /**
     * Checked between entries, between directory entries and after each DeltaRestorer.restore.
     * Setting it through setCancelled therefore stops a restore only at those points, never in the
     * middle of a download.
     */
    private boolean cancelled = false;
    private boolean overwrite;
    /**
     * Expected total in bytes shown by the listener. Each restore sets it to the backup set's
     * size, and it is lowered for each item that is skipped or only has its permissions handled.
     */
    private long completedBytes = 0;
    /**
     * Replaced by a new DeltaContext for each delta-restored entry. The same object is handed to
     * both DeltaRestorer and DeltaMerger, and getTracker returns whichever one is current.
     */
    private DeltaContext tracker = null;
    /**
     * Each helper stays null unless the matching platform flag is set in the static block. Code
     * that calls them relies on being reached only on that platform.
     */
    private static WindowsUtil windowsUtil = null;
    private static LinuxUtil linuxUtil = null;
    private static MacUtil macUtil = null;
    /**
     * Windows ACL and attribute data is applied only when this flag is true. On other Windows
     * builds the WIN branch of applyPermissions does nothing.
     */
    private static final boolean aclSupported = BuildFlags.isWindowsNt || BuildFlags.isWindows2000 || BuildFlags.isWindowsXp;

    static {
        // Runs once per class load. macUtil depends on macOsVersionAtLeast102, not on a plain Mac
        // check.
        if (BuildFlags.isWindows) {
            windowsUtil = new WindowsUtil();
        }
        if (BuildFlags.isLinux) {
            linuxUtil = new LinuxUtil();
        }
        if (macOsVersionAtLeast102) {
            macUtil = new MacUtil();
        }
    }

    /**
     * Only stores the connection, destination and UI objects. No network or file work happens
     * until one of the restore methods is called.
     */
    public RestoreWorker(AppContext session, String serverName,
                      String accountName, String storageName,
                      String password, String basePath,
                      File destDir, ProgressListener listener,
                      Dialog parentDialog, String restoreTag,
                      boolean overwrite) {
        this.session = session;
        this.serverName = serverName;
        this.accountName = accountName;
        this.storageName = storageName;
        this.password = password;
        this.basePath = basePath;
        this.destDir = destDir;
        this.progress = listener;
        this.parentDialog = parentDialog;
        this.restoreTag = restoreTag;
        // This resets a static counter shared by every RestoreWorker, so building a second worker
        // also clears the count for any worker already running.
        this.resetCounter();
        this.overwrite = overwrite;
    }

    /**
     * Maps a backup path to a local file. Separators are first switched to the local style. With
     * no basePath and no destDir, the path is used as is with no containment check. Otherwise
     * colons become underscores and a leading separator is dropped. With no basePath,
     * "/home/u/a.txt" lands at destDir/home/u/a.txt. Under basePath "/home/u",
     * "/home/u/docs/a.txt" maps to destDir/docs/a.txt. basePath itself maps to destDir plus
     * FileUtil.getName of it.
     */
    private final File resolveLocalFile(String name) {
        // Backup paths may use either separator. Normalising first makes the later startsWith
        // checks against basePath and the leading-separator strip work on one style only.
        if (BuildFlags.useBackslash && name.indexOf("/") != -1) {
            name = StringUtil.replace(name, "/", "\\");
        }
        if (!BuildFlags.useBackslash && name.indexOf("\\") != -1) {
            name = StringUtil.replace(name, "\\", "/");
        }

        // With both basePath and destDir empty, the name becomes a File unchanged, so an absolute
        // backup path is restored to its own location.
        if ("".equals(basePath) && "".equals(destDir.getPath())) {
            return new File(name);
        } else if ("".equals(basePath) && (!"".equals(destDir.getPath()))) {
            // Colons become underscores so that a drive-letter path stays a relative path under
            // destDir. For example "C:\data\a.txt" becomes "C_\data\a.txt".
            String relativePath = StringUtil.replace(name, ":", "_");
            if (relativePath.startsWith("/") ||
                relativePath.startsWith("\\")) {
                relativePath = relativePath.substring(1);
            }
            return requireInsideDestDir(new File(destDir, relativePath));
        }

        // Paths outside basePath are placed under destDir by their full path, as when no basePath
        // is set. A sibling whose name only begins with basePath's text is outside too.
        if (!name.startsWith(basePath) || !name.equals(basePath) && !basePath.endsWith(File.separator)
            && !name.startsWith(File.separator, basePath.length())) {
            String relativePath = StringUtil.replace(name, ":", "_");
            if (relativePath.startsWith("/") ||
                relativePath.startsWith("\\")) {
                relativePath = relativePath.substring(1);
            }
            return requireInsideDestDir(new File(destDir, relativePath));
        } else if (name.equals(basePath)) {
            // Restoring basePath itself keeps only its last name. Under destDir /r, basePath
            // "/home/u" maps to /r/u.
            return requireInsideDestDir(new File(destDir, FileUtil.getName(basePath)));
        }

        // The basePath prefix is removed. With basePath "/home/u/", the name "/home/u/docs/a.txt"
        // leaves "docs/a.txt".
        String relativePath = name.substring(basePath.length());
        if (relativePath.startsWith("/") ||
            relativePath.startsWith("\\")) {
            relativePath = relativePath.substring(1);
        }
        return requireInsideDestDir(new File(destDir, relativePath));
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the check. With destDir
     * /r, the file /r/../x becomes /x and is rejected. /rx is also rejected because the prefix
     * tested is "/r/". destDir itself is accepted.
     */
    private File requireInsideDestDir(File file) {
        try {
            String base = destDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is added unless already present, so a sibling folder that only shares
            // the text of destDir cannot match the prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(prefix)) {
                throw new IllegalArgumentException("Invalid restore path: " + file.getPath());
            }
        } catch (IOException e) {
            // If a canonical path cannot be computed, the file is refused as if it lay outside
            // destDir.
            throw new IllegalArgumentException("Invalid restore path: " + file.getPath());
        }
        return file;
    }

    /**
     * Walks the set once. Each entry is either skipped, given only permissions, created as a
     * directory, or content-restored through restoreWithDelta. Any exception for one entry except
     * UserInterruptedException becomes a progress message, and the loop goes on with the next
     * entry. That includes the IllegalArgumentException from the path check.
     */
    public final void restoreItems(RestoreSet restoreSet)
        throws InterruptedException, UserInterruptedException {
        Thread.sleep(100);
        progress.addObserver(listener);
        // The total starts at the full set size. Skips and permission-only handling lower it
        // below, so the bar can reach its end without those bytes.
        completedBytes = restoreSet.getTotalSize();
        progress.setTotalCount(new Integer(restoreSet.getFileCount()));
        progress.setTotalSize(new Long(completedBytes));
        int count = 0;

        try {
            for (Iterator i = restoreSet.getEntryIterator(); i.hasNext(); ) {
                try {
                    // Checked before each entry, so a cancel set during the previous entry stops
                    // the loop here.
                    if (cancelled) {
                        throw new UserInterruptedException(interruptedMsg);
                    }
                    ExchangeNode node = (ExchangeNode) i.next();
                    // This can throw IllegalArgumentException for a path that escapes destDir. The
                    // catch at the end of the loop reports it and moves on.
                    File localFile = resolveLocalFile(node.getPath());

                    // Both times are turned into strings and back so that the same threshold test
                    // can treat each one either as a yyyyMMddHHmmssSSS digit string or as epoch
                    // milliseconds.
                    String localFileLastModifiedString = String.valueOf(FileUtil.lastModified(localFile));
                    long localFileLastModifiedLong = Long.parseLong(localFileLastModifiedString);
                    String backupDataTimestampString = String.valueOf(node.getLastModified());
                    long backupDataTimestampLong = Long.parseLong(backupDataTimestampString);

                    Date backupDataTimestampDate;

                    // Values above the threshold are parsed as a yyyyMMddHHmmssSSS string. Smaller
                    // ones are taken as milliseconds since the epoch.
                    if (backupDataTimestampLong > 19700000000000000L) {
                        backupDataTimestampDate = DateUtil.parse(backupDataTimestampString, "yyyyMMddHHmmssSSS");
                    } else {
                        backupDataTimestampDate = new Date(backupDataTimestampLong);
                    }

                    Date localFileLastModifiedDate;

                    if (localFileLastModifiedLong > 19700000000000000L) {
                        localFileLastModifiedDate = DateUtil.parse(localFileLastModifiedString, "yyyyMMddHHmmssSSS");
                    } else {
                        localFileLastModifiedDate = new Date(localFileLastModifiedLong);
                    }

                    // An existing local item never reaches the plain restore at the bottom of the
                    // loop. It is skipped, content-restored after confirmation, or given
                    // permissions only.
                    if (FileUtil.exists(localFile)) {
                        String permission = node.getPermission();
                        // Entries of file type "T" are directories. For them only permissions are
                        // compared, whatever the timestamps say.
                        if (!"T".equals(node.getFileType())) {
                            // Equal times count as the same file. The exact millisecond values
                            // must match.
                            if (localFileLastModifiedDate.getTime() == backupDataTimestampDate.getTime()) {
                                // A same-time file is skipped unless there is a stored permission
                                // and overwrite is on. In that case it falls through and only its
                                // permissions are reapplied.
                                if (!(permission != null && !"".equals(permission) && overwrite)) {
                                    String errorMsg = res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", localFile.getAbsolutePath());
                                    progress.addMessage(errorMsg);
                                    completedBytes -= node.getSize();
                                    progress.setTotalSize(new Long(completedBytes));
                                    continue;
                                }
                            } else if (FileUtil.isFile(localFile) && confirmOverwrite(localFile, node.getSize())) {
                                // The timestamps differ, the item is a regular file and the user
                                // allowed overwriting, so the content is restored. The continue
                                // keeps it from also reaching the permission-only call.
                                restoreWithDelta(node, localFile, backupDataTimestampDate, count++);
                                continue;
                            }
                        }

                        // Permissions-only path. restoreToExisting is true, so the entry's size
                        // can leave the expected total here, unless a declined overwrite has
                        // already taken it off.
                        applyPermissions(new FileSecurityInfo(node.getPath(), resolveLocalFile(node.getPath()).getAbsolutePath(), permission), true, node.getSize(),
                                         "T".equals(node.getFileType()) || !FileUtil.isFile(localFile) || localFileLastModifiedDate.getTime() == backupDataTimestampDate.getTime(), FileUtil.isFile(localFile));
                        continue;
                    }

                    // A directory that does not exist locally. Each of its dir entries advances
                    // the progress index and may carry its own permission.
                    if ("T".equals(node.getFileType())) {
                        ArrayList dirList = node.getDirEntries();
                        for (int j = 0; j < dirList.size(); ++j) {
                            if (cancelled) {
                                throw new UserInterruptedException(interruptedMsg);
                            }

                            DeltaItem checksum = (DeltaItem) dirList.get(j);

                            progress.setCurrentIndex(new Integer(count++));
                            // Only the first pass creates the folder and sets its time from that
                            // entry's date. Later entries find it already there.
                            if (!FileUtil.exists(localFile)) {
                                progress.setCurrentFile(localFile.getAbsolutePath());
                                progress.setCurrentPath(node.getPath());
                                localFile.mkdirs();
                                setLastModifiedTime(localFile, checksum.getModifiedDate().getTime());
                            }

                            // The permission is applied to the path of the dir entry, not to the
                            // node's own path. fromCommand and restoreToExisting are false, so the
                            // total is not lowered here.
                            if (checksum.getPermission() != null && !"".equals(checksum.getPermission())) {
                                FileSecurityInfo fi = new FileSecurityInfo(checksum.getPath(), resolveLocalFile(checksum.getPath()).getAbsolutePath(), checksum.getPermission());
                                // A failure on one dir entry's permission is ignored, so the other
                                // entries are still processed.
                                try {
                                    applyPermissions(fi, false, node.getSize(), false, FileUtil.isFile(localFile));
                                } catch(Exception e) {}
                            }
                        }
                        continue;
                    }

                    // The target does not exist yet, so the content is restored without asking the
                    // user.
                    restoreWithDelta(node, localFile, backupDataTimestampDate, count++);
                } catch (UserInterruptedException e) {
                    // Rethrown so that the outer finally detaches the observer and the caller sees
                    // the cancel. The catch below would otherwise turn it into a message.
                    throw e;
                } catch (Exception e) {
                    // Any other per-entry failure is only reported. The count already used stays
                    // used.
                    progress.addMessage(e.getMessage());
                }
            }
        } finally {
            // Runs on normal end, on cancel and on any other exception that escapes, so the
            // observer never stays attached.
            progress.removeObserver(listener);
        }
    }

    /**
     * Restores one entry's content to localFile. The checksum chain must be consistent and must
     * contain at least one full item, otherwise a corruption message is reported and nothing is
     * written. The count parameter is only the progress index shown for this file. Permissions are
     * applied afterwards even when the content restore failed.
     */
    public final void restoreWithDelta(
            ExchangeNode node,
            File localFile,
            Date timestampDate,
            int count
        )
        throws UserInterruptedException
    {
        ArrayList deltaList = new ArrayList();
        ArrayList fullList = new ArrayList();
        ArrayList totalList = node.getChecksumList();
        // Temporary delta and merge files are created next to the target, so its folder must be
        // writable and must already exist.
        File tempDir = localFile.getParentFile();
        // A broken chain is reported and the method returns before any progress index is set.
        if (!isDeltaConsistent(totalList)) {
            progress.addMessage(res.getMessage("DELTA_CORRUPT"));
            return;
        }

        for (int i = 0; i < totalList.size(); ++i) {
            if (cancelled) {
                throw new UserInterruptedException(interruptedMsg);
            }

            DeltaItem checksum = (DeltaItem)(totalList.get(i));

            // Items of delta type "D" or "I" go to the delta list, and every other type goes to
            // the full list. The order within each list follows the checksum list.
            if ("D".equals(checksum.getDeltaType()) ||
                "I".equals(checksum.getDeltaType())) {
                deltaList.add(checksum);
            }
            else {
                fullList.add(checksum);
            }
        }

        // Without a full item there is nothing to apply deltas to. This also catches an empty
        // checksum list, which isDeltaConsistent accepts.
        if (fullList.size() == 0) {
            progress.addErrorMessage(res.getMessage("DELTA_CORRUPT"));
            return;
        }

        progress.setCurrentFileSize(new Long(node.getSize()));
        progress.setCurrentIndex(new Integer(count++));

        try {
            // If any delta item exists, the full data and the deltas are fetched into two
            // temporary files and merged into the target. Otherwise FullRestorer writes the target
            // directly.
            if (deltaList.size() != 0) {
                tracker = new DeltaContext();
                progress.setCurrentFile(localFile.getAbsolutePath());
                progress.setCurrentPath(node.getPath());
                // The names are fixed, so a leftover from a failed run in the same folder is
                // reused or overwritten. The finally below deletes both files.
                File deltaFile = new File(tempDir, "_restoreDelta.tmp");
                File mergedFile = new File(tempDir, "_restoreFull.tmp");
                try {
                    DeltaRestorer restorer = new DeltaRestorer(session,
                                      serverName,
                                      accountName,
                                      storageName,
                                      password,
                                      deltaList,
                                      fullList,
                                      tempDir,
                                      deltaFile,
                                      mergedFile,
                                      progress,
                                      parentDialog,
                                      restoreTag,
                                      this,
                                      tracker);

                    // Receives this worker, so it can use the worker's shared state and dialogs
                    // while downloading.
                    restorer.restore();

                    // A cancel that arrived during the download is honoured before the merge
                    // touches the real target.
                    if (cancelled) {
                        throw new UserInterruptedException(interruptedMsg);
                    }

                    progress.addMessage(mergeRestoreMsg);
                    // The merge output is written to localFile. The merger and the restorer share
                    // the same tracker.
                    new DeltaMerger(mergedFile, deltaFile, tracker).mergeTo(localFile);
                    // The backup's time is set on the merged file so that a later run sees
                    // matching timestamps and skips it.
                    restorer.applyLastModified(localFile, timestampDate.getTime());
                    progress.setFileCompleted(localFile.getAbsolutePath());
                }
                finally {
                    // Deleted whether the merge succeeded or not.
                    mergedFile.delete();
                    deltaFile.delete();
                }
            } else {
                // Full-only entries need no temporary files. FullRestorer writes straight to
                // localFile.
                progress.setCurrentFile(localFile.getAbsolutePath());
                progress.setCurrentPath(node.getPath());
                new FullRestorer(session,
                                 serverName,
                                 accountName,
                                 storageName,
                                 password,
                                 fullList,
                                 localFile,
                                 progress,
                                 parentDialog,
                                 restoreTag,
                                 this).restore();
                progress.setFileCompleted(localFile.getAbsolutePath());
            }
        } catch (UserInterruptedException e) {
            // A cancel is passed up unchanged so that the caller's loop stops.
            throw e;
        } catch (DeltaSkipException e) {
            // A DeltaSkipException is treated as a user cancel and ends the whole restore, not
            // only this entry.
            throw new UserInterruptedException(interruptedMsg);
        } catch (Exception e) {
            // Other failures become a message naming the backup path, and the method goes on to
            // the permission step.
            progress.addMessage(res.getMessage("RESTORE_MGR_ERROR", node.getPath(), e.getMessage()));
        }

        // This runs after both a successful and a failed content restore. restoreToExisting is
        // false, so the progress total is not lowered.
        if (node.getPermission() != null && !"".equals(node.getPermission())) {
            FileSecurityInfo fi = new FileSecurityInfo(node.getPath(), resolveLocalFile(node.getPath()).getAbsolutePath(), node.getPermission());
            try {
                applyPermissions(fi, false, node.getSize(), false, FileUtil.isFile(localFile));
            } catch(Exception e) {}
        }
    }

    /**
     * For each message entry, compares the stored message's id, sender, recipients, subject and
     * both dates with the live message. Identical ones are skipped. If the message differs, the
     * user is asked whether to overwrite. The message is then restored to a local file with the
     * same full or delta logic, pushed to Exchange by the manager, and the entry's top-level local
     * folder is deleted.
     */
    public final void restoreExchangeMessages(RestoreSet restoreSet)
        throws MSExMessageExpt, MSExMessageExpt.ExchangeNotInstalled,
               MSExMessageExpt.UnableToLoadLibrary, UserInterruptedException {
        MSExchangeMessageBackupManager manager = null;
        // The manager is obtained once and used for every entry.
        manager = MSExchangeMessageBackupManager.
                  getInstance(new MSExchangeMessageBackupEvent());


        // The bar setup matches restoreItems, but no observer is attached in this method.
        completedBytes = restoreSet.getTotalSize();
        progress.setTotalCount(new Integer(restoreSet.getFileCount()));
        progress.setTotalSize(new Long(completedBytes));
        int count = 0;

        for (Iterator i = restoreSet.getEntryIterator(); i.hasNext(); ) {
            if (cancelled) {
                throw new UserInterruptedException(interruptedMsg);
            }

            ArrayList deltaList = new ArrayList();
            ArrayList fullList = new ArrayList();
            ExchangeNode node = (ExchangeNode) i.next();
            File localFile = resolveLocalFile(node.getPath());
            File tempDir = localFile.getParentFile();
            // The first segment of the backup path under destDir. This whole folder is removed
            // after each message is pushed.
            File tempFile = resolveTopLevelFile(node.getPath());
            // File.lastModified gives 0 when the file is missing, which takes the
            // epoch-milliseconds branch below.
            String localFileLastModifiedString = String.valueOf(localFile.lastModified());
            long localFileLastModifiedLong = Long.parseLong(localFileLastModifiedString);
            String backupDataTimestampString = String.valueOf(node.getLastModified());
            long backupDataTimestampLong = Long.parseLong(backupDataTimestampString);

            Date backupDataTimestampDate;

            if (backupDataTimestampLong > 19700000000000000L) {
                backupDataTimestampDate = DateUtil.parse(backupDataTimestampString, "yyyyMMddHHmmssSSS");
            } else {
                backupDataTimestampDate = new Date(backupDataTimestampLong);
            }

            Date localFileLastModifiedDate;

            if (localFileLastModifiedLong > 19700000000000000L) {
                localFileLastModifiedDate = DateUtil.parse(localFileLastModifiedString, "yyyyMMddHHmmssSSS");
            } else {
                localFileLastModifiedDate = new Date(localFileLastModifiedLong);
            }

            try {
                // Any exception from the lookup, including the cast below, is ignored by the empty
                // catch, and the restore goes ahead as if there were no match.
                ExMessageNodes.Node msnode = manager.getSingleNode(node.getPath());
                if (msnode != null) {
                    ExMessageNodes.ExMessageMailNode mailNode = (ExMessageNodes.ExMessageMailNode) msnode;
                    String lastId = mailNode.getId();
                    String lastFrom = mailNode.getFrom();
                    String lastTo = mailNode.getTo();
                    String lastSubject = mailNode.getSubject();
                    String lastReceivedDate = mailNode.getReceivedDate();
                    String lastSentDate = mailNode.getSentDate();

                    // All six fields must match exactly. Equal content counts as the same mail,
                    // and no bytes are deducted from the total.
                    if (lastId.equals(node.getMessageId()) &&
                        lastFrom.equals(node.getFrom()) &&
                        lastTo.equals(node.getTo()) &&
                        lastSubject.equals(node.getSubject()) &&
                        lastReceivedDate.equals(node.getReceivedDate()) &&
                        lastSentDate.equals(node.getSentDate())) {
                        String errorMsg = res.getMessage("MAIL_SAME_MAIL_MSG", node.getPath());
                        progress.addMessage(errorMsg);
                        continue;
                    }
                    else if ("".equals(lastId)) {
                        // An empty id on the live message ends the whole method after deducting
                        // this entry. Later entries in the set are not processed.
                        String errorMsg = res.getMessage("BS_MSEXCHANGE_NOT_FOUND");
                        progress.addMessage(errorMsg);
                        completedBytes -= node.getSize();
                        progress.setTotalSize(new Long(completedBytes));
                        return;
                    }

                    // A stored "skip" answer skips this message without a dialog. A stored 0 falls
                    // through past the dialog block and restores.
                    if (userChoice == 2) {//skip
                        String errorMsg = res.getMessage("ONLINE_RESTORE_CMD_SKIP_MSG", node.getPath());
                        progress.addMessage(errorMsg);
                        completedBytes -= node.getSize();
                        progress.setTotalSize(new Long(completedBytes));
                        continue;
                    }

                    // The dialog's answer replaces userChoice for the rest of the run. Answers 4,
                    // 2 and 5 skip this message. Any other answer restores it.
                    if (userChoice != 0) {
                        OverwriteDialog dlg = new OverwriteDialog(parentDialog, node.getPath());
                        dlg.setVisible(true);
                        userChoice = dlg.getChoice();
                        if (userChoice == 4 ||
                            userChoice == 2 ||
                            userChoice == 5) {
                            String errorMsg = res.getMessage("ONLINE_RESTORE_CMD_SKIP_MSG", node.getPath());
                            progress.addMessage(errorMsg);
                            completedBytes -= node.getSize();
                            progress.setTotalSize(new Long(completedBytes));
                            continue;
                        }
                        else if (userChoice == 1) {//overwrite
                        }
                    }
                }
            }
            catch(Exception e) {
            }

            // Chain checks and splitting follow restoreWithDelta. A bad entry is reported as an
            // error and only that entry is skipped.
            ArrayList totalList = node.getChecksumList();
            if (!isDeltaConsistent(totalList)) {
                progress.addErrorMessage(res.getMessage("DELTA_CORRUPT"));
                continue;
            }

            for (int j = 0; j < totalList.size(); ++j) {
                if (cancelled) {
                    throw new UserInterruptedException(interruptedMsg);
                }
                DeltaItem checksum = (DeltaItem) (totalList.get(j));
                if ("D".equals(checksum.getDeltaType()) ||
                    "I".equals(checksum.getDeltaType())) {
                    deltaList.add(checksum);
                }
                else {
                    fullList.add(checksum);
                }
            }

            if (fullList.size() == 0) {
                progress.addErrorMessage(res.getMessage("DELTA_CORRUPT"));
                continue;
            }

            // The count advances only for entries that reach the restore step. Skipped messages do
            // not use an index.
            progress.setCurrentFileSize(new Long(node.getSize()));
            progress.setCurrentIndex(new Integer(count++));

            try {
                // The local file written here is the source that restoreMSExchangeMessage reads
                // below.
                if (deltaList.size() != 0) {
                    tracker = new DeltaContext();
                    progress.setCurrentFile(localFile.getAbsolutePath());
                    progress.setCurrentPath(node.getPath());
                    File deltaFile = new File(tempDir, "_restoreDelta.tmp");
                    File mergedFile = new File(tempDir, "_restoreFull.tmp");
                    try {
                        DeltaRestorer restorer = new DeltaRestorer(session,
                                          serverName,
                                          accountName,
                                          storageName,
                                          password,
                                          deltaList,
                                          fullList,
                                          tempDir,
                                          deltaFile,
                                          mergedFile,
                                          progress,
                                          parentDialog,
                                          restoreTag,
                                          this,
                                          tracker);

                        restorer.restore();

                        if (cancelled) {
                            throw new UserInterruptedException(interruptedMsg);
                        }

                        progress.addMessage(mergeRestoreMsg);
                        new DeltaMerger(mergedFile, deltaFile, tracker).mergeTo(localFile);
                        restorer.applyLastModified(localFile, backupDataTimestampDate.getTime());
                        // Progress reports the backup path here, not the local path used by
                        // restoreItems.
                        progress.setFileCompleted(node.getPath());
                    }
                    finally {
                        mergedFile.delete();
                        deltaFile.delete();

                    }
                } else {
                    // Full-only messages show the backup path as both the current file and the
                    // current path.
                    progress.setCurrentFile(node.getPath());
                    progress.setCurrentPath(node.getPath());
                    new FullRestorer(session,
                                     serverName,
                                     accountName,
                                     storageName,
                                     password,
                                     fullList,
                                     localFile,
                                     progress,
                                     parentDialog,
                                     restoreTag,
                                     this).restore();
                    progress.setFileCompleted(node.getPath());
                }
            }
            catch(UserInterruptedException e) {
                throw e;
            }
            catch(DeltaSkipException e) {
                throw new UserInterruptedException(interruptedMsg);
            }
            catch(Exception e) {
                progress.addMessage(res.getMessage("RESTORE_MGR_ERROR", node.getPath(), e.getMessage()));
            }

            // Called even when the content restore above only produced an error message. Its own
            // exceptions leave the method.
            manager.restoreMSExchangeMessage(node.getPath(), localFile.getAbsolutePath());
            // Deletes the top-level folder of the entry under destDir. For a path "mbx/Inbox/1"
            // that is destDir/mbx, with everything restored beneath it.
            if (tempFile.exists()) {
                FileUtil.deleteAll(tempFile);
            }
        }
    }

    /**
     * Restores MAPI messages. Folder entries of type USER_TYPE are only checked for existence.
     * Each message is fetched into a temporary .msg file in the local copy of its parent folder,
     * pushed into the store with one session refresh and retry on failure, and then the local
     * folder is deleted. A message already in its target folder is skipped.
     */
    public final void restoreMapiMessages(RestoreSet restoreSet)
        throws MSExMessageExpt.ExchangeNotInstalled,
               InterruptedException, UserInterruptedException {
        MAPIExMessageBackupManager manager = null;

        // One manager instance serves the whole set.
        manager = MAPIExMessageBackupManager.getInstance();


        completedBytes = restoreSet.getTotalSize();
        progress.setTotalCount(new Integer(restoreSet.getFileCount()));
        progress.setTotalSize(new Long(completedBytes));
        int count = 0;

        try
        {
        // The single try only rethrows what it catches. Cancels and checked exceptions reach the
        // caller unchanged.
        for (Iterator i = restoreSet.getEntryIterator(); i.hasNext(); ) {
            if (cancelled) {
                throw new UserInterruptedException(interruptedMsg);
            }
            ArrayList deltaList = new ArrayList();
            ArrayList fullList = new ArrayList();
            ExchangeNode node = (ExchangeNode) i.next();
            String searchString = node.getPath();
            // Folder entries restore nothing. Only a USER_TYPE entry is checked, against the live
            // store.
            if ("T".equals(node.getFileType())) {
                if(node.getNodeType().equals("USER_TYPE")) {
                    if(!(manager.isUserExist(searchString))) {
                        progress.addErrorMessage("User not Exist");
                        // A missing user ends the whole method. Any remaining entries are not
                        // processed.
                        return;
                    }
                }
            }
            else {
                File localFile = null;
                String targetDir = null;
                File targetFile = null;
                File tempDir = null;
                File tempFile = null;
                // Messages are staged in the local mapping of their parent folder, not of their
                // own path.
                targetDir = MAPINodes.getParentPath(searchString);
                localFile = resolveLocalFile(targetDir);
                // The temporary name is the current time in milliseconds plus ".msg". Two messages
                // staged in the same millisecond in one folder get the same name.
                String targetFileLocation = Long.toString(System.currentTimeMillis());
                targetFile = localFile;
                tempDir = targetFile;
                targetFileLocation += ".msg";
                tempFile = new File(targetFile, targetFileLocation);
                String backupDataTimestampString = String.valueOf(node.getLastModified());
                long backupDataTimestampLong = Long.parseLong(backupDataTimestampString);
                Date backupDataTimestampDate;

                if (backupDataTimestampLong > 19700000000000000L) {
                    backupDataTimestampDate = DateUtil.parse(backupDataTimestampString, "yyyyMMddHHmmssSSS");
                } else {
                    backupDataTimestampDate = new Date(backupDataTimestampLong);
                }
                try {
                // A message whose id already exists in the target folder is skipped and its size
                // leaves the total. Errors from this check are ignored, and the restore goes
                // ahead.
                if (manager.isMessageExist(targetDir, node.getMessageId())) {
                        String errorMsg = res.getMessage("MAIL_SAME_MAIL_MSG",
                            MAPINodes.getDisplayPath(node.getPath(), node.getSubject()));
                        progress.addMessage(errorMsg) ;
                        completedBytes -= node.getSize();
                        progress.setTotalSize(new Long(completedBytes));
                        continue;
                    }
                }
                catch (Exception ae) {
                }
                // The checksum handling matches restoreWithDelta, but the output goes to tempFile.
                ArrayList totalList = node.getChecksumList();
                if (!isDeltaConsistent(totalList)) {
                    progress.addErrorMessage(res.getMessage("DELTA_CORRUPT"));
                    continue;
                }
                else {
                    for (int j = 0; j < totalList.size(); ++j) {
                        if (cancelled) {
                            throw new UserInterruptedException(interruptedMsg);
                        }
                        DeltaItem checksum = (DeltaItem) (totalList.get(j));
                        if ("D".equals(checksum.getDeltaType()) ||
                            "I".equals(checksum.getDeltaType())) {
                            deltaList.add(checksum);
                        }
                        else {
                            fullList.add(checksum);
                        }
                    }
                    if (fullList.size() == 0) {
                        progress.addErrorMessage(res.getMessage("DELTA_CORRUPT"));
                        continue;
                    }
                    progress.setCurrentFileSize(new Long(node.getSize()));
                    progress.setCurrentIndex(new Integer(count++));
                    try {
                        // The delta temp files sit in the same local folder as the .msg file.
                        if (deltaList.size() != 0) {
                            tracker = new DeltaContext();
                            progress.setCurrentFile(tempFile.getAbsolutePath());
                            progress.setCurrentPath(MAPINodes.getDisplayPath(node.getPath(), node.getSubject()));
                            File deltaFile = new File(tempDir, "_restoreDelta.tmp");
                            File mergedFile = new File(tempDir, "_restoreFull.tmp");
                            try {
                                DeltaRestorer restorer = new DeltaRestorer(session,
                                                  serverName,
                                                  accountName,
                                                  storageName,
                                                  password,
                                                  deltaList,
                                                  fullList,
                                                  tempDir,
                                                  deltaFile,
                                                  mergedFile,
                                                  progress,
                                                  parentDialog,
                                                  restoreTag,
                                                  this,
                                                  tracker);

                                restorer.restore();

                                if (cancelled) {
                                    throw new UserInterruptedException(interruptedMsg);
                                }

                                progress.addMessage(mergeRestoreMsg);
                                // The merged result becomes the .msg file that restoreMessage
                                // reads below.
                                new DeltaMerger(mergedFile, deltaFile, tracker).mergeTo(tempFile);
                                restorer.applyLastModified(tempFile, backupDataTimestampDate.getTime());
                                progress.setFileCompleted(node.getPath());
                            }
                            finally {
                                mergedFile.delete();
                                deltaFile.delete();
                            }
                        } else {
                            progress.setCurrentFile(MAPINodes.getDisplayPath(node.getPath(), node.getSubject()));
                            progress.setCurrentPath(MAPINodes.getDisplayPath(node.getPath(), node.getSubject()));
                            new FullRestorer(session,
                                             serverName,
                                             accountName,
                                             storageName,
                                             password,
                                             fullList,
                                             tempFile,
                                             progress,
                                             parentDialog,
                                             restoreTag,
                                             this).restore();
                            progress.setFileCompleted(MAPINodes.getDisplayPath(node.getPath(), node.getSubject()));
                        }
                    }
                    catch(UserInterruptedException e) {
                        throw e;
                    }
                    catch(DeltaSkipException e) {
                        throw new UserInterruptedException(interruptedMsg);
                    }
                    catch(Exception e) {
                        progress.addMessage(res.getMessage("RESTORE_MGR_ERROR",
                            MAPINodes.getDisplayPath(node.getPath(), node.getSubject()), e.getMessage()));
                    }
                    // The id decides whether the staged file is pushed to the store at all.
                    String Uid = node.getMessageId();
                    // The push to the store is skipped when the message id is null or empty.
                    if (Uid == null || "".equals(Uid)) {
                    }
                    else {
                        try {
                            // Reads the staged .msg file from disk into the target folder.
                            manager.restoreMessage(targetDir, tempFile.getAbsolutePath());
                        }
                        catch(MSExMessageExpt e) {
                            // A MAPI exception causes one session refresh and a retry. If the
                            // retry also fails, the exception escapes this method and ends the
                            // restore.
                            Log.info("LocalDecryCmd","Restart MAPI Session");
                            manager.refreshSession();
                            manager.restoreMessage(targetDir, tempFile.getAbsolutePath());
                        }
                        catch(Exception e) {
                            progress.addErrorMessage(e.getMessage());
                        }
                        // targetFile is the whole local parent folder, so all its contents are
                        // removed, not only this message's .msg file.
                        if (targetFile.exists()) {
                         FileUtil.deleteAll(targetFile);
                        }
                    }
                }
            }
        }
        }//try
        catch(Throwable ae){
            // Rethrows unchanged. Java's precise rethrow lets this compile with only the declared
            // exceptions.
            throw ae;
        }
    }

    /**
     * Checks that the items form one chain. From the second item on, each one's previous chain key
     * must equal the prior item's chain key, and its delta type must equal the prior item's next
     * delta type. For example, A with chain key k1 and next type "I", followed by B with previous
     * key k1 and type "I", passes. An empty or one-item list always passes.
     */
    final boolean isDeltaConsistent(ArrayList deltaList) {
        String algorithm = "";
        String type = "";
        for (int i = 0; i < deltaList.size(); ++i) {
            DeltaItem checksum = (DeltaItem)(deltaList.get(i));
            // each entry must continue the chain left by the one before it
            if (i != 0 && (!algorithm.equals(checksum.getPreviousChainKey()) || !type.equals(checksum.getDeltaType()))) {
                return false;
            }

            // The keys are carried forward so that each step compares only neighbouring items.
            algorithm = checksum.getChainKey();
            type = checksum.getNextDeltaType();
        }
        return true;
    }

    /**
     * Returns destDir joined with the first "/"-separated segment of the name, or with the whole
     * name if it has no "/". For example "a/b/c" gives destDir/a. Only "/" is looked for.
     */
    private final File resolveTopLevelFile(String name) {
        File file = null;
        if (name.indexOf("/") != -1) {
            file = new File(destDir, name.substring(0, name.indexOf("/")));
        }
        else {
            file = new File(destDir, name);
        }
        // With an empty destDir the result is relative to the working directory, and no
        // containment check is made.
        if (!"".equals(destDir.getPath())) {
            requireInsideDestDir(file);
        }
        return file;
    }

    /**
     * Reapplies the stored permission string to an existing local file. It only acts on Mac builds
     * or when overwrite is on. The string carries "OS=" and three letters, then fields for that
     * OS. If the current state already matches, it reports so; otherwise it sets it. When
     * restoreToExisting is true, size is deducted from the progress total in both cases.
     * fromCommand together with isExistedOnline picks the same-file message instead of the
     * same-permission one.
     */
    private final void applyPermissions(
        FileSecurityInfo fi,
        boolean fromCommand,
        long size,
        boolean restoreToExisting,
        boolean isExistedOnline)
    {
        // With overwrite off on non-Mac builds, stored permissions are never applied.
        if ((BuildFlags.isMac) || overwrite) {
            String originalName = fi.getOriginalPath();
            String fileName = fi.getLocalPath();
            String permits = fi.getPermission();
            // Strings shorter than six characters, the length of "OS=WIN", are ignored.
            if (permits == null || permits.length() < ("OS=" + "WIN").length()) {
                return;
            }
            // The three characters after the first "OS=" pick the platform branch. Any other value
            // matches no branch and does nothing.
            int pos = permits.indexOf("OS=") + "OS=".length();
            if (permits.length() < (pos + 3)) {
                return;
            }
            String os = permits.substring(pos, pos + 3);

            // A missing target gets a message, and no size is deducted.
            if (!FileUtil.exists(new File(fileName))) {
                String notExistMsg = res.getMessage("BS_FILE_DOES_NOT_EXIST", fileName);
                progress.addMessage(notExistMsg);
                return;
            }

            // Only the last name parts are compared. The callers build both paths from the same
            // backup path, so they normally match.
            if (sameFileName(originalName, fileName)) {
                if ("WIN".equals(os)) {
                    String attr = null;
                    String sd = null;
                    // Needs a Windows build with ACL support. windowsUtil is only created on
                    // Windows builds.
                    if (aclSupported) {
                        try {
                            // Expects the text between "ATTR=" and "SD=" as the attribute number,
                            // and the rest as the descriptor. For "OS=WINATTR=32SD=xyz", attr is
                            // "32" and sd is "xyz". An empty attr counts as 0.
                            int attrPos = permits.indexOf("ATTR=") + "ATTR=".length();
                            int sdPos = permits.indexOf("SD=");
                            if (attrPos < 0 || sdPos < 0) {
                                return;
                            }
                            attr = permits.substring(attrPos, sdPos);
                            sd = permits.substring(sdPos + "SD=".length());
                            int attr_int = 0;
                            if (attr != null && !"".equals(attr)) {
                                attr_int = Integer.parseInt(attr);
                            }
                            // The current descriptor and attributes are read and compared before
                            // anything is written, so an unchanged file is only reported.
                            String currentSd = windowsUtil.getSecurityDescriptor(fileName);
                            int currentAttr = windowsUtil.getFileAttr(fileName);
                            // Counts as unchanged when the descriptors are similar and the
                            // attributes are equal. It also counts as unchanged when the stored
                            // descriptor is empty and the stored attribute is 0, whatever the
                            // current attributes are.
                            if (isSimilarDescriptor(currentSd, sd)
                                && ((currentAttr == attr_int) || ("".equals(sd) && (0 == attr_int)))) {
                                String msg = res.getMessage("BS_SAME_PERMISSION_FOUND", fileName);
                                if (fromCommand && isExistedOnline) {
                                    msg = res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", fileName);
                                }
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                                progress.addMessage(msg);
                            } else {
                                String set = res.getMessage("BS_FPERMIT_SET_PERMISSION", fileName);
                                progress.addMessage(set);
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                                // Names returned by DriveUtil.listDrives get only the drive
                                // descriptor call. Other paths get attributes and descriptor
                                // together.
                                if (isInSpecialList(fileName)) {
                                    windowsUtil.setDriveSecurityDescriptor(fileName, sd);
                                }
                                else {
                                    windowsUtil.setFileAttrWithSecurityDescriptor(fileName, sd, attr_int);
                                }
                            }
                        } catch (Exception e) {
                            String error = res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", fileName);
                            progress.addErrorMessage(error);
                        }
                    }
                } else if ("LIN".equals(os)) {
                    // Stored Linux ownership and mode are only applied on a Linux build. Elsewhere
                    // this branch does nothing.
                    if (BuildFlags.isLinux) {
                        try {
                            // Expects GID, UID and SD fields in that order. For
                            // "OS=LINGID=100UID=1000SD=420", gid is 100, uid is 1000 and mode is
                            // 420. Empty fields count as 0, and non-numeric ones throw and are
                            // reported as a failure.
                            int gidPos = permits.indexOf("GID=") + "GID=".length();
                            int uidPos = permits.indexOf("UID=") + "UID=".length();
                            int sdPos = permits.indexOf("SD=") + "SD=".length();
                            if (gidPos < 0 || uidPos < 0 || sdPos < 0) {
                                return;
                            }

                            String gidStr = permits.substring(gidPos, permits.indexOf("UID="));
                            int gid = (gidStr != null && !"".equals(gidStr)) ? Integer.parseInt(gidStr) : 0;
                            String uidStr = permits.substring(uidPos, permits.indexOf("SD="));
                            int uid = (uidStr != null && !"".equals(uidStr)) ? Integer.parseInt(uidStr) : 0;
                            String sdStr = permits.substring(sdPos);
                            int sd = (sdStr != null && !"".equals(sdStr)) ? Integer.parseInt(sdStr) : 0;
                            int currentGid = linuxUtil.getGID(fileName);
                            int currentUid = linuxUtil.getUID(fileName);
                            int currentMode = linuxUtil.getMode(fileName);
                            // All three values must equal the file's current group, owner and
                            // mode. Otherwise all three are written together.
                            if ((gid == currentGid) && (uid == currentUid) && (sd == currentMode)) {
                                String msg = res.getMessage("BS_SAME_PERMISSION_FOUND", fileName);
                                if (fromCommand && isExistedOnline) {
                                    msg = res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", fileName);
                                }
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                                progress.addMessage(msg);
                            } else {
                                String set = res.getMessage("BS_FPERMIT_SET_PERMISSION", fileName);
                                progress.addMessage(set);
                                // The change is written before the total is adjusted. If it
                                // throws, the catch reports a failure and no size is deducted.
                                linuxUtil.setFileModePermission(fileName, uid, gid, sd);
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                            }
                        } catch (Exception e) {
                            String error = res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", fileName);
                            progress.addErrorMessage(error);
                        }
                    }
                } else if ("MAC".equals(os)) {
                    // Expects VERSION, INFO and FORK fields in that order. Nothing is applied
                    // unless this is a Mac build at or above the flagged version and the OS
                    // version string starts with the stored VERSION text.
                    try {
                        // Adding the field length means verPos is never negative. The check below
                        // only takes effect for missing INFO or FORK fields.
                        int verPos = permits.indexOf("VERSION=") + "VERSION=".length();
                        int infoPos = permits.indexOf("INFO=");
                        int forkPos = permits.indexOf("FORK=");
                        if (verPos < 0 || infoPos < 0 || forkPos < 0) {
                            return;
                        }
                        String VERSION = permits.substring(verPos, permits.indexOf("INFO="));
                        int infoPos2 = infoPos + "INFO=".length();
                        if (macOsVersionAtLeast102 &&
                            (BuildFlags.osVersion).startsWith(VERSION)) {
                            int forkPos2 = permits.indexOf("FORK=");
                            String INFO = permits.substring(infoPos2, forkPos2);
                            String FORK = permits.substring(forkPos2 + "FORK=".length());
                            String MAC_info = "";
                            String MAC_fork = "";
                            MAC_info = macUtil.getFileInfo(fileName);
                            MAC_fork = macUtil.getFileFork(fileName);
                            // The INFO bytes are compared while ignoring certain ranges, and the
                            // FORK text must match exactly. Only parts that differ and are not
                            // empty are restored.
                            if (isSameMacAttributes(MAC_info, INFO) && FORK.equals(MAC_fork)) {
                                String resource = res.getMessage("BS_SAME_RESOURCE_FOUND", fileName);
                                if (fromCommand && isExistedOnline) {
                                    resource = res.getMessage("ONLINE_RESTORE_CMD_SAME_FILE_MSG", fileName);
                                }
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                                progress.addMessage(resource);
                            } else {
                                String set = res.getMessage("BS_FRESOURCE_SET_RESOURCE", fileName);
                                progress.addMessage(set);
                                if (!isSameMacAttributes(MAC_info, INFO) && !"".equals(INFO)) {
                                    macUtil.restoreFileInfo(fileName, INFO);
                                }
                                if (!FORK.equals(MAC_fork) && !"".equals(FORK)) {
                                    macUtil.restoreFileFork(fileName, FORK);
                                }
                                if (restoreToExisting) {
                                    completedBytes -= size;
                                    progress.setTotalSize(new Long(completedBytes));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // On Mac builds the failure is reported with the resource wording instead
                        // of the permission wording.
                        String error = res.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", fileName);
                        if (BuildFlags.isMac) {
                            error = res.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", fileName);
                        }
                        progress.addErrorMessage(error);
                    }
                }
            }
        }
    }

    /**
     * True when the final path names are equal, whatever their folders are. For example "/a/x.txt"
     * and "/b/x.txt" count as the same.
     */
    private final boolean sameFileName(String origName, String backupName) {
        File file1 = new File(origName);
        File file2 = new File(backupName);
        if (file1.getName().equals(file2.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Later path mapping and the containment check use the new folder. Entries already resolved
     * keep the old one.
     */
    public final void setDestDir(File file) {
        this.destDir = file;
    }

    /**
     * Clears a static count shared by all workers in the process.
     */
    public final void resetCounter() {
        RestoreCounter.count = 0;
    }

    /**
     * Exact string match against the current drive list, so the name must be spelled the same way
     * DriveUtil.listDrives spells it.
     */
    public final boolean isInSpecialList(String name) {
        String[] specialList = DriveUtil.listDrives();
        for (int i = 0; i < specialList.length; ++i) {
            if (name.equals(specialList[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal descriptors match. So do two descriptors whose UTF-8 lengths differ by exactly the
     * length of "AI", which is 2 bytes. For example, lengths 40 and 42 match, while 40 and 43 do
     * not. A null first argument throws, and applyPermissions reports that as a failure.
     */
    public final boolean isSimilarDescriptor(String sd1, String sd2) {
        if (sd1.equals(sd2)) {
            return true;
        }

        // descriptors whose encoded lengths differ by exactly the length of "AI" count as equal
        try {
            int sd1Size = sd1.getBytes("UTF8").length;
            int sd2Size = sd2.getBytes("UTF8").length;
            int aiSize = "AI".getBytes("UTF8").length;

            if (Math.abs(sd1Size - sd2Size) == aiSize) {
                return true;
            }

            return false;
        }
        catch(UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Decodes both strings to bytes and compares them with bytes 14-15, 40-47 and 136-139 set to
     * zero, so differences only in those positions still count as the same. Input that cannot be
     * decoded, or that decodes to fewer than 140 bytes, yields false through the catch.
     */
    public final boolean isSameMacAttributes(String attr1, String attr2) {
        try {
        byte[] m_attr1 = ByteUtil.decode(attr1);
        byte[] m_attr2 = ByteUtil.decode(attr2);
        // If either side fails to decode, they count as different, so the caller restores the
        // INFO.
        if ((m_attr1 == null)||(m_attr2 == null)) {
            return false;
        }
        else {
            // compare with bytes 14-15, 40-47 and 136-139 blanked out, then put them back
            byte[] dev1 = new byte[2], dev2 = new byte[2];
            byte[] ino1 = new byte[8], ino2 = new byte[8];
            byte[] mtime1 = new byte[4], mtime2 = new byte[4];
            // Each range is first copied to a side array and then zeroed, in both arrays, before
            // the full comparison.
            for (int i = 14; i < 16; i++) {
                dev1[i - 14] = m_attr1[i];
                dev2[i - 14] = m_attr2[i];
                Arrays.fill(m_attr1, i, i+1, (byte)0);
                Arrays.fill(m_attr2, i, i+1, (byte)0);
            }
            for (int i = 40; i < 48; i++) {
                ino1[i - 40] = m_attr1[i];
                ino2[i - 40] = m_attr2[i];
                Arrays.fill(m_attr1, i, i+1, (byte)0);
                Arrays.fill(m_attr2, i, i+1, (byte)0);
            }
            for (int i = 136; i < 140; i++) {
                mtime1[i - 136] = m_attr1[i];
                mtime2[i - 136] = m_attr2[i];
                Arrays.fill(m_attr1, i, i+1, (byte)0);
                Arrays.fill(m_attr2, i, i+1, (byte)0);
            }
            // Equal after masking means that only the ignored ranges can differ.
            if (Arrays.equals(m_attr1, m_attr2)) {
                return true;
            } else {
                // The masked bytes are written back into the local arrays before returning false.
                for (int i = 14; i < 16; i++) {
                    Arrays.fill(m_attr1, i, i+1, dev1[i - 14]);
                    Arrays.fill(m_attr2, i, i+1, dev2[i - 14]);
                }
                for (int i = 40; i < 48; i++) {
                    Arrays.fill(m_attr1, i, i+1, ino1[i - 40]);
                    Arrays.fill(m_attr2, i, i+1, ino2[i - 40]);
                }
                for (int i = 136; i < 140; i++) {
                    Arrays.fill(m_attr1, i, i+1, mtime1[i - 136]);
                    Arrays.fill(m_attr2, i, i+1, mtime2[i - 136]);
                }
                return false;
            }
            }
        }
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Sets a file's modification time without failing the caller. On Windows it goes through
     * windowsUtil, which does nothing if that helper is missing. Elsewhere File.setLastModified is
     * called through reflection. Any exception goes to the progress listener.
     */
    protected final void setLastModifiedTime(File localFile, long timestamp) {
        try {
            if (BuildFlags.isWindows) {
                if (windowsUtil != null) {
                    windowsUtil.setLastModified(localFile.getAbsolutePath(), timestamp);
                }
            }
            else {
                // Looked up by name at run time, so the call compiles without a direct reference
                // to File.setLastModified.
                localFile.getClass()
                    .getMethod("setLastModified", new Class[] {long.class})
                    .invoke(localFile, new Object[] {new Long(timestamp)});
            }
        } catch (Exception e) {
            progress.addException(e);
        }
    }

    /**
     * Decides whether an existing file may be replaced. The answer kept in userChoice is reused
     * when it is 0 (go ahead) or 2 (skip). Any other value opens OverwriteDialog and stores the
     * new answer. Every skip reports a message and takes size off the progress total. Returns true
     * when the restore should go on.
     */
    protected final boolean confirmOverwrite(File localFile, long size) {
        // A kept skip answer never shows the dialog again for the rest of the run.
        if (userChoice == 2) {//skip file
            String errorMsg = res.getMessage("ONLINE_RESTORE_CMD_SKIP_MSG", localFile.getAbsolutePath());
            progress.addMessage(errorMsg);
            completedBytes -= size;
            progress.setTotalSize(new Long(completedBytes));
            return false;
        }
        else if (userChoice == 0) {
            //return true to continue
        }
        else {
            // The dialog is expected to block until answered, because its choice is read right
            // after setVisible.
            OverwriteDialog dlg = new OverwriteDialog(parentDialog, localFile.getAbsolutePath());
            dlg.setVisible(true);
            userChoice = dlg.getChoice();
            // Answers 4, 2 and 5 all skip this file, and the stored answer decides what later
            // files do. Any other answer, including 1, falls through to true.
            if (userChoice == 4 ||
                userChoice == 2 ||
                userChoice == 5) {//skip
                String errorMsg = res.getMessage("ONLINE_RESTORE_CMD_SKIP_MSG", localFile.getAbsolutePath());
                progress.addMessage(errorMsg);
                completedBytes -= size;
                progress.setTotalSize(new Long(completedBytes));
                return false;
            }
            else if (userChoice == 1) {//overwrite
                //return true to continue
            }
        }

        return true;
    }

    /**
     * Asks the user for an encryption key in a dialog. Returns the text "skip" when the result is
     * 2, "cancel" when it is 0, and otherwise the typed key, which may be empty.
     */
    public String askEncryptKey() {
        EncryptKeyInput inputDlg = new EncryptKeyInput();
        InputDialogResult result = new InputDialogResult();
        InputDialog dlg = new InputDialog(parentDialog, "Input", res.getMessage("INPUT_ENCRYPT_KEY"), inputDlg, result);
        dlg.setVisible(true);

        // Callers must tell these two fixed strings apart from a real key.
        if (result.getResult() == 2) {
            return "skip";
        }
        else if (result.getResult() == 0) {
            return "cancel";
        }

        return inputDlg.getKey();
    }

    /**
     * Only restorers built after this call receive the new password, because each restorer gets it
     * at construction.
     */
    public final void setPassword(String pwd) {
        password = pwd;
    }

    /**
     * Verifies the restore of restoreTag with the current connection details and password.
     * IOException is passed to the caller.
     */
    public final void runRestoreVerify()
        throws IOException {
        new RestoreVerifier(
                session,
                serverName,
                accountName,
                storageName,
                password,
                progress,
                parentDialog
            ).verify(restoreTag);
    }

    /**
     * Sets the cancel flag on the given worker and returns the flag. The restore loops see it at
     * their next check.
     */
    static final boolean setCancelled(RestoreWorker worker, boolean flag) {
        return worker.cancelled = flag;
    }

    /**
     * Returns the tracker of the delta entry currently being restored, or of the last one. It is
     * null until the first delta restore.
     */
    static final DeltaContext getTracker(RestoreWorker worker) {
        return worker.tracker;
    }
}
