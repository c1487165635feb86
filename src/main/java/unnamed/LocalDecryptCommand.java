/*
 * Restores files and Exchange mail from a backup set into a local output folder, decrypting each
 * entry's chain of backup items with the current encryption key. restoreBackupSet picks one path
 * from the set type: Exchange mail, MAPI mail, or plain files and directories. Each entry's items
 * are split into full and delta parts. A full-only chain is written straight to the target, while
 * a delta chain is first decrypted to two temp files beside the target and then merged into it.
 * Afterwards the saved permissions or resource data are applied where the platform allows it. The
 * cancelled flag, the shared overwriteAction choice and the latest DeltaContext are instance state
 * that carries across entries, so one instance handles one restore run at a time.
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
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class LocalDecryptCommand {
   /**
    * Decides whether a MacUtil helper is created in the static block and whether saved MAC
    * resource data can be compared and restored.
    */
   protected static boolean isMacOs10_2Plus = BuildFlags.isMacOs102OrLater;
   private static final ObcRes resources = AppContext.getResources();
   /**
    * Both messages are resolved once per instance from the shared resources; the interrupted text
    * is the message of every UserInterruptedException thrown here.
    */
   private final String userInterruptedMsg = resources.getMessage("USER_INTERRUPTED");
   private final String fileDecryptedMsg = resources.getMessage("DECRYPT_MGR_FILE_DECRYPTED");
   /**
    * These helpers stay null unless the static block finds the matching platform flag, so every
    * use of them is behind that same flag or a null check.
    */
   private static WindowsUtil windowsUtil = null;
   private static LinuxUtil linuxUtil = null;
   private static MacUtil macUtil = null;
   /**
    * True only on the Windows variants listed in the static block; WIN permission data is skipped
    * entirely when false.
    */
   private static final boolean permissionsSupported;
   private final String mergeDecryptFileMsg;
   /**
    * Registered with the reporter for the length of restoreBackupSet and removed in its finally
    * block.
    */
   private DecryptStopObserver listener;
   private File outputDir;
   private String basePath;
   public String encryptKey;
   private long timestamp;
   /**
    * Remembers the last overwrite-dialog choice across entries: 0 overwrites without asking, 2
    * skips without asking, and any other value, including the starting -1, shows the dialog again.
    */
   public int overwriteAction;
   /**
    * Besides gating the overwrite path, this also enables permission restoring in
    * restorePermissions on platforms other than Mac.
    */
   private boolean confirmOverwrite;
   private Dialog parentDialog;
   protected ProgressListener reporter;
   protected Object lock;
   /**
    * Checked before each entry and between chain items; once true, the next check throws
    * UserInterruptedException and ends the run.
    */
   boolean cancelled;
   /**
    * Replaced with a fresh context for every delta restore and handed to both DeltaRestorer and
    * DeltaMerger, so the two share state for one file; read from outside through getDeltaContext.
    */
   private DeltaContext deltaContext;
   private static final boolean isWindows;

   /**
    * Shorthand for a restore with no parent dialog for the key, overwrite or progress prompts.
    */
   public LocalDecryptCommand(String path, File output, String key, ProgressListener reporter, boolean confirmOverwrite) {
      this(path, output, key, reporter, null, confirmOverwrite);
   }

   /**
    * basePath is the source prefix stripped from entry paths and outputDir the folder they are
    * placed under; both feed resolveLocalFile, and an empty value in either changes how paths are
    * mapped.
    */
   public LocalDecryptCommand(String basePath, File outputDir, String encryptKey, ProgressListener reporter, Dialog parentDialog, boolean confirmOverwrite) {
      this.mergeDecryptFileMsg = resources.getMessage("MERGE_DECRYPT_FILE");
      this.listener = new DecryptStopObserver(this, null);
      this.basePath = "";
      this.timestamp = 0L;
      this.overwriteAction = -1;
      this.lock = null;
      this.cancelled = false;
      this.deltaContext = null;
      this.outputDir = outputDir;
      this.encryptKey = encryptKey;
      this.parentDialog = parentDialog;
      this.basePath = basePath;
      this.reporter = reporter;
      this.confirmOverwrite = confirmOverwrite;
   }

   /**
    * Entry point for a whole restore set, and it must run before any per-entry restore so the stop
    * listener is attached to the reporter. Exchange and MAPI sets hand every entry to their
    * message restore and return. Any other set type goes through the file loop below, and there a
    * failure in one entry is reported while the loop moves on to the next; only a user
    * interruption stops it.
    */
   public final void restoreBackupSet(RestoreSet bset) throws MSExMessageExpt, MSExMessageExpt.ExchangeNotInstalled, MSExMessageExpt.UnableToLoadLibrary, UserInterruptedException {
      this.reporter.addObserver(this.listener);

      try {
         Iterator iter;
         ExchangeNode fnode;
         String bmeName;
         Date dt;
         long actualModTime;
         if ("Microsoft Exchange Mail".equals(bset.getType())) {
            // The manager is obtained once and reused for every message in the set.
            MSExchangeMessageBackupManager mgr = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent());

            try {
               for(iter = bset.getEntryIterator(); iter.hasNext(); this.restoreExchangeMessage((ExchangeNode)iter.next(), mgr)) {
               }
            } catch (Exception e) {
               throw e;
            }

            return;
         }

         if ("Microsoft Exchange Mail (MAPI)".equals(bset.getType())) {
            MAPIExMessageBackupManager mgr = MAPIExMessageBackupManager.getInstance();

            try {
               for(iter = bset.getEntryIterator(); iter.hasNext(); this.restoreMapiMessage((ExchangeNode)iter.next(), mgr)) {
               }
            } catch (Exception e) {
               throw e;
            }

            return;
         }

         iter = bset.getEntryIterator();

         // The nested loops only wrap the entry iteration; the method leaves through the return
         // once the iterator is exhausted, or through an exception.
         while(true) {
            while(true) {
               while(true) {
                  while(iter.hasNext()) {
                     try {
                        fnode = (ExchangeNode)iter.next();
                        if (this.cancelled) {
                           throw new UserInterruptedException(this.userInterruptedMsg);
                        }

                        File lclFile = this.resolveLocalFile(fnode.getPath());
                        // The modified time arrives as text that is either a plain millisecond
                        // count or a 17-digit yyyyMMddHHmmssSSS stamp; a null or empty value
                        // becomes 0.
                        bmeName = fnode.getLastModified();
                        actualModTime = bmeName != null && !"".equals(bmeName) ? Long.parseLong(bmeName) : 0L;
                        // Any value above this bound has the 17 digits of a formatted stamp, so it
                        // is re-parsed as a date and turned into milliseconds; a stamp that fails
                        // to parse gives 0.
                        if (actualModTime > 19700000000000000L) {
                           dt = DateUtil.parse(bmeName, "yyyyMMddHHmmssSSS");
                           actualModTime = dt != null ? dt.getTime() : 0L;
                        }

                        // An existing target is never restored blindly: a file entry with the same
                        // modified time only gets permissions (or a skip message), a changed file
                        // is restored only if askOverwrite agrees, and everything else falls
                        // through to applying permissions alone.
                        if (FileUtil.exists(lclFile)) {
                           String fileSD = fnode.getPermission();
                           // Entries of type "T" are handled as directories here, matching the
                           // branch below that creates them with mkdirs.
                           if (!"T".equals(fnode.getFileType())) {
                              // Equal times count as unchanged content, so no decryption is done
                              // for this entry.
                              if (actualModTime == FileUtil.lastModified(lclFile)) {
                                 if (fileSD != null && !"".equals(fileSD) && this.confirmOverwrite) {
                                    this.restorePermissions(new FileSecurityInfo(fnode.getPath(), this.resolveLocalFile(fnode.getPath()).getAbsolutePath(), fileSD), true, FileUtil.isFile(lclFile));
                                    continue;
                                 }

                                 String sameMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", lclFile.getAbsolutePath());
                                 this.reporter.addMessage(sameMsg);
                                 continue;
                              }

                              // A changed target that is a directory, or a file the user declines
                              // to overwrite, skips the restore and still reaches the permission
                              // step below.
                              if (FileUtil.isFile(lclFile) && this.askOverwrite(lclFile)) {
                                 this.restoreDeltaFile(fnode, lclFile, actualModTime);
                                 continue;
                              }
                           }

                           this.restorePermissions(new FileSecurityInfo(fnode.getPath(), this.resolveLocalFile(fnode.getPath()).getAbsolutePath(), fileSD), true, FileUtil.isFile(lclFile));
                        } else if ("T".equals(fnode.getFileType())) {
                           // The directory is created only inside this loop, so a directory entry
                           // with an empty list creates nothing.
                           ArrayList deltaItems = fnode.getDirEntries();

                           for(int i = 0; i < deltaItems.size(); ++i) {
                              if (this.cancelled) {
                                 throw new UserInterruptedException(this.userInterruptedMsg);
                              }

                              DeltaItem d = (DeltaItem)deltaItems.get(i);
                              if (!FileUtil.exists(lclFile)) {
                                 this.reporter.setCurrentFile(lclFile.getAbsolutePath());
                                 this.reporter.setCurrentPath(fnode.getPath());
                                 lclFile.mkdirs();
                                 this.setFileLastModified(lclFile, actualModTime);
                              }

                              if (d.getPermission() != null && !"".equals(d.getPermission())) {
                                 FileSecurityInfo fileObj = new FileSecurityInfo(d.getPath(), this.resolveLocalFile(d.getPath()).getAbsolutePath(), d.getPermission());

                                 try {
                                    this.restorePermissions(fileObj, false, FileUtil.isFile(lclFile));
                                 } catch (Exception ignored) {
                                 }
                              }
                           }
                        } else {
                           // A missing file is restored without any overwrite check.
                           this.restoreDeltaFile(fnode, lclFile, actualModTime);
                        }
                     } catch (UserInterruptedException ex) {
                        throw ex;
                     } catch (Exception e) {
                        this.reporter.addMessage(e.getMessage());
                     }
                  }

                  return;
               }
            }
         }
      } finally {
         // Runs on every exit, including interruption, so the listener never stays attached after
         // the run.
         this.reporter.removeObserver(this.listener);
      }
   }

   /**
    * Decrypts one file entry into lclFile from its chain of backup items, then applies its saved
    * permissions. A broken chain only reports DELTA_CORRUPT and leaves the target untouched, with
    * no permissions applied. Restore and other errors are reported rather than thrown, and
    * AccessException is turned into an interruption.
    */
   public final void restoreDeltaFile(ExchangeNode fnode, File lclFile, long actualModTime) throws UserInterruptedException {
      ArrayList deltaBackset = new ArrayList();
      ArrayList fullBackset = new ArrayList();
      ArrayList deltaItems = fnode.getChecksumList();
      if (!this.isConsistentChain(deltaItems)) {
         this.reporter.addMessage(resources.getMessage("DELTA_CORRUPT"));
      } else {
         // Keeps chain order within each list, so full items and delta items stay in the order the
         // chain lists them.
         for(int i = 0; i < deltaItems.size(); ++i) {
            if (this.cancelled) {
               throw new UserInterruptedException(this.userInterruptedMsg);
            }

            DeltaItem d = (DeltaItem)deltaItems.get(i);
            if (d.isDelta()) {
               deltaBackset.add(d);
            } else {
               fullBackset.add(d);
            }
         }

         try {
            this.reporter.setCurrentPath(fnode.getPath());
            this.reporter.setCurrentFileSize(new Long(fnode.getSize()));
            this.reporter.setCurrentFile(lclFile.getAbsolutePath());
            File storeDir = lclFile.getParentFile();
            // Temp files go in the target's own folder under fixed names, so the merge result
            // lands beside them.
            File fullTmp = new File(storeDir, "_decryptFull.tmp");
            // With at least one delta item the file is rebuilt in two steps: the decrypted full
            // copy and the deltas go to the two temp files, then the merge writes the target; with
            // no deltas FullRestorer writes the target directly.
            if (deltaBackset.size() != 0) {
               this.deltaContext = new DeltaContext();
               File deltaTmp = new File(storeDir, "_decryptDelta.tmp");

               try {
                  DeltaRestorer dr = null;

                  try {
                     dr = new DeltaRestorer(deltaBackset, fullBackset, this.encryptKey, storeDir, deltaTmp, fullTmp, this.reporter, this.parentDialog, this, this.deltaContext);
                  } catch (Exception ignored) {
                  }

                  dr.restore();
                  // Checked after decrypting and before merging, so a stop during decryption
                  // leaves no merged target.
                  if (this.cancelled) {
                     throw new UserInterruptedException(this.userInterruptedMsg);
                  }

                  this.reporter.addMessage(this.mergeDecryptFileMsg);
                  DeltaMerger dm = new DeltaMerger(fullTmp, deltaTmp, this.deltaContext);
                  dm.mergeTo(lclFile);
                  // The time is set after the merge because writing the file would replace any
                  // time set earlier.
                  this.setFileLastModified(lclFile, actualModTime);
               } finally {
                  fullTmp.delete();
                  deltaTmp.delete();
               }
            } else {
               FullRestorer fr = new FullRestorer(fullBackset, this.encryptKey, storeDir, lclFile, this.reporter, this.parentDialog, this);
               fr.restore();
               this.setFileLastModified(lclFile, actualModTime);
            }

            // Reached only when no exception was thrown above, so a failed entry is never reported
            // as completed.
            this.reporter.setFileCompleted(fnode.getPath());
         } catch (RestoreException ex) {
            this.reporter.addMessage(ex.getMessage());
         } catch (UserInterruptedException ex) {
            throw ex;
         } catch (AccessException ex) {
            throw new UserInterruptedException(this.userInterruptedMsg);
         } catch (Exception e) {
            this.reporter.addMessage(e.getMessage());
         }

         // Permissions are applied even if the restore above reported an error, as long as the
         // entry carries permission data; failures here are ignored.
         if (fnode.getPermission() != null && !"".equals(fnode.getPermission())) {
            FileSecurityInfo fileObj = new FileSecurityInfo(fnode.getPath(), this.resolveLocalFile(fnode.getPath()).getAbsolutePath(), fnode.getPermission());

            try {
               this.restorePermissions(fileObj, false, FileUtil.isFile(lclFile));
            } catch (Exception ignored) {
            }
         }

      }
   }

   /**
    * Maps a backed-up path to its place under outputDir. Separators are first changed to the local
    * style. With empty basePath and outputDir the path is used as is. Otherwise a path not inside
    * basePath keeps its full path under outputDir, with colons changed to underscores and one
    * leading separator dropped, e.g. "C:\x\a" becomes outputDir/"C_\x\a". A path inside basePath
    * keeps only the part after basePath, e.g. basePath "/home/u" and "/home/u/docs/a" give
    * outputDir/"docs/a". basePath itself maps to its last name under outputDir.
    */
   private final File resolveLocalFile(String lclFile) {
      if (BuildFlags.useBackslash && lclFile.indexOf("/") != -1) {
         lclFile = StringUtil.replace(lclFile, "/", "\\");
      }

      if (!BuildFlags.useBackslash && lclFile.indexOf("\\") != -1) {
         lclFile = StringUtil.replace(lclFile, "\\", "/");
      }

      String actualFile;
      // Both empty means restoring to the original location, so no outputDir check applies.
      if ("".equals(this.basePath) && "".equals(this.outputDir.getPath())) {
         return new File(lclFile);
      } else if ("".equals(this.basePath) && !"".equals(this.outputDir.getPath())) {
         actualFile = StringUtil.replace(lclFile, ":", "_");
         if (!actualFile.startsWith("/") && !actualFile.startsWith("\\")) {
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         } else {
            actualFile = actualFile.substring(1);
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         }
      } else if (!lclFile.startsWith(this.basePath) || !lclFile.equals(this.basePath) && !this.basePath.endsWith(File.separator) && !lclFile.startsWith(File.separator, this.basePath.length())) {
         actualFile = StringUtil.replace(lclFile, ":", "_");
         if (!actualFile.startsWith("/") && !actualFile.startsWith("\\")) {
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         } else {
            actualFile = actualFile.substring(1);
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         }
      } else if (lclFile.equals(this.basePath)) {
         return this.requireInOutputDir(new File(this.outputDir, FileUtil.getName(this.basePath)));
      } else {
         actualFile = lclFile.substring(this.basePath.length());
         if (!actualFile.startsWith("/") && !actualFile.startsWith("\\")) {
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         } else {
            actualFile = actualFile.substring(1);
            return this.requireInOutputDir(new File(this.outputDir, actualFile));
         }
      }
   }

   /**
    * Normalizes both paths so "." and ".." segments are resolved first; a result such as
    * outputDir/"../x" then fails the prefix test and is rejected with IllegalArgumentException
    * instead of being returned.
    */
   private File requireInOutputDir(File f) {
      if ("".equals(this.outputDir.getPath())) {
         return f;
      }

      Path base = this.outputDir.getAbsoluteFile().toPath().normalize();
      Path target = f.getAbsoluteFile().toPath().normalize();
      if (!target.startsWith(base)) {
         throw new IllegalArgumentException("Path is outside the restore folder: " + f.getPath());
      }

      return f;
   }

   /**
    * A chain is consistent when every item after the first names the previous item's chain key as
    * its own previous key, e.g. keys A then B with B's previous key A; the first item is never
    * checked, so empty and single-item lists are always consistent.
    */
   final boolean isConsistentChain(ArrayList delta) {
      String currentChecksum = "";

      for(int i = 0; i < delta.size(); ++i) {
         DeltaItem d = (DeltaItem)delta.get(i);
         if (i != 0 && !currentChecksum.equals(d.getPreviousChainKey())) {
            return false;
         }

         currentChecksum = d.getChainKey();
      }

      return true;
   }

   /**
    * Restores one Exchange mailbox message: it decrypts the message to a local file, hands that
    * file to the manager for import, then deletes the local top-level folder it came through.
    * Nodes with directory entries are skipped without any message. If the mailbox already holds a
    * message, it is compared field by field, and the overwrite choice decides whether to go on.
    */
   public final void restoreExchangeMessage(ExchangeNode mbxNode, MSExchangeMessageBackupManager mgr) throws MSExMessageExpt, UserInterruptedException {
      if (this.cancelled) {
         throw new UserInterruptedException(this.userInterruptedMsg);
      } else if (mbxNode.getDirEntries().isEmpty()) {
         ArrayList deltaBackset = new ArrayList();
         ArrayList fullBackset = new ArrayList();
         String sui = mbxNode.getPath();
         File lclFile = this.resolveLocalFile(sui);
         // Resolved before any restore so the whole first path segment under outputDir can be
         // deleted once the message has been imported.
         File topFile = this.resolveTopLevelFile(sui);
         String bmeName = mbxNode.getLastModified();
         long actualModTime = bmeName != null && !"".equals(bmeName) ? Long.parseLong(bmeName) : 0L;
         if (actualModTime > 19700000000000000L) {
            Date dt = DateUtil.parse(bmeName, "yyyyMMddHHmmssSSS");
            actualModTime = dt != null ? dt.getTime() : 0L;
         }

         // A null node means the manager found nothing at this path, so the message is restored
         // with no duplicate or overwrite checks.
         ExMessageNodes.Node fileNode = mgr.getSingleNode(mbxNode.getPath());
         String id;
         String from;
         String to;
         String subject;
         String receivedDate;
         String sentDate;
         String sameMsg;
         if (fileNode != null) {
            ExMessageNodes.ExMessageMailNode exNode = (ExMessageNodes.ExMessageMailNode)fileNode;
            id = exNode.getId();
            from = exNode.getFrom();
            to = exNode.getTo();
            subject = exNode.getSubject();
            receivedDate = exNode.getReceivedDate();
            sentDate = exNode.getSentDate();
            // All six fields must match exactly for the message to count as already present.
            if (id.equals(mbxNode.getMessageId()) && from.equals(mbxNode.getFrom()) && to.equals(mbxNode.getTo()) && subject.equals(mbxNode.getSubject()) && receivedDate.equals(mbxNode.getReceivedDate()) && sentDate.equals(mbxNode.getSentDate())) {
               sameMsg = resources.getMessage("MAIL_SAME_MAIL_MSG", lclFile.getAbsolutePath());
               this.reporter.addMessage(sameMsg);
               return;
            }

            if ("".equals(id)) {
               sameMsg = resources.getMessage("BS_MSEXCHANGE_NOT_FOUND");
               this.reporter.addMessage(sameMsg);
               return;
            }

            // Uses the same overwriteAction codes as askOverwrite; a dialog choice of 4, 2 or 5
            // skips the message, and the choice is kept for the next message.
            if (this.overwriteAction == 2) {
               sameMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", lclFile.getAbsolutePath());
               this.reporter.addMessage(sameMsg);
               return;
            }

            int retVal;
            if (this.overwriteAction != 0) {
               OverwriteDialog od = new OverwriteDialog(this.parentDialog, lclFile.getAbsolutePath());
               od.setVisible(true);
               retVal = od.getChoice();
               this.overwriteAction = retVal;
               if (retVal == 4 || retVal == 2 || retVal == 5) {
                  sameMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", lclFile.getAbsolutePath());
                  this.reporter.addMessage(sameMsg);
                  return;
               }

               if (retVal == 1) {
                  ;
               }
            }
         }

         // From here on the steps match restoreDeltaFile, except that paths are shown in web
         // display form and no permissions are applied.
         ArrayList deltaItems = mbxNode.getChecksumList();
         if (!this.isConsistentChain(deltaItems)) {
            this.reporter.addMessage(resources.getMessage("DELTA_CORRUPT"));
         } else {
            for(int i = 0; i < deltaItems.size(); ++i) {
               if (this.cancelled) {
                  throw new UserInterruptedException(this.userInterruptedMsg);
               }

               DeltaItem d = (DeltaItem)deltaItems.get(i);
               if (d.isDelta()) {
                  deltaBackset.add(d);
               } else {
                  fullBackset.add(d);
               }
            }

            try {
               this.reporter.setCurrentPath(MAPINodes.getWebDisplayPath(mbxNode.getPath()));
               this.reporter.setCurrentFileSize(new Long(mbxNode.getSize()));
               this.reporter.setCurrentFile(MAPINodes.getWebDisplayPath(lclFile.getAbsolutePath()));
               File storeDir = lclFile.getParentFile();
               File fullTmp = new File(storeDir, "_decryptFull.tmp");
               if (deltaBackset.size() == 0) {
                  FullRestorer fr = new FullRestorer(fullBackset, this.encryptKey, storeDir, lclFile, this.reporter, this.parentDialog, this);
                  fr.restore();
                  this.setFileLastModified(lclFile, actualModTime);
               } else {
                  this.deltaContext = new DeltaContext();
                  File deltaTmp = new File(storeDir, "_decryptDelta.tmp");

                  try {
                     DeltaRestorer dr = new DeltaRestorer(deltaBackset, fullBackset, this.encryptKey, storeDir, deltaTmp, fullTmp, this.reporter, this.parentDialog, this, this.deltaContext);
                     dr.restore();
                     if (this.cancelled) {
                        throw new UserInterruptedException(this.userInterruptedMsg);
                     }

                     this.reporter.addMessage(this.mergeDecryptFileMsg);
                     DeltaMerger dm = new DeltaMerger(fullTmp, deltaTmp, this.deltaContext);
                     dm.mergeTo(lclFile);
                     this.setFileLastModified(lclFile, actualModTime);
                  } finally {
                     fullTmp.delete();
                     deltaTmp.delete();
                  }
               }

               this.reporter.setFileCompleted(MAPINodes.getWebDisplayPath(mbxNode.getPath()));
               // Only messages with an id are imported into the mailbox; without one the decrypted
               // file stays on disk.
               if (mbxNode.getMessageId() != null && !"".equals(mbxNode.getMessageId())) {
                  mgr.restoreMSExchangeMessage(mbxNode.getPath(), lclFile.getAbsolutePath());
                  // The top-level folder is removed after the import, deleting the staged file and
                  // anything else restored under that folder.
                  if (topFile.exists()) {
                     FileUtil.deleteAll(topFile);
                  }
               }
            } catch (RestoreException ex) {
               this.reporter.addMessage(ex.getMessage());
            } catch (UserInterruptedException ex) {
               throw ex;
            } catch (AccessException ex) {
               throw new UserInterruptedException(this.userInterruptedMsg);
            } catch (Exception e) {
               this.reporter.addMessage(e.getMessage());
            }

         }
      }
   }

   /**
    * Restores one MAPI mailbox message by decrypting it into a temp .msg file in the folder that
    * maps to the message's parent path. The file is then imported with the manager, and that whole
    * folder is deleted afterwards. Unlike the Exchange path, every non-interruption error here is
    * reported as a message rather than thrown.
    */
   public final void restoreMapiMessage(ExchangeNode mbxNode, MAPIExMessageBackupManager mgr) throws UserInterruptedException {
      if (this.cancelled) {
         throw new UserInterruptedException(this.userInterruptedMsg);
      } else if (mbxNode.getDirEntries().isEmpty()) {
         ArrayList deltaBackset = new ArrayList();
         ArrayList fullBackset = new ArrayList();
         ArrayList deltaItems = mbxNode.getChecksumList();
         File lclFile = this.resolveLocalFile(mbxNode.getPath());
         String sui = MAPINodes.getParentPath(mbxNode.getPath());
         File storeDir = this.resolveLocalFile(sui);
         // The current time in milliseconds makes the temp file name unique for each message
         // within the same folder.
         String mapTime = (new StringBuffer()).append(Long.toString(System.currentTimeMillis())).append(".msg").toString();
         File mapFile = new File(storeDir, mapTime);

         try {
            // If the message is already in the mailbox it is reported and skipped; a failure of
            // this check is ignored and the restore goes ahead.
            boolean fileExist = mgr.isMessageExist(sui, mbxNode.getMessageId());
            String sameMsg;
            if (fileExist) {
               sameMsg = resources.getMessage("MAIL_SAME_MAIL_MSG", MAPINodes.getDisplayPath(mbxNode.getPath(), mbxNode.getSubject()));
               this.reporter.addMessage(sameMsg);
               return;
            }
         } catch (Exception ignored) {
         }

         if (!this.isConsistentChain(deltaItems)) {
            this.reporter.addMessage(resources.getMessage("DELTA_CORRUPT"));
         } else {
            for(int i = 0; i < deltaItems.size(); ++i) {
               if (this.cancelled) {
                  throw new UserInterruptedException(this.userInterruptedMsg);
               }

               DeltaItem d = (DeltaItem)deltaItems.get(i);
               if (d.isDelta()) {
                  deltaBackset.add(d);
               } else {
                  fullBackset.add(d);
               }
            }

            try {
               this.reporter.setCurrentPath(MAPINodes.getDisplayPath(mbxNode.getPath(), mbxNode.getSubject()));
               this.reporter.setCurrentFileSize(new Long(mbxNode.getSize()));
               this.reporter.setCurrentFile(lclFile.getAbsolutePath());
               File restoreTmp = new File(storeDir, "_decryptFull.tmp");
               if (deltaBackset.size() == 0) {
                  // Both branches write to the temp .msg file rather than the resolved local path,
                  // and no modified time is set because the file is only staged for import.
                  FullRestorer fr = new FullRestorer(fullBackset, this.encryptKey, storeDir, mapFile, this.reporter, this.parentDialog, this);
                  fr.restore();
               } else {
                  this.deltaContext = new DeltaContext();
                  File deltaTmp = new File(storeDir, "_decryptDelta.tmp");

                  try {
                     DeltaRestorer dr = new DeltaRestorer(deltaBackset, fullBackset, this.encryptKey, storeDir, deltaTmp, restoreTmp, this.reporter, this.parentDialog, this, this.deltaContext);
                     dr.restore();
                     if (this.cancelled) {
                        throw new UserInterruptedException(this.userInterruptedMsg);
                     }

                     this.reporter.addMessage(this.mergeDecryptFileMsg);
                     DeltaMerger dm = new DeltaMerger(restoreTmp, deltaTmp, this.deltaContext);
                     dm.mergeTo(mapFile);
                  } finally {
                     restoreTmp.delete();
                     deltaTmp.delete();
                  }
               }

               this.reporter.setFileCompleted(MAPINodes.getDisplayPath(mbxNode.getPath(), mbxNode.getSubject()));
               // Without a message id there is nothing to import, so the method returns and the
               // staging folder is kept.
               if (mbxNode.getMessageId() == null || "".equals(mbxNode.getMessageId())) {
                  return;
               }

               try {
                  mgr.restoreMessage(sui, mapFile.getAbsolutePath());
               } catch (MSExMessageExpt restoreEx) {
                  Log.info("LocalDecryCmd", "Restart MAPI Session");
                  mgr.refreshSession();
                  mgr.restoreMessage(sui, mapFile.getAbsolutePath());
               } catch (Exception e) {
                  this.reporter.addMessage(e.getMessage());
               }

               // Deletes the whole staging folder, including the temp .msg file.
               if (storeDir.exists()) {
                  FileUtil.deleteAll(storeDir);
               }
            } catch (AccessException ex) {
               throw new UserInterruptedException(this.userInterruptedMsg);
            } catch (Exception e) {
               this.reporter.addMessage(e.getMessage());
            }

         }
      }
   }

   /**
    * Returns outputDir joined with the first segment before "/", e.g. "Inbox/Sub/msg" gives
    * outputDir/"Inbox"; a name without "/" is used whole.
    */
   private final File resolveTopLevelFile(String mbxName) {
      if (mbxName.indexOf("/") != -1) {
         String topName = mbxName.substring(0, mbxName.indexOf("/"));
         return this.requireInOutputDir(new File(this.outputDir, topName));
      } else {
         return this.requireInOutputDir(new File(this.outputDir, mbxName));
      }
   }

   /**
    * Applies a saved permission string to an existing local path. It runs only on Mac builds or
    * when confirmOverwrite is set. The string holds "OS=" followed by a three-letter code, WIN,
    * LIN or MAC, which chooses how the rest is parsed. Any other code, a string under six
    * characters, a missing target or differing file names does nothing beyond a possible message.
    * Every outcome is reported to the reporter and no exception leaves the method.
    */
   private final void restorePermissions(FileSecurityInfo fileObj, boolean isDirectory, boolean isEmptyDir) {
      if (BuildFlags.isMac || this.confirmOverwrite) {
         String lclFileName = fileObj.getOriginalPath();
         String sourceFileName = fileObj.getLocalPath();
         String attributes = fileObj.getPermission();
         if (!FileUtil.exists(new File(sourceFileName))) {
            String errMsg = resources.getMessage("BS_FILE_DOES_NOT_EXIST", sourceFileName);
            this.reporter.addMessage(errMsg);
         } else {
            // Needs at least "OS=" plus three characters before the code can be read; the second
            // length check covers a marker found further into the string.
            if (attributes != null && attributes.length() >= "OS=".length() + 3) {
               int osindex = attributes.indexOf("OS=") + "OS=".length();
               if (attributes.length() < osindex + 3) {
                  return;
               }

               String os = attributes.substring(osindex, osindex + 3);
               if (!FileUtil.exists(new File(sourceFileName))) {
                  String errMsg = resources.getMessage("BS_FILE_DOES_NOT_EXIST", sourceFileName);
                  this.reporter.addMessage(errMsg);
                  return;
               }

               // Only the last name segments are compared, so a file restored under a different
               // folder name still qualifies.
               if (this.isSameFileName(lclFileName, sourceFileName)) {
                  int attrIdx;
                  int sdIdx;
                  String win_attr;
                  String win_sd;
                  String curSD;
                  int srcAttr;
                  int curAttr;
                  String errMsg;
                  if ("WIN".equals(os)) {
                     if (permissionsSupported) {
                        try {
                           // WIN data is laid out as ATTR=<number>SD=<descriptor>, so the
                           // attribute number is the text between the two markers and the
                           // descriptor is everything after SD=.
                           attrIdx = attributes.indexOf("ATTR=") + "ATTR=".length();
                           sdIdx = attributes.indexOf("SD=");
                           if (attrIdx < 0 || sdIdx < 0) {
                              return;
                           }

                           win_attr = attributes.substring(attrIdx, sdIdx);
                           win_sd = attributes.substring(sdIdx + "SD=".length());
                           srcAttr = win_attr != null && !"".equals(win_attr) ? Integer.parseInt(win_attr) : 0;
                           curSD = windowsUtil.getSecurityDescriptor(sourceFileName);
                           curAttr = windowsUtil.getFileAttr(sourceFileName);
                           // Nothing is written when the current descriptor and attributes already
                           // match, or when the saved descriptor is empty and the attribute number
                           // is 0.
                           if (this.isSameSecurityDescriptor(curSD, win_sd) && curAttr == srcAttr || "".equals(win_sd) && 0 == srcAttr) {
                              errMsg = resources.getMessage("BS_SAME_PERMISSION_FOUND", sourceFileName);
                              if (isDirectory && isEmptyDir) {
                                 errMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", sourceFileName);
                              }

                              this.reporter.addMessage(errMsg);
                           } else {
                              errMsg = resources.getMessage("BS_FPERMIT_SET_PERMISSION", sourceFileName);
                              this.reporter.addMessage(errMsg);
                              // Drive roots get only the descriptor; any other path gets
                              // attributes and descriptor together.
                              if (this.isInPermissionPaths(sourceFileName)) {
                                 windowsUtil.setSecurityDescriptor(sourceFileName, win_sd);
                              } else {
                                 windowsUtil.setFileAttrWithSecurityDescriptor(sourceFileName, win_sd, srcAttr);
                              }
                           }
                        } catch (Exception e) {
                           errMsg = resources.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", sourceFileName);
                           this.reporter.addMessage(errMsg);
                        }
                     }
                  } else if ("LIN".equals(os)) {
                     if (BuildFlags.isLinux) {
                        try {
                           // LIN data is laid out as GID=<gid>UID=<uid>SD=<mode>, e.g.
                           // "GID=5UID=7SD=420" gives gid 5, uid 7 and mode 420, each parsed as a
                           // decimal integer with empty text read as 0.
                           attrIdx = attributes.indexOf("GID=") + "GID=".length();
                           sdIdx = attributes.indexOf("UID=") + "UID=".length();
                           int modeIdx = attributes.indexOf("SD=") + "SD=".length();
                           if (attrIdx < 0 || sdIdx < 0 || modeIdx < 0) {
                              return;
                           }

                           win_attr = attributes.substring(attrIdx, attributes.indexOf("UID="));
                           int lin_gid = win_attr != null && !"".equals(win_attr) ? Integer.parseInt(win_attr) : 0;
                           win_sd = attributes.substring(sdIdx, attributes.indexOf("SD="));
                           int lin_uid = win_sd != null && !"".equals(win_sd) ? Integer.parseInt(win_sd) : 0;
                           curSD = attributes.substring(modeIdx);
                           srcAttr = curSD != null && !"".equals(curSD) ? Integer.parseInt(curSD) : 0;
                           // The owner, group and mode must all match for the file to count as
                           // unchanged; otherwise all three are written together.
                           if (lin_gid == linuxUtil.getGID(sourceFileName) && lin_uid == linuxUtil.getUID(sourceFileName) && srcAttr == linuxUtil.getMode(sourceFileName)) {
                              errMsg = resources.getMessage("BS_SAME_PERMISSION_FOUND", sourceFileName);
                              if (isDirectory && isEmptyDir) {
                                 errMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", sourceFileName);
                              }

                              this.reporter.addMessage(errMsg);
                           } else {
                              errMsg = resources.getMessage("BS_FPERMIT_SET_PERMISSION", sourceFileName);
                              this.reporter.addMessage(errMsg);
                              linuxUtil.setFileModePermission(sourceFileName, lin_uid, lin_gid, srcAttr);
                           }
                        } catch (Exception e) {
                           errMsg = resources.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", sourceFileName);
                           this.reporter.addMessage(errMsg);
                        }
                     }
                  } else if ("MAC".equals(os)) {
                     try {
                        // MAC data is laid out as VERSION=<v>INFO=<info>FORK=<fork>; it is used
                        // only on a 10.2-or-later Mac whose OS version string starts with the
                        // saved version.
                        attrIdx = attributes.indexOf("VERSION=") + "VERSION=".length();
                        sdIdx = attributes.indexOf("INFO=");
                        int forkIdx = attributes.indexOf("FORK=");
                        if (attrIdx < 0 || sdIdx < 0 || forkIdx < 0) {
                           return;
                        }

                        int infoIdx = sdIdx + "INFO=".length();
                        String sVer = attributes.substring(attrIdx, attributes.indexOf("INFO="));
                        if (isMacOs10_2Plus && BuildFlags.osVersion.startsWith(sVer)) {
                           win_sd = attributes.substring(infoIdx, forkIdx);
                           curSD = attributes.substring(forkIdx + "FORK=".length());
                           String source_curSD = "";
                           String source_curFork = "";
                           source_curSD = macUtil.getFileInfo(sourceFileName);
                           source_curFork = macUtil.getFileFork(sourceFileName);
                           if (this.isSameMacFileInfo(source_curSD, win_sd) && curSD.equals(source_curFork)) {
                              errMsg = resources.getMessage("BS_SAME_RESOURCE_FOUND", sourceFileName);
                              if (isDirectory && isEmptyDir) {
                                 errMsg = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", sourceFileName);
                              }

                              this.reporter.addMessage(errMsg);
                           } else {
                              errMsg = resources.getMessage("BS_FRESOURCE_SET_RESOURCE", sourceFileName);
                              this.reporter.addMessage(errMsg);
                              // Info and fork are restored separately, each only when it differs
                              // and the saved value is not empty.
                              if (!this.isSameMacFileInfo(source_curSD, win_sd) && !"".equals(win_sd)) {
                                 macUtil.restoreFileInfo(sourceFileName, win_sd);
                              }

                              if (!curSD.equals(source_curFork) && !"".equals(curSD)) {
                                 macUtil.restoreFileFork(sourceFileName, curSD);
                              }
                           }
                        }
                     } catch (Exception e) {
                        errMsg = resources.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", sourceFileName);
                        // On Mac builds the failure text names resources instead of permissions.
                        if (BuildFlags.isMac) {
                           errMsg = resources.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", sourceFileName);
                        }

                        this.reporter.addMessage(errMsg);
                     }
                  }
               }

            }
         }
      }
   }

   private final boolean isSameFileName(String filename1, String filename2) {
      File f1 = new File(filename1);
      File f2 = new File(filename2);
      return f1.getName().equals(f2.getName());
   }

   /**
    * Returns true only when the path exactly equals one of the listed drive roots; a path inside a
    * drive does not count.
    */
   public final boolean isInPermissionPaths(String targetPath) {
      String[] sourcePaths = DriveUtil.listDrives();

      for(int i = 0; i < sourcePaths.length; ++i) {
         if (targetPath.equals(sourcePaths[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Descriptors count as the same when equal, or when their UTF-8 lengths differ by exactly two
    * bytes, the length of "AI", e.g. 100 and 102 bytes; only the lengths are compared in that
    * case.
    */
   public final boolean isSameSecurityDescriptor(String source_sd, String win_sd) {
      if (source_sd.equals(win_sd)) {
         return true;
      } else {
         try {
            int sourceLen = source_sd.getBytes("UTF8").length;
            int winLen = win_sd.getBytes("UTF8").length;
            int aiLen = "AI".getBytes("UTF8").length;
            return Math.abs(sourceLen - winLen) == aiLen;
         } catch (UnsupportedEncodingException e) {
            return false;
         }
      }
   }

   // Compares the two file info blocks while ignoring bytes 14-15, 40-47 and 136-139.
   public final boolean isSameMacFileInfo(String CurInfo, String mac_info) {
      // Both decoded buffers must be at least 140 bytes long; a shorter or undecodable value ends
      // in the catch or null check and returns false.
      try {
         byte[] CurInfoBuffer = ByteUtil.decode(CurInfo);
         byte[] info_byte = ByteUtil.decode(mac_info);
         if (CurInfoBuffer == null || info_byte == null) {
            return false;
         }

         // The saved bytes are written back only on the unequal path, leaving both buffers as
         // decoded before returning false.
         byte[] curBuffer1 = new byte[2];
         byte[] curBuffer2 = new byte[8];
         byte[] curBuffer3 = new byte[4];
         byte[] infoBuffer1 = new byte[2];
         byte[] infoBuffer2 = new byte[8];
         byte[] infoBuffer3 = new byte[4];

         int j;
         for(j = 14; j < 16; ++j) {
            curBuffer1[j - 14] = CurInfoBuffer[j];
            infoBuffer1[j - 14] = info_byte[j];
            Arrays.fill(CurInfoBuffer, j, j + 1, (byte)0);
            Arrays.fill(info_byte, j, j + 1, (byte)0);
         }

         for(j = 40; j < 48; ++j) {
            curBuffer2[j - 40] = CurInfoBuffer[j];
            infoBuffer2[j - 40] = info_byte[j];
            Arrays.fill(CurInfoBuffer, j, j + 1, (byte)0);
            Arrays.fill(info_byte, j, j + 1, (byte)0);
         }

         for(j = 136; j < 140; ++j) {
            curBuffer3[j - 136] = CurInfoBuffer[j];
            infoBuffer3[j - 136] = info_byte[j];
            Arrays.fill(CurInfoBuffer, j, j + 1, (byte)0);
            Arrays.fill(info_byte, j, j + 1, (byte)0);
         }

         if (Arrays.equals(CurInfoBuffer, info_byte)) {
            return true;
         } else {
            for(j = 14; j < 16; ++j) {
               Arrays.fill(CurInfoBuffer, j, j + 1, curBuffer1[j - 14]);
               Arrays.fill(info_byte, j, j + 1, infoBuffer1[j - 14]);
            }

            for(j = 40; j < 48; ++j) {
               Arrays.fill(CurInfoBuffer, j, j + 1, curBuffer2[j - 40]);
               Arrays.fill(info_byte, j, j + 1, infoBuffer2[j - 40]);
            }

            for(j = 136; j < 140; ++j) {
               Arrays.fill(CurInfoBuffer, j, j + 1, curBuffer3[j - 136]);
               Arrays.fill(info_byte, j, j + 1, infoBuffer3[j - 136]);
            }

            return false;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Shows the key dialog and maps its result: 2 returns "skip", 0 returns "cancel", and any other
    * result returns the entered key, so callers must test for those two words before using the
    * value as a key.
    */
   public String promptEncryptKey() {
      EncryptKeyInput inputPanel = new EncryptKeyInput();
      InputDialogResult idResult = new InputDialogResult();
      InputDialog keyDialog = new InputDialog(this.parentDialog, "Input", resources.getMessage("INPUT_ENCRYPT_KEY"), inputPanel, idResult);
      keyDialog.setVisible(true);
      if (idResult.getResult() == 2) {
         return "skip";
      } else {
         return idResult.getResult() == 0 ? "cancel" : inputPanel.getKey();
      }
   }

   /**
    * On Windows the time is set only if the WindowsUtil helper was created; on other systems
    * File.setLastModified is called by reflection. Every failure is ignored, so a wrong or missing
    * time never stops a restore.
    */
   public final void setFileLastModified(File f, long time) {
      try {
         if (BuildFlags.isWindows) {
            if (LocalDecryptCommand.windowsUtil != null) {
               LocalDecryptCommand.windowsUtil.setLastModified(f.getAbsolutePath(), time);
            }
         } else {
            Method mthd = f.getClass().getMethod("setLastModified", Long.TYPE);
            mthd.invoke(f, new Long(time));
         }
      } catch (Exception ignored) {
      }

   }

   public final void setEncryptKey(String en) {
      this.encryptKey = en;
   }

   /**
    * Directories are always allowed. Otherwise a stored 0 allows and a stored 2 skips without
    * asking. Any other stored value shows the dialog, whose choice is stored for later entries. A
    * choice of 4, 2 or 5 skips with a message, and every other choice allows the overwrite.
    */
   protected boolean askOverwrite(File file) throws IOException {
      if (file.isDirectory()) {
         return true;
      } else {
         String message;
         if (this.overwriteAction == 2) {
            message = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", file.getAbsolutePath());
            this.reporter.addMessage(message);
            return false;
         } else if (this.overwriteAction == 0) {
            return true;
         } else {
            OverwriteDialog od = new OverwriteDialog(this.parentDialog, file.getAbsolutePath());
            od.setVisible(true);
            int retVal = od.getChoice();
            this.overwriteAction = retVal;
            if (retVal != 4 && retVal != 2 && retVal != 5) {
               if (retVal == 1) {
                  return true;
               } else {
                  return true;
               }
            } else {
               message = resources.getMessage("LOCAL_DECRYPT_CMD_SKIP_MSG", file.getAbsolutePath());
               this.reporter.addMessage(message);
               return false;
            }
         }
      }
   }

   /**
    * Gives other code the context from the most recent delta restore; it is null until one has run
    * and is replaced by each later one.
    */
   static final DeltaContext getDeltaContext(LocalDecryptCommand cmd) {
      return cmd.deltaContext;
   }

   static {
      // Platform flags are read once at class load, so the helpers and the WIN permission switch
      // are fixed for the life of the process.
      permissionsSupported = BuildFlags.isWindowsNt || BuildFlags.isWindows2000 || BuildFlags.isWindowsXp;
      isWindows = System.getProperty("os.name").startsWith("Windows");
      if (BuildFlags.isWindows) {
         LocalDecryptCommand.windowsUtil = new WindowsUtil();
      }

      if (BuildFlags.isLinux) {
         linuxUtil = new LinuxUtil();
      }

      if (isMacOs10_2Plus) {
         macUtil = new MacUtil();
      }

   }
}
