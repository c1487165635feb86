/*
 * Turns a backup set's computed changes into batches of upload requests and puts each finished
 * batch on a shared task queue for a consumer to send. run() drives runBackup(), which first
 * publishes a total entry count and a size estimate, then makes fixed-order passes over new,
 * updated, permission, moved, deleted and special entries from the change generator, and at the
 * end signals that no more requests will come. New and updated content flows through exportMail,
 * the add*Request helpers and addRequest, which share the currentRequest batch and split large
 * content into numbered parts that fit maxRequestSize. The metadata passes fill batches of their
 * own, capped by entry count as well as by size. Progress, counts and log lines go out as events
 * on the backup set event object.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * Each instance handles one backup session. The constructor attaches backupSetListener to the
 * event object and run() detaches it in a finally block, so the listener is attached only for the
 * span of one run. Every batch built here gets the same account, set, machine and session values.
 */
public class BackupRequestGenerator implements Runnable {

    /**
     * Read once from BuildFlags when the class loads and shared by every instance.
     */
    protected static boolean macOs102OrLater = BuildFlags.isMacOs102OrLater;

    /**
     * Both listeners receive this generator. backupSetListener stays on the backup set event for
     * the whole run. progressListener is attached to each DeltaContext for one file's delta
     * generation and detached in that file's cleanup block.
     */
    private RunEventListener backupSetListener = new BackupSetEventListener(this);
    private TaskEventListener progressListener = new TaskProgressListener(this);

    /**
     * Shared message bundle, looked up once at class load; every log, warning and error text below
     * is built from one of its keys.
     */
    protected static ObcRes resources = AppContext.getResources();

    /**
     * Identity values passed to every batch constructor. machineName is set to the login name from
     * the user profile.
     */
    protected String accountName,accountId,backupSetId,machineName;
    /**
     * "F" sends updated files as whole copies even when a delta could be made, and "D" picks the
     * differential wording for delta messages. An empty value is replaced by the set's own mode on
     * the first updated entry and then kept.
     */
    private String backupMode;
    /**
     * Taken from the change list when the run starts and shown as the total in every "n of total"
     * message.
     */
    protected int totalCount = 0;
    /**
     * Never reset between passes, so numbering runs from 1 up to totalCount across all passes, and
     * the pass order decides which entries get which numbers.
     */
    protected int processedCount;
    /**
     * maxRequestSize is the byte budget of one batch. totalSize is the grand total reported to
     * listeners and is adjusted as local copies and delta files appear. totalUploadSize grows by
     * bytes read for content and by perFileSize for each metadata entry. perFileSize is
     * estimatedSize divided by the number of deleted, moved and permission entries.
     */
    protected long maxRequestSize,totalSize,totalUploadSize,perFileSize, estimatedSize;
    /**
     * Supplies the session id that goes into every batch constructor.
     */
    protected SessionInfo backupOptions;
    /**
     * Receives every finished batch; a put here can throw InterruptedException, which is why most
     * methods declare it.
     */
    protected TaskQueue requestQueue;
    /**
     * Message key reported through getStopStatus; it starts as the success key and is changed only
     * through setStopStatus.
     */
    public String stopStatus = "BS_STOP_SUCCESS";
    /**
     * Checked before each pass, before each entry and on each buffer read. Once it is true the
     * running pass returns at once, and the batch it was filling is not queued.
     */
    protected boolean cancelled = false;

    // counts processed entries across all passes to trigger a periodic garbage collection
    protected int loopCount = 0;

    /**
     * The set being backed up: it supplies the limits, delta settings, streams, temporary file
     * locations and the type string that selects the mail-specific paths.
     */
    protected BackupSet backupSet;
    /**
     * Source of all entries and counts. It is read when runBackup starts and by each pass, so
     * setFileList must be called before run() for the new list to take effect.
     */
    protected BackupSetChangeGenerator fileList;
    /**
     * Every progress, size and log event goes through this object.
     */
    protected BackupSetEvent backupSetEvent;

    /**
     * The batch being filled by the new and updated passes. addRequest replaces it whenever it
     * fills, so code that adds to it must read the field afresh and not keep an earlier reference.
     */
    protected RequestBatch currentRequest;
    /**
     * Gives the user profile, the license and the runtime class used to look up batch
     * constructors.
     */
    protected AppContext context;

    /**
     * Null until the first delta is generated. Each delta file gets a fresh DeltaContext carrying
     * the progress listener.
     */
    protected DeltaContext deltaState = null;

    /** The message of a MAPI set whose export is being sent, or null. */
    private BackupFileEntry mailItem = null;

    /**
     * maxRequestSize is read once here, so later changes to the set's limit do not affect this
     * run. The account name and id come from the context's user profile.
     */
    public BackupRequestGenerator(BackupSetChangeGenerator fileList, BackupSetEvent backupSetEvent,
                                  BackupSet backupSet, String accountName, TaskQueue requestQueue,
                                  SessionInfo backupOptions, AppContext context, String backupMode) {

        this.backupSet = backupSet;
        this.fileList = fileList;
        this.maxRequestSize = backupSet.getMaxRequestSize();
        this.backupSetEvent = backupSetEvent;
        this.requestQueue = requestQueue;
        this.context = context;

        this.accountName = context.getUserProfile().getLoginName();
        this.accountId = context.getUserProfile().getUserId();
        this.backupSetId = backupSet.getId();

        this.machineName = accountName;
        this.backupOptions = backupOptions;

        // From here until run() finishes, events fired on the set reach this generator.
        this.backupSetEvent.addListener(backupSetListener);

        // an empty backup mode is resolved from the backup set when updated files are processed
        this.backupMode = backupMode;
    }

    /**
     * InterruptedException is printed and logged. Other exceptions from the passes are caught
     * inside runBackup. The finally block detaches the listener whichever way the run ends.
     */
    public final void run() {
        try {
            runBackup();
        } catch (InterruptedException e) {
            e.printStackTrace();
            backupSetEvent.fireLogErrorEvent(e);
        } finally {
            backupSetEvent.removeListener(backupSetListener);
        }
    }

    public final String getStopStatus() {
        return stopStatus;
    }

    public final void setStopStatus(String stopStatus) {
        this.stopStatus = stopStatus;
    }

    protected final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Publishes the count and the size estimate before any request is made, so progress displays
     * have a total from the first entry on, then runs the passes and always signals the end.
     */
    private final void runBackup() throws InterruptedException {
        totalCount = fileList.getTotalCount();
        backupSetEvent.fireSetTotalNoProcessEvent(new Integer(fileList.getTotalCount()));

        // estimate the size of the deleted, moved and permission requests
        int countFiles = fileList.getDeletedFileListSize() +
                fileList.getMovedFileListSize() +
                fileList.getPermissionFileListSize();

        long dirSize = fileList.getTotalSize();

        // With no such entries the division is skipped, so a zero count never divides;
        // estimatedSize then keeps its current value, which is 0 on a fresh instance.
        if (countFiles != 0) {
            if (dirSize == 0)
                estimatedSize = countFiles;
            else
                estimatedSize = estimateOverhead(fileList);
            perFileSize = estimatedSize / countFiles;
        }

        totalSize = dirSize + estimatedSize;
        backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));

        // The passes run in this fixed order. An exception in one pass skips all later passes but
        // is only logged, not rethrown.
        try {
            processNewFiles();
            processUpdatedFiles();
            processPermissions();
            processMovedFiles();
            processDeletedFiles();
            processSpecialFiles();
        } catch (Exception e) {
            e.printStackTrace();
            backupSetEvent.fireLogErrorEvent(e);
        } finally {
            // Fired in finally so the consumer always learns that the stream of batches has ended,
            // even after an exception.
            backupSetEvent.fireNoMoreRequestEvent("");
        }
    }

    /**
     * Builds a throwaway request only for its runtime class; processNewFileRequests then creates
     * the real batches reflectively with the session's values. These methods are protected and not
     * final, so a subclass can pass a different batch class.
     */
    protected void processNewFiles()
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        processNewFileRequests(new NewFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Same pattern as the new-file pass: the instance exists only to supply the batch class.
     */
    protected void processUpdatedFiles()
            throws IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException {

        processUpdatedFileRequests(new UpdatedFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Supplies the batch class for the deleted-entry pass.
     */
    protected void processDeletedFiles()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {

        processDeletedFileRequests(new DeletedFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Supplies the batch class for the moved-entry pass.
     */
    protected void processMovedFiles()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {

        processMovedFileRequests(new MovedFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Supplies the batch class for the special pass, whose default does nothing.
     */
    protected void processSpecialFiles()
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {

        processSpecialFileRequests(new SpecialFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Sends every new entry. Directories become empty "T" requests; files are streamed into
     * currentRequest, and large ones are split into parts by addRequest. A failure on one file is
     * logged and the loop goes on to the next entry.
     */
    protected void processNewFileRequests(Class clazz)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        if (cancelled) {
            return;
        }

        // An empty iterator returns before any batch is built, so nothing is queued for this pass.
        Iterator it = fileList.iterateNewFiles();
        if (!it.hasNext()) {
            return;
        }

        // getConstructor matches parameter types exactly, so the batch class needs a public
        // constructor taking four Strings, an int and exactly the runtime class of the context;
        // otherwise NoSuchMethodException is thrown and runBackup logs it and skips the remaining
        // passes.
        Class[] type = {String.class, String.class, String.class,
                String.class, Integer.TYPE, context.getClass()};
        Object[] parameter = {accountName, accountId, backupSetId,
                machineName, new Integer(backupOptions.getSessionId()), context};

        Constructor c = clazz.getConstructor(type);
        currentRequest = (RequestBatch) c.newInstance(parameter);

        while (it.hasNext()) {
            if (cancelled) {
                return;
            }
            // Incremented before the entry is handled, so messages show 1-based positions.
            processedCount++;

            // loopCount is shared by every pass, so with gcEnabled System.gc() runs on every 128th
            // entry overall (128, 256, ...); the mask keeps only the low seven bits.
            if (BuildFlags.gcEnabled && (++loopCount & 127) == 0) {
                System.gc();
            }

            BackupFileEntry nbfe = (BackupFileEntry) it.next();
            String localFileName = nbfe.getLocalPath();
            String fileName = nbfe.getName();

            backupSetEvent.fireSetCurrentFilenameEvent(fileName);
            boolean directory = nbfe.isDirectory();
            // A directory carries no content: flag "T" and zero sizes make addRequest add a single
            // empty request.
            if (directory) {
                addFileRequest(
                        clazz,                          // Class clazz,
                        localFileName,                  // String localFS,
                        fileName,                       // String localCCS,
                        "BS_NEW_FILE_PROCESS_WITH_COUNT",
                        "T",                            // String addFileFlag,
                        0,                              // long originalSize,
                        0,                              // long compressedSize,
                        "",                             // String DeltaFileHash,
                        nbfe.getCreationTime(),
                        nbfe.getLastModifiedTime(),
                        0,
                        processedCount,
                        totalCount
                );
            } else {
                // A new file qualifies for a local copy when delta is enabled and its size is
                // strictly above the set minimum. Example with a minimum of 1024: a 1024-byte file
                // is sent plainly, while a 1025-byte file is sent with zipFile written during the
                // read and then sent as a checksum request.
                boolean delta = backupSet.isDeltaEnabled();
                long fileSize = nbfe.getFileSize();
                boolean sizeq = fileSize > backupSet.getMinDeltaFileSize() && fileSize > 0;
                boolean sourceFileFlag = delta && sizeq;
                File zipFile;

                try {
                    // For a MAPI message this returns the path of a fresh export, which replaces
                    // the entry's local path for the rest of this iteration; the finally block
                    // deletes that export again.
                    localFileName = exportMail(nbfe);
                    if (sourceFileFlag) {
                        zipFile = backupSet.getZipFile(FileUtil.toLocalName(localFileName));
                        try {
                            // The total grows by the local file's current length, and listeners
                            // are told before the requests are built.
                            totalSize += zipFile.length();
                            backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));

                            // sourceFileFlag is true here, so addRequest opens the source stream
                            // with an output stream to zipFile and fills that file while the
                            // content is read.
                            addContentRequest(
                                    clazz,                                          // Class clazz,
                                    localFileName,                                  // String localFS,
                                    fileName,                                       // String localCCS,
                                    "BS_NEW_FILE_PROCESS_WITH_COUNT",
                                    sourceFileFlag,
                                    zipFile,                                        // File srcFile,
                                    "F",                                            // String addFileFlag,
                                    nbfe.getFileSize(),                             // long originalSize,
                                    nbfe.getTimestamp(),                            // long compressedSize,
                                    "",                                             // String DeltaFileHash,
                                    nbfe.getCreationTime(),
                                    nbfe.getLastModifiedTime(),
                                    nbfe.getFileSize(),
                                    processedCount,
                                    totalCount
                            );

                            // Sent after the content request because zipFile is only complete once
                            // the content has been read; the empty checksum type selects flag "C".
                            addChecksumRequest(
                                    clazz,                                          // Class clazz,
                                    zipFile.getPath(),                              // String localFS,
                                    fileName,                                       // String localCCS,
                                    zipFile.length(),
                                    zipFile.lastModified(),
                                    "",                                             // String checksumType,
                                    processedCount,
                                    totalCount
                            );
                        } finally {
                            // The local file is deleted whether or not the requests succeeded.
                            zipFile.delete();
                        }

                    } else {
                        // Plain path: no local copy, the content is streamed straight into
                        // currentRequest.
                        addFileRequest(
                                clazz,                                          // Class clazz,
                                localFileName,                                  // String localFS,
                                fileName,                                       // String localCCS,
                                "BS_NEW_FILE_PROCESS_WITH_COUNT",
                                "F",                                            // String addFileFlag,
                                nbfe.getFileSize(),                             // long originalSize,
                                nbfe.getTimestamp(),                            // long compressedSize,
                                "",                                             // String DeltaFileHash,
                                nbfe.getCreationTime(),
                                nbfe.getLastModifiedTime(),
                                nbfe.getFileSize(),
                                processedCount,
                                totalCount
                        );
                    }

                    // Temporary files of database-type sets are removed only when the run was not
                    // cancelled, so a cancelled run leaves the last file in place.
                    if (!cancelled)
                        deleteTempFile(localFileName);

                } catch (FileNotFoundException fnfe) {
                    // FileNotFoundException, whether from exportMail when a message is gone or
                    // from opening a file deleted after the scan, is logged as info to both logs
                    // and the loop carries on.
                    String errorMessage = resources.getMessage("BS_COUNT",
                            new Integer(processedCount),
                            new Integer(totalCount),
                            resources.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", fileName));
                    backupSetEvent.fireLogInfoEvent(errorMessage);
                    backupSetEvent.fireLogServerInfoEvent(errorMessage);
                } catch (Exception e) {
                    // Any other failure is logged as an error for this file only; the next entry
                    // is still processed.
                    String errorMessage = resources.getMessage("BS_COUNT",
                            new Integer(processedCount),
                            new Integer(totalCount),
                            resources.getMessage("BS_PROCESS_NEW_FILE_ERROR", fileName, e.getMessage()));
                    backupSetEvent.fireLogErrorEvent(errorMessage);
                } finally {
                    // Runs for files on every outcome, so mailItem never carries one message's
                    // mail info over to the next entry.
                    deleteMailExport(localFileName);
                }
            }
        }

        // send the remaining new files
        if (!currentRequest.isEmpty()) {
            // A batch that filled up was already queued inside addRequest, so only the remainder
            // is put here, and only when it holds something.
            requestQueue.put(currentRequest);
        }
    }

    /**
     * Sends each updated file as a delta, a whole copy with a local checksum file, or a plain
     * copy, chosen per entry from the set's delta settings, the entry's delta history and
     * checksum, the license and the backup mode.
     */
    protected final void processUpdatedFileRequests(Class clazz)
            throws IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException {

        if (cancelled) {
            return;
        }

        // An empty iterator returns before a batch is built.
        Iterator it = fileList.iterateUpdatedFiles();
        if (!it.hasNext()) {
            return;
        }

        // The same exact-type constructor rule as in the new-file pass applies to this batch
        // class.
        Class[] type = {String.class, String.class, String.class,
                String.class, Integer.TYPE, context.getClass()};
        Object[] parameter = {accountName, accountId, backupSetId,
                machineName, new Integer(backupOptions.getSessionId()), context};

        Constructor c = clazz.getConstructor(type);
        currentRequest = (RequestBatch) c.newInstance(parameter);

        while (it.hasNext()) {
            if (cancelled) {
                return;
            }
            processedCount++;

            // Same every-128th-entry collection as in the other passes, counted on the shared
            // loopCount.
            if (BuildFlags.gcEnabled && (++loopCount & 127) == 0) {
                System.gc();
            }

            BackupFileEntry nbfe = (BackupFileEntry) it.next();
            String localFileName = nbfe.getLocalPath();
            String fileName = nbfe.getName();
            backupSetEvent.fireSetCurrentFilenameEvent(fileName);
            long fileLength = nbfe.getFileSize();
            boolean delta = backupSet.isDeltaEnabled();
            boolean deltaHLChecksum = nbfe.hasChecksum();
            // Here the size test is "at least the minimum", while the new-file pass uses "above";
            // a file exactly at the minimum qualifies only here. fileLength > 0 also keeps the
            // ratio division below from dividing by zero.
            boolean sizeAboveLimit = (fileLength >= backupSet.getMinDeltaFileSize() && fileLength > 0);
            // A maximum of -1 means no limit. Example: with a maximum of 10, an entry already
            // holding 10 deltas is over the limit; with -1 it never is.
            boolean maxDeltaExceeded = nbfe.getDeltaCount() >= backupSet.getMaxDeltaCount() && backupSet.getMaxDeltaCount() != -1;

            // a delta backup is only made if
            // 1. delta backup is enabled
            // 2. the file size is above the limit
            // 3. the number of deltas does not exceed the maximum
            // 4. a checksum exists
            boolean srcFileFlag = delta && sizeAboveLimit && !maxDeltaExceeded && deltaHLChecksum;
            // Needs only delta enabled and size, so files that miss a delta because of the count
            // or the checksum still get a local copy and checksum request.
            boolean sourceFileFlag = delta && sizeAboveLimit;

            // Read from the license for each entry, so a change during the run takes effect on the
            // next file.
            boolean bIsDeltaBlockEnabled = context.getLicense().isDeltaBlockEnabled();

            // determine backup mode
            if ("".equals(backupMode)) {
                // Resolved on the first updated entry; once non-empty the mode stays fixed for the
                // remaining entries.
                backupMode = backupSet.getBackupMode();
            }

            try {
                localFileName = exportMail(nbfe);
                // A file that would get a delta but lacks the delta-block license is downgraded to
                // a whole copy with a local checksum file, and a warning goes to both logs.
                if (srcFileFlag && !bIsDeltaBlockEnabled) {
                    // block delta is not enabled, back up the whole file instead
                    srcFileFlag = false;
                    sourceFileFlag = true;

                    String warningMessage = resources.getMessage("BS_DELTA_BLOCK_NOT_ENABLED");
                    backupSetEvent.fireLogWarnEvent(warningMessage);
                    backupSetEvent.fireLogServerWarnEvent(warningMessage);
                } else if (delta && sizeAboveLimit && maxDeltaExceeded) {
                    String warningMessage = resources.getMessage("BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA",
                            new Object[]{fileName, Integer.toString(backupSet.getMaxDeltaCount())});
                    backupSetEvent.fireLogInfoEvent(warningMessage);
                    backupSetEvent.fireLogServerInfoEvent(warningMessage);
                } else if (delta && sizeAboveLimit && !deltaHLChecksum) {
                    String warningMessage = resources.getMessage("BS_DELTA_BLOCK_NO_CHECKSUM", new Object[]{fileName});
                    backupSetEvent.fireLogInfoEvent(warningMessage);
                    backupSetEvent.fireLogServerInfoEvent(warningMessage);
                }
                // Three outcomes: srcFileFlag leads to a delta or, in full mode, a whole copy;
                // sourceFileFlag alone gives a whole copy with a checksum file; otherwise the file
                // is sent plainly.
                if (srcFileFlag) {
                    File zipFile = backupSet.getZipFile(FileUtil.toLocalName(localFileName));
                    // Full mode skips delta generation even when a checksum exists and uses
                    // zipFile only as the local checksum copy.
                    if (!"F".equals(backupMode)) {
                        // not full backup, do delta check & delta file generate begin
                        String summaryInfo = "";
                        File deltaFile = backupSet.getDeltaFile(FileUtil.toLocalName(localFileName));
                        String checksumInfo = "";
                        // A fresh context per file; the progress listener is detached in the
                        // cleanup block after the requests are built.
                        deltaState = new DeltaContext();
                        deltaState.addListener(progressListener);
                        try {
                            // generate delta file
                            InputStream inputStream = null;
                            // Both the checksum description and the stream come from the server.
                            // If either call fails, summaryInfo is set, inputStream stays null,
                            // generation is skipped and the file goes out whole.
                            try {
                                DeltaEntry de = readChecksumInfo(fileName, nbfe.getChecksumHost(), backupMode);
                                checksumInfo = de.getChecksumInfo();
                                inputStream = openChecksumStream(fileName, nbfe.getChecksumHost(), backupMode);
                            } catch (Exception exception) {
                                summaryInfo = resources.getMessage("BS_DELTA_BLOCK_NO_CHECKSUM", fileName);
                            }

                            if (inputStream != null) {
                                // differential / incremental
                                String mode = "";
                                // Only "D" is worded as differential; any other non-full mode is
                                // worded as incremental.
                                if ("D".equals(backupMode)) {
                                    mode = resources.getMessage("DELTA_DIFFERENTIAL");
                                } else {
                                    mode = resources.getMessage("DELTA_INCREMENTAL");
                                }
                                String message = resources.getMessage("DELTA_GEN_DELTA_FILE", mode, checksumInfo);
                                backupSetEvent.fireLogInfoEvent(message);
                                backupSetEvent.fireLogServerInfoEvent(message);

                                try {
                                    File zipDir = zipFile.getParentFile();
                                    // The parent directory is created first, because opening the
                                    // FileOutputStream fails if it is missing.
                                    if (!zipDir.exists()) {
                                        zipDir.mkdirs();
                                    }
                                    int blockSize = nbfe.getBlockSize();
                                    // The writer uses the entry's block size and writes into
                                    // zipFile, while DeltaGenerator compares the local file with
                                    // the server checksum stream and writes the difference to
                                    // deltaFile.
                                    FixedLengthChecksum writer = new FixedLengthChecksum(blockSize, new DataOutputStream(new FileOutputStream(zipFile)));
                                    DeltaGenerator generator = new DeltaGenerator(writer, deltaState, localFileName, fileLength, fileName, deltaFile, inputStream);
                                    generator.generate();
                                } catch (AccessException e) {
                                    // the file cannot be accessed, skip it without a message
                                    continue;
                                } catch (DeltaCorruptException dce) {
                                    // A corrupt delta sets summaryInfo, so the file is sent whole
                                    // and the message is logged.
                                    summaryInfo = resources.getMessage("DS_DELTA_CORRUPT", fileName);
                                } finally {
                                    // Only reached when inputStream is non-null, so this close is
                                    // always on an open stream.
                                    inputStream.close();
                                }
                            }

                            // log summary info
                            boolean bSendDelta = false;
                            long compressionRatio = 0;
                            // An empty summaryInfo means the checksum was read and the delta
                            // generated. The ratio is the delta size as a whole percent of the
                            // file. Example: a 300,000-byte delta of a 1,000,000-byte file gives
                            // 30; it is sent as a delta when the set's ratio is 50, and whole when
                            // it is 30 or lower, since the test is strictly less.
                            if ("".equals(summaryInfo)) {
                                long deltaFileLength = deltaFile.length();
                                compressionRatio = deltaFileLength * 100 / fileLength;
                                String generateSummary = resources.getMessage("DB_DELTA_GENERATE_SUMMARY", new Object[]{
                                        SizeFormatter.formatSize(deltaFileLength, 1),
                                        SizeFormatter.formatSize(fileLength, 1),
                                        Long.toString(compressionRatio)
                                });
                                backupSetEvent.fireLogInfoEvent(generateSummary);
                                backupSetEvent.fireLogServerInfoEvent(generateSummary);

                                bSendDelta = compressionRatio < backupSet.getDeltaRatio();
                            }

                            // send delta request if the delta file is generated successfully & delta file size is lower than backup set ratio
                            if (bSendDelta) {
                                try {
                                    // The file's full size in the total is replaced by the lengths
                                    // of the delta and the checksum file that are actually sent.
                                    totalSize -= nbfe.getFileSize();
                                    totalSize += deltaFile.length();
                                    totalSize += zipFile.length();
                                    backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));
                                    // The delta request passes the backup mode as its flag, so for
                                    // "D" or "I" addRequest takes the request size from the delta
                                    // file on disk; checksumInfo from the server travels as the
                                    // hash.
                                    addDeltaRequest(
                                            clazz,                                          // Class clazz,
                                            deltaFile.getPath(),                            // String localFS,
                                            fileName,                                       // String localCCS,
                                            deltaFile.length(),
                                            nbfe.getTimestamp(),
                                            backupMode,
                                            checksumInfo,
                                            nbfe.getCreationTime(),
                                            nbfe.getLastModifiedTime(),
                                            nbfe.getFileSize(),
                                            processedCount,
                                            totalCount
                                    );

                                    // The checksum type "DeltaChk" selects flag "CD", which marks
                                    // this checksum file as belonging to a delta.
                                    addChecksumRequest(
                                            clazz,                                          // Class clazz,
                                            zipFile.getPath(),                              // String localFS,
                                            fileName,                                       // String localCCS,
                                            zipFile.length(),
                                            zipFile.lastModified(),
                                            "DeltaChk",                                     // String checksumType,
                                            processedCount,
                                            totalCount
                                    );
                                } finally {
                                    // zipFile is deleted here, and again in the outer cleanup;
                                    // deleting a missing file simply has no effect.
                                    zipFile.delete();
                                }
                            } else { // delta file not generated, send whole file backup request
                                // If no earlier error was recorded, the reason given is the ratio;
                                // otherwise the earlier message is logged, and compressionRatio
                                // stays 0 because it was never computed.
                                if ("".equals(summaryInfo)) {
                                    summaryInfo = resources.getMessage("DB_OVER_DELTA_RATIO", new Object[]{
                                            fileName,
                                            Integer.toString(backupSet.getDeltaRatio()),
                                            Long.toString(compressionRatio)
                                    });
                                }
                                backupSetEvent.fireLogInfoEvent(summaryInfo);
                                backupSetEvent.fireLogServerInfoEvent(summaryInfo);

                                try {
                                    // The fallback always sends a local checksum copy, whatever
                                    // flags were computed before.
                                    boolean isSourceFileFlag = true;
                                    totalSize += zipFile.length();
                                    backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));
                                    addContentRequest(
                                            clazz,                                          // Class clazz,
                                            localFileName,                                  // String localFS,
                                            fileName,                                       // String localCCS,
                                            "BS_UPDATED_FILE_PROCESS_WITH_COUNT",
                                            isSourceFileFlag,
                                            zipFile,                                        // File srcFile, // local compressed copy
                                            "F",                                            // String addFileFlag,
                                            nbfe.getFileSize(),                             // long originalSize,
                                            nbfe.getTimestamp(),                            // long compressedSize,
                                            "",                                             // String DeltaFileHash,
                                            nbfe.getCreationTime(),
                                            nbfe.getLastModifiedTime(),
                                            nbfe.getFileSize(),
                                            processedCount,
                                            totalCount
                                    );

                                    addChecksumRequest(
                                            clazz,                                          // Class clazz,
                                            zipFile.getPath(),                              // String localFS,
                                            fileName,                                       // String localCCS,
                                            zipFile.length(),
                                            zipFile.lastModified(),
                                            "",                                             // String checksumType,
                                            processedCount,
                                            totalCount
                                    );
                                } catch (Exception e) {
                                    // The warning is logged and the exception rethrown, so the
                                    // outer catch also logs it as an error while the cleanup block
                                    // still deletes the files.
                                    backupSetEvent.fireLogWarnEvent(e.getMessage());
                                    throw e;
                                }
                            }
                        } finally {
                            // deltaFile and zipFile are removed and the listener detached on every
                            // outcome, including continue and rethrown exceptions.
                            deltaFile.delete();
                            zipFile.delete();
                            deltaState.removeListener(progressListener);
                        }
                        // not full backup, do delta file generate end.
                    } else {
                        // Full mode: a whole copy with zipFile filled during the read, then sent
                        // as a checksum request.
                        try {
                            boolean isSourceFileFlag = true;
                            totalSize += zipFile.length();
                            backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));
                            addContentRequest(
                                    clazz,                                          // Class clazz,
                                    localFileName,                                  // String localFS,
                                    fileName,                                       // String localCCS,
                                    "BS_UPDATED_FILE_PROCESS_WITH_COUNT",
                                    isSourceFileFlag,
                                    zipFile,                                        // File srcFile, // local compressed copy
                                    "F",                                            // String addFileFlag,
                                    nbfe.getFileSize(),                             // long originalSize,
                                    nbfe.getTimestamp(),                            // long compressedSize,
                                    "",                                             // String DeltaFileHash,
                                    nbfe.getCreationTime(),
                                    nbfe.getLastModifiedTime(),
                                    nbfe.getFileSize(),
                                    processedCount,
                                    totalCount
                            );

                            addChecksumRequest(
                                    clazz,                                          // Class clazz,
                                    zipFile.getPath(),                              // String localFS,
                                    fileName,                                       // String localCCS,
                                    zipFile.length(),
                                    zipFile.lastModified(),
                                    "",                                             // String checksumType,
                                    processedCount,
                                    totalCount
                            );
                        } finally {
                            zipFile.delete();
                        }
                    }
                } else if (sourceFileFlag) {
                    // Whole copy with a local checksum file, used when the size qualifies but a
                    // delta was not possible or was not allowed.
                    File zipFile = backupSet.getZipFile(FileUtil.toLocalName(localFileName));
                    try {
                        totalSize += zipFile.length();
                        backupSetEvent.fireSetTotalSizeEvent(new Long(totalSize));

                        addContentRequest(
                                clazz,                                          // Class clazz,
                                localFileName,                                  // String localFS,
                                fileName,                                       // String localCCS,
                                "BS_UPDATED_FILE_PROCESS_WITH_COUNT",
                                sourceFileFlag,
                                zipFile,                                        // File srcFile, // local compressed copy
                                "F",                                            // String addFileFlag,
                                nbfe.getFileSize(),                             // long originalSize,
                                nbfe.getTimestamp(),                            // long compressedSize,
                                "",                                             // String DeltaFileHash,
                                nbfe.getCreationTime(),
                                nbfe.getLastModifiedTime(),
                                nbfe.getFileSize(),
                                processedCount,
                                totalCount
                        );

                        addChecksumRequest(
                                clazz,                                          // Class clazz,
                                zipFile.getPath(),                              // String localFS,
                                fileName,                                       // String localCCS,
                                zipFile.length(),
                                zipFile.lastModified(),
                                "",                                             // String checksumType,
                                processedCount,
                                totalCount
                        );
                    } finally {
                        zipFile.delete();
                    }
                } else {
                    // Plain whole copy: delta is off or the file is below the minimum, so no local
                    // file is made.
                    addFileRequest(
                            clazz,                                                  // Class clazz,
                            localFileName,                                          // String localFS,
                            fileName,                                               // String localCCS,
                            "BS_UPDATED_FILE_PROCESS_WITH_COUNT",
                            "F",                                                    // String addFileFlag,
                            nbfe.getFileSize(),                                     // long originalSize,
                            nbfe.getTimestamp(),                                    // long compressedSize,
                            "",                                                     // String DeltaFileHash,
                            nbfe.getCreationTime(),
                            nbfe.getLastModifiedTime(),
                            nbfe.getFileSize(),
                            processedCount,
                            totalCount
                    );
                }

                // Temporary files of database-type sets are deleted only when not cancelled.
                if (!cancelled)
                    deleteTempFile(localFileName);
            } catch (FileNotFoundException fnfe) {
                // A file gone since the scan is logged as info; unlike the new-file pass, the
                // message carries no count prefix.
                String errorMessage = resources.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", fileName);
                backupSetEvent.fireLogInfoEvent(errorMessage);
                backupSetEvent.fireLogServerInfoEvent(errorMessage);
            } catch (Exception e) {
                // Other failures are logged as an error for this file only.
                String errorMessage = resources.getMessage("BS_PROCESS_UPDATED_FILE_ERROR", fileName, e.getMessage());
                backupSetEvent.fireLogErrorEvent(errorMessage);
            } finally {
                // Clears mailItem on every outcome so mail info never leaks to the next entry.
                deleteMailExport(localFileName);
            }
        }

        // send the remaining updated files
        if (!currentRequest.isEmpty()) {
            // Queues only the non-empty remainder; full batches went out inside addRequest.
            requestQueue.put(currentRequest);
        }
    }

    /**
     * Sends one delete request per removed entry. Batches are flushed when the next entry does not
     * fit the byte budget or the batch already holds the count limit.
     */
    protected final void processDeletedFileRequests(Class clazz)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {

        if (cancelled) {
            return;
        }

        Iterator it = fileList.iterateDeletedFiles();

        // Returns before a batch is built when there is nothing to delete.
        if (!it.hasNext()) {
            // no requests to send
            return;
        }

        // for deleted files, the number of entries per request is restricted
        final int MAX_DELETED_FILE_COUNT = 25;

        // Same exact-type constructor rule as the content passes.
        Class[] type =
                {String.class, String.class, String.class,
                        String.class, Integer.TYPE, context.getClass()};
        Object[] parameter = {accountName, accountId, backupSetId, machineName, new Integer(backupOptions.getSessionId()), context};

        Constructor c = clazz.getConstructor(type);

        RequestBatch instance = (RequestBatch) c.newInstance(parameter);

        // noOfFiles counts entries in the current batch; remotingAdjustedSize is the byte budget
        // left in it.
        int noOfFiles = 0;
        long remotingAdjustedSize = maxRequestSize - instance.getSize();

        while (it.hasNext()) {
            if (cancelled) {
                return;
            }
            processedCount++;

            if (BuildFlags.gcEnabled && (++loopCount & 127) == 0) {
                System.gc();
            }
            BackupFileEntry nbfe = (BackupFileEntry) it.next();
            String fileName = nbfe.getName();
            String requestType = "F"; // file
            String remoteFullMsg = "";
            backupSetEvent.fireSetCurrentFilenameEvent(fileName);

            // Directories are marked "T" and files keep "F"; only the message text depends on the
            // set type.
            if (nbfe.isDirectory()) {
                requestType = "T";

                // For MAPI sets the folder is logged by its display path rather than the raw node
                // name.
                if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
                    remoteFullMsg = resources.getMessage("BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT",
                            MAPINodes.getDisplayPath(fileName),
                            new Integer(processedCount),
                            new Integer(totalCount));
                else
                    remoteFullMsg = resources.getMessage("BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT",
                            fileName,
                            new Integer(processedCount),
                            new Integer(totalCount));
            } else {
                // Plain mail sets log the raw name, MAPI sets a display path built with the
                // subject, and other sets the file wording.
                if ("Microsoft Exchange Mail".equals(backupSet.getType()))
                    remoteFullMsg = resources.getMessage("BS_DELETED_MAIL_PROCESS_WITH_COUNT",
                            fileName,
                            new Integer(processedCount),
                            new Integer(totalCount));

                else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
                    remoteFullMsg = resources.getMessage("BS_DELETED_MAIL_PROCESS_WITH_COUNT",
                            MAPINodes.getDisplayPath(fileName, nbfe.getSubject()),
                            new Integer(processedCount),
                            new Integer(totalCount));
                else
                    remoteFullMsg = resources.getMessage("BS_DELETED_FILE_PROCESS_WITH_COUNT",
                            fileName,
                            new Integer(processedCount),
                            new Integer(totalCount));
            }


            backupSetEvent.fireLogInfoEvent(remoteFullMsg);

            backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));

            long fileSize = nbfe.getTimestamp();

            UploadRequest uploadRequest = new UploadRequest(fileName, machineName, fileSize, "400", requestType);
            // No content is read, so upload progress advances by the per-entry estimate; over all
            // three metadata passes these add up to roughly estimatedSize.
            totalUploadSize += perFileSize;

            backupSetEvent.fireSetTotalUploadSizeEvent(new Long(totalUploadSize));

            // Checked before adding. Example: after 25 entries, 25 % 25 == 0 and the count is
            // non-zero, so the 26th entry starts a new batch; the non-zero test keeps a fresh
            // batch from being flushed on count.
            if (uploadRequest.getSize() > remotingAdjustedSize ||
                    (noOfFiles % MAX_DELETED_FILE_COUNT == 0) && noOfFiles != 0) {
                requestQueue.put(instance);
                // The varargs call passes the same values as the parameter array used for the
                // first batch.
                instance = (RequestBatch) c.newInstance(accountName, accountId, backupSetId, machineName, new Integer(backupOptions.getSessionId()), context);
                noOfFiles = 0;
                // The budget restarts from the new batch's own size rather than from
                // maxRequestSize.
                remotingAdjustedSize = maxRequestSize - instance.getSize();
            }

            instance.add(uploadRequest);
            // The entry is added after any flush, so it always lands in a batch that had room for
            // it or in a fresh one.
            remotingAdjustedSize -= uploadRequest.getSize();
            noOfFiles++;
        }

        // send the remaining deleted files
        if (!instance.isEmpty()) {
            // Queues only the non-empty remainder.
            requestQueue.put(instance);
        }
    }

    /**
     * Sends one move request per moved entry, with the same size and count flushing as the deleted
     * pass but with a limit of 10 entries per batch.
     */
    protected final void processMovedFileRequests(Class clazz)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {

        // for moved files, the number of entries per request is restricted
        final int MAX_MOVED_FILE_COUNT = 10;

        if (cancelled) {
            return;
        }

        // Returns before a batch is built when nothing was moved.
        Iterator it = fileList.iterateMovedFiles();

        if (!it.hasNext()) {
            // no requests to send
            return;
        }

        // The same exact-type constructor rule, written here with varargs.
        Constructor c = clazz.getConstructor(String.class, String.class,
                String.class, String.class,
                Integer.TYPE, context.getClass());

        RequestBatch instance = (RequestBatch) c.newInstance(accountName, accountId, backupSetId,
                machineName, new Integer(backupOptions.getSessionId()), context);

        int noOfFiles = 0;

        long remotingAdjustedSize = maxRequestSize - instance.getSize();

        while (it.hasNext()) {
            if (cancelled) {
                return;
            }

            processedCount += 1;

            if (BuildFlags.gcEnabled && (++loopCount & 127) == 0) {
                System.gc();
            }

            BackupFileEntry nbfe = (BackupFileEntry) it.next();
            // getName gives the old node and getFilePath the new one; both go into the request and
            // the log line.
            String localOldNode = nbfe.getName();
            String localNewNode = nbfe.getFilePath();
            String creationTime = nbfe.getCreationTime();
            String lastModTime = nbfe.getLastModifiedTime();
            long fileLength = nbfe.getFileLength();

            String strRemoteFullMsg = resources.getMessage("BS_MOVED_FILE_PROCESS_WITH_COUNT", localOldNode, localNewNode,
                    new Integer(processedCount), new Integer(totalCount));

            if (!"".equals(nbfe.getMoveInfo())) {
                strRemoteFullMsg = resources.getMessage("BS_MOVED_FILE_PROCESS_WITH_COUNT", localOldNode, localNewNode,
                        new Integer(processedCount), new Integer(totalCount));
            }
            backupSetEvent.fireLogInfoEvent(strRemoteFullMsg);
            backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));
            // The current-file display shows the new path.
            backupSetEvent.fireSetCurrentFilenameEvent(localNewNode);

            long fileSize = nbfe.getTimestamp();
            // The move request carries both nodes plus the new timestamps and length, so no
            // content is re-sent.
            UploadRequest uploadRequest = new UploadRequest(machineName, localOldNode, localNewNode, fileSize,
                    "400", creationTime, lastModTime, fileLength);
            totalUploadSize += perFileSize;
            backupSetEvent.fireSetTotalUploadSizeEvent(new Long(totalUploadSize));

            // Example: after 10 entries the 11th starts a new batch; a single entry bigger than
            // the remaining budget also forces a flush.
            if (uploadRequest.getSize() > remotingAdjustedSize ||
                    (noOfFiles % MAX_MOVED_FILE_COUNT == 0) && noOfFiles != 0) {

                requestQueue.put(instance);

                instance = (RequestBatch) c.newInstance(accountName, accountId, backupSetId, machineName,
                        new Integer(backupOptions.getSessionId()), context);

                noOfFiles = 0;
                // The budget restarts from the new batch's own size.
                remotingAdjustedSize = maxRequestSize - instance.getSize();
            }

            instance.add(uploadRequest);
            remotingAdjustedSize -= uploadRequest.getSize();
            noOfFiles++;
        }

        // send the remaining moved files
        if (!instance.isEmpty()) {
            // Queues only the non-empty remainder.
            requestQueue.put(instance);
        }
    }

    /**
     * Runs last in runBackup; it does nothing here, and subclasses override it to add their own
     * requests.
     */
    protected void processSpecialFileRequests(Class clazz)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException {
        // does nothing by default, subclasses override this method
    }

    /**
     * Sends a local checksum file as content with no local copy; the two branches differ only in
     * the flag. originalSize carries the file's length and compressedSize its last-modified time,
     * as the parameter notes say.
     */
    private final void addChecksumRequest(Class clazz,
                                          String localFileName,
                                          String remoteFileName,
                                          long originalSize, /* File checksum file size */
                                          long compressedSize, /* File checksum file last modified time */
                                          String checksumType,
                                          int processedCount,
                                          int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        // isDeltaChecksumInfo is passed as isFixedSizeContent, so addRequest reads the file
        // through FixedSizeReadSource and marks the request with the fixed-size literal.
        boolean sourceFileFlag = false;
        boolean isContent = false;
        boolean isDeltaChecksumInfo = true;

        // "DeltaChk" gives flag "CD" and every other type gives "C"; creation and modification
        // times are empty for both.
        if ("DeltaChk".equals(checksumType)) {
            addRequest(
                    clazz,                                  // Class clazz,
                    localFileName,                          // String localFS,
                    remoteFileName,                         // String localCCS,
                    "BS_CHECKSUM_FILE_PROCESS_WITH_COUNT",
                    sourceFileFlag,
                    null,                                   // File srcFile,
                    "CD",                                   // String addFileFlag,
                    isContent,                              // boolean isContent,
                    isDeltaChecksumInfo,                    // boolean isFixedSizeContent,
                    originalSize,                           // long originalSize,
                    compressedSize,                         // long compressedSize,
                    "",                                     // String DeltaFileHash,
                    "",
                    "",
                    originalSize,
                    processedCount,
                    totalCount
            );
        } else {
            addRequest(
                    clazz,                                  // Class clazz,
                    localFileName,                          // String localFS,
                    remoteFileName,                         // String localCCS,
                    "BS_CHECKSUM_FILE_PROCESS_WITH_COUNT",
                    sourceFileFlag,
                    null,                                   // File srcFile,
                    "C",                                    // String addFileFlag,
                    isContent,                              // boolean isContent,
                    isDeltaChecksumInfo,                    // boolean isFixedSizeContent,
                    originalSize,                           // long originalSize,
                    compressedSize,                         // long compressedSize,
                    "",                                     // String DeltaFileHash,
                    "",
                    "",
                    originalSize,
                    processedCount,
                    totalCount
            );
        }

    }

    /*
     * Queue a delta request
     */
    private final void addDeltaRequest(Class clazz,
                                       String localFileName,
                                       String remoteFileName,
                                       long originalSize,
                                       long compressedSize,
                                       String backupMode,
                                       String checksum,
                                       String creationTime,
                                       String lastModificationTime,
                                       long fileLength,
                                       int processedCount,
                                       int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {
        // The backup mode becomes the flag, so for "D" or "I" addRequest sizes the request by the
        // delta file's length on disk; no local copy and no fixed-size source are used.
        addRequest(
                clazz,                                  // Class clazz,
                localFileName,                          // String localFS,
                remoteFileName,                         // String localCCS,
                "BS_DELTA_FILE_PROCESS_WITH_COUNT",
                false,                                  // boolean sourceFileFlag,
                null,                                   // File srcFile,
                backupMode,                             // Incremental or Differential
                false,                                  // boolean isContent,
                false,                                  // boolean isFixedSizeContent,
                originalSize,
                compressedSize,
                checksum,
                creationTime,
                lastModificationTime,
                fileLength,
                processedCount,
                totalCount
        );
    }

    /**
     * Sends content or a directory entry with no local copy and the default stream; used both for
     * "T" directory entries and for plain "F" files.
     */
    private final void addFileRequest(Class clazz,
                                      String localFileName,
                                      String remoteFileName,
                                      String messageKey,
                                      String addFileFlag,
                                      long originalSize,
                                      long compressedSize,
                                      String deltaFileHash,
                                      String creationTime,
                                      String lastModificationTime,
                                      long fileLength,
                                      int processedCount,
                                      int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        // sourceFileFlag false and srcFile null mean addRequest opens a plain stream and writes no
        // local file.
        addRequest(
                clazz,                                  // Class clazz,
                localFileName,                          // String localFS,
                remoteFileName,                         // String localCCS,
                messageKey,                             // String messageKey,
                false,                                  // boolean sourceFileFlag,
                null,                                   // File srcFile,
                addFileFlag,                            // String addFileFlag,
                false,                                  // boolean isContent,
                false,                                  // boolean isFixedSizeContent,
                originalSize,                           // long originalSize,
                compressedSize,                         // long compressedSize,
                deltaFileHash,                          // String DeltaFileHash,
                creationTime,                           // String CreationTime
                lastModificationTime,                   // String LastModifedTime
                fileLength,                             // long fileLength
                processedCount,
                totalCount
        );
    }

    /**
     * Like addFileRequest but able to fill srcFile during the read when sourceFileFlag is true;
     * isContent and isFixedSizeContent are always false here, so the set's own source stream is
     * used.
     */
    private final void addContentRequest(Class clazz,
                                         String localFileName,
                                         String remoteFileName,
                                         String messageKey,
                                         boolean sourceFileFlag,
                                         File srcFile,
                                         String addFileFlag,
                                         long originalSize,
                                         long compressedSize,
                                         String deltaFileHash,
                                         String creationTime,
                                         String lastModificationTime,
                                         long fileLength,
                                         int processedCount,
                                         int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        boolean isContent = false;
        boolean isFixedSizeContent = false;

        addRequest(
                clazz,                                  // Class clazz,
                localFileName,                          // String localFS,
                remoteFileName,                         // String localCCS,
                messageKey,                             // String messageKey,
                sourceFileFlag,                         // boolean sourceFileFlag,
                srcFile,                                // File srcFile,
                addFileFlag,                            // String addFileFlag,
                isContent,                              // boolean isContent,
                isFixedSizeContent,                     // boolean isFixedSizeContent,
                originalSize,                           // long originalSize,
                compressedSize,                         // long compressedSize,
                deltaFileHash,                          // String DeltaFileHash,
                creationTime,                           // String CreationTime
                lastModificationTime,                   // String LastModifedTime
                fileLength,                             // long fileLength
                processedCount,
                totalCount
        );
    }

    /**
     * Adds one file's content, or one directory entry, to currentRequest and splits content that
     * does not fit into numbered parts, queuing each full batch and opening a new one. Only the
     * last part gets the content hash, the checksum hash and any mail info. Size and progress
     * totals are updated at each part boundary and at the end.
     */
    private final void addRequest(Class clazz,
                                  String localFileName,
                                  String remoteFileName,
                                  String messageKey,
                                  boolean sourceFileFlag,
                                  File srcFile,
                                  String addFileFlag,
                                  boolean isContent,
                                  boolean isFixedSizeContent,
                                  long originalSize,
                                  long compressedSize,
                                  String deltaFileHash,
                                  String creationTime,
                                  String lastModificationTime,
                                  long fileLength,
                                  int processedCount,
                                  int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException,
            InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException {

        // Bytes already counted into totalUploadSize for this file. Example: 30,000 bytes read at
        // the first boundary adds 30,000; 50,000 at the end adds only 20,000 more.
        long prevUploadSize = 0;

        if (cancelled) {
            return;
        }

        // content larger than the request size is sent in slices:
        //     1. create new request
        //     2. transfer data from the stream to the request until the request is full
        long remotingAdjustedSize = maxRequestSize - currentRequest.getSize();

        // the part number makes sure that file content larger than the request size is
        // reassembled properly. The first part is 1, each successive part yields 2, 3, etc.
        long partNumber = 1;
        // Delta requests use the backup mode as flag, so their size is the file on disk;
        // everything else uses the given original size.
        long requestSize = "D".equals(addFileFlag) || "I".equals(addFileFlag) ? new File(localFileName).length() : originalSize;

        FixedLengthChecksum flc = null;

        // Reads are gathered in this 8192-byte buffer, and a write to the request happens only
        // when it is full, when a part boundary is reached, or at the end of the stream.
        byte[] buffer = new byte[8192];

        UploadRequest UploadRequest;
        ContentStream cs = null;
        DataOutputStream dos = null;

        // Stays -1 unless a local checksum file is written; it is sent with every part.
        int hashSize = -1;

        // Looked up once per call and used whenever the current batch fills.
        Constructor c = clazz.getConstructor(
                String.class, String.class,
                String.class, String.class,
                Integer.TYPE, context.getClass());

        try {
            // A directory becomes one zero-length request; if it does not fit, the current batch
            // is queued first and a new one started.
            if ("T".equals(addFileFlag)) {
                // is directory
                UploadRequest = new UploadRequest(remoteFileName, machineName, 0, "0", "400", partNumber,
                        0, addFileFlag, hashSize, deltaFileHash, creationTime, lastModificationTime, 0);

                String strRemoteFullMsg = resources.getMessage("BS_NEW_DIR_PROCESS_WITH_COUNT",
                        remoteFileName,
                        new Integer(processedCount),
                        new Integer(totalCount));
                backupSetEvent.fireLogInfoEvent(strRemoteFullMsg);
                backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));

                if (UploadRequest.getSize() > remotingAdjustedSize) {
                    requestQueue.put(currentRequest);
                    currentRequest = (RequestBatch) c.newInstance(accountName, accountId, backupSetId,
                            machineName, new Integer(backupOptions.getSessionId()), context);
                    remotingAdjustedSize = maxRequestSize - currentRequest.getSize();
                }

                currentRequest.add(UploadRequest);
                remotingAdjustedSize -= UploadRequest.getSize();
            } else {
                // With a local copy, the block-size checksum only supplies hashSize for the
                // original size. The parent directory is made before the output stream opens, and
                // the stream is closed in finally.
                if (sourceFileFlag) {
                    // the content read from the source is also written to srcFile
                    int fileBlockSize = backupSet.getBlockSize();
                    flc = new FixedLengthChecksum(fileBlockSize);
                    hashSize = flc.getHashSize(originalSize);

                    File parent = srcFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    dos = new DataOutputStream(new FileOutputStream(srcFile));

                    // Source choice: EmptyReadSource for isContent, FixedSizeReadSource for
                    // fixed-size checksum files, otherwise the set's source stream, which also
                    // writes to dos.
                    if (isContent)
                        cs = new EmptyReadSource(localFileName, originalSize);
                    else if (isFixedSizeContent)
                        cs = new FixedSizeReadSource(localFileName, originalSize);
                    else
                        cs = backupSet.openSourceStream(localFileName, originalSize, dos, hashSize);
                } else {
                    // Same choice without a local copy; the set's plain stream is used for
                    // ordinary content.
                    if (isContent)
                        cs = new EmptyReadSource(localFileName, originalSize);
                    else if (isFixedSizeContent)
                        cs = new FixedSizeReadSource(localFileName, originalSize);
                    else
                        cs = backupSet.openStream(localFileName, originalSize);
                }

                // The value sent with each part: "0" for isContent, the fixed literal for
                // fixed-size content, otherwise the set compressor's id.
                String compressedSizeStr = isContent ? "0" :
                        isFixedSizeContent ? "8193" :
                                backupSet.getCompressor().getId();

                // start is the number of bytes already in the buffer and count the room left; each
                // read fills from start.
                int read;
                int start = 0;
                int count = 8192;
                // a message is logged by its display path
                String shownName = mailItem == null ? remoteFileName : MAPINodes.getDisplayPath(remoteFileName, mailItem.getSubject());

                // The first part is number 1; every part of the same file repeats the same names,
                // sizes and hashSize.
                UploadRequest = new UploadRequest(remoteFileName, machineName, compressedSize, compressedSizeStr, "400",
                        partNumber, requestSize, addFileFlag, hashSize, deltaFileHash, creationTime, lastModificationTime, fileLength);

                remotingAdjustedSize = maxRequestSize - currentRequest.getSize();

                // Reads until the stream returns -1; a read of 0 neither writes nor resets the
                // buffer.
                for (; (read = cs.read(buffer, start, count)) != -1; ) {
                    if (cancelled) {
                        // Cancelling returns without adding the current part; the finally block
                        // still closes the streams.
                        return;
                    }

                    if (read == 0) {
                        continue;
                    }
                    // partNumber changes only at part boundaries, so with gcEnabled System.gc()
                    // runs on each read while the part number is a multiple of 128.
                    if (BuildFlags.gcEnabled && (partNumber & 127) == 0) {
                        System.gc();
                    }

                    // The bytes fit the batch. A short read only extends the buffer; a full buffer
                    // is written and the budget reduced. Example: with 19,000 left, two full
                    // buffers leave 10,808 and then 2,616, and a third full buffer of 8,192 no
                    // longer fits.
                    if (start + read < remotingAdjustedSize) {
                        if (read < count) {
                            start += read;
                            count -= read;
                            continue; // keep filling the buffer
                        }
                        UploadRequest.write(buffer, 0, start + read);
                        remotingAdjustedSize -= start + read;
                    } else {
                        // the request is full, switch to a new request
                        float currentProgress = cs.getProgress();
                        String strRemoteFullMsg = resources.getMessage(messageKey, new Float(currentProgress), shownName, new Integer(processedCount), new Integer(totalCount));

                        backupSetEvent.fireLogInfoEvent(strRemoteFullMsg);
                        backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));
                        totalUploadSize += (cs.getBytesRead() - prevUploadSize);
                        prevUploadSize = cs.getBytesRead();
                        backupSetEvent.fireSetTotalUploadSizeEvent(new Long(totalUploadSize));

                        currentRequest.add(UploadRequest);
                        requestQueue.put(currentRequest);
                        currentRequest = (RequestBatch) c.newInstance(accountName, accountId,
                                backupSetId, machineName, new Integer(backupOptions.getSessionId()), context);

                        partNumber += 1;

                        UploadRequest = new UploadRequest(remoteFileName, machineName, compressedSize, compressedSizeStr, "400",
                                partNumber, requestSize, addFileFlag, hashSize, deltaFileHash, creationTime, lastModificationTime, fileLength);
                        UploadRequest.write(buffer, 0, start + read);
                        // The new batch's budget is its limit minus its own size and the bytes
                        // just written into the new part.
                        remotingAdjustedSize = maxRequestSize - currentRequest.getSize() - (start + read);
                    }
                    // Reached after a full write or a boundary; a short read skips this with
                    // continue, so partial data stays in the buffer.
                    start = 0;
                    count = 8192;
                }

                // After the end of the stream the final progress line is logged.
                float currentProgress = cs.getProgress();

                String strRemoteFullMsg = resources.getMessage(messageKey, new Float(currentProgress), shownName, new Integer(processedCount), new Integer(totalCount));

                backupSetEvent.fireLogInfoEvent(strRemoteFullMsg);
                backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));

                // Writes what is left in the buffer from short reads at the end; when the last
                // read was written in full, start is 0 and nothing is added.
                UploadRequest.write(buffer, 0, start);
                // The hashes are taken only once the stream is fully read, which is why only the
                // last part carries them.
                UploadRequest.setContentHash(cs.getContentHash());
                UploadRequest.setChecksumHash(cs.getChecksumHash());
                if (mailItem != null) UploadRequest.setMailInfo(mailItem);
                // The last part joins the current batch without queuing it; the pass queues the
                // batch later when it fills or at the end of the pass.
                currentRequest.add(UploadRequest);

                totalUploadSize += (cs.getBytesRead() - prevUploadSize);
                prevUploadSize = cs.getBytesRead();

                backupSetEvent.fireSetTotalUploadSizeEvent(new Long(totalUploadSize));
            } // end of else
        } finally {
            // Whichever streams were opened are closed even on cancel or exception.
            if (cs != null) {
                cs.close();
            }
            if (dos != null) {
                dos.close();
            }
        }
    }

    /**
     * Opens the server's stored checksum data for the "Current" version of the remote file. Any
     * failure becomes an IOException carrying the DELTA_CHK_ERROR message, which the updated pass
     * treats as a missing checksum.
     */
    private final InputStream openChecksumStream(String remoteFileName, String checksumServerHost, String backupMode)
            throws IOException {

        StreamSource ss = new CurrentFileStreamSource(
                accountName,
                accountId,
                backupSetId,
                "Current",
                remoteFileName,
                1,
                context,
                backupMode);

        StreamWrapper is = null;
        try {
            is = new StreamWrapper(ss.getInputStream());
        } catch (Exception e) {
            throw new IOException(resources.getMessage("DELTA_CHK_ERROR", e.getMessage()));
        }

        return is;
    }

    protected final AppContext getContext() {
        return context;
    }

    /**
     * True when the generator's backup set type equals one of seven fixed type strings; only those
     * sets have their temporary files removed.
     */
    protected final boolean isDatabaseApp(BackupSet bs) {

        if ("Oracle Database Server".equals(backupSet.getType()) ||
                "Lotus Domino".equals(backupSet.getType()) ||
                "Lotus Notes".equals(backupSet.getType()) ||
                "Microsoft Exchange Server".equals(backupSet.getType()) ||
                "Microsoft SQL Server".equals(backupSet.getType()) ||
                "MySQL".equals(backupSet.getType()) ||
                "System State".equals(backupSet.getType()))
            return true;

        return false;

    }

    /**
     * Deletes the file only when the set asks for temporary-file deletion and is of a database
     * type, and logs the deletion first.
     */
    protected final void deleteTempFile(String fileName) {
        // delete temporary files created by option class
        if (backupSet.isDeleteTempFile() && isDatabaseApp(backupSet)) {
            String remoteFullMsg = resources.getMessage("BS_DELETE_TEMP_FILE", fileName);
            backupSetEvent.fireLogInfoEvent(remoteFullMsg);
            File tempFile = new File(fileName);
            tempFile.delete();
        }
    }

    /**
     * The file that holds the entry's content. A message of a MAPI set is first exported through
     * the MAPI manager into <temp dir>/<set id>; one gone from the mail store is not found.
     */
    private final String exportMail(BackupFileEntry entry) throws FileNotFoundException {
        // Sets of other types and MAPI folders are read in place, with no export made.
        if (!"Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()) || entry.isDirectory()) {
            return entry.getLocalPath();
        }
        // The export goes under the set's temporary directory in a folder named by the set id,
        // created if needed.
        File dir = new File(backupSet.getTempDir(), backupSet.getId());
        dir.mkdirs();
        try {
            // The message is looked up by its parent folder path and entry id and saved under a
            // name made from the current time in milliseconds. mailItem is set only after a
            // successful save.
            String export = MAPIExMessageBackupManager.getInstance().saveToMessage(MAPINodes.getParentPath(entry.getLocalPath()),
                    entry.getEntryId(), dir.getPath(), Long.toString(System.currentTimeMillis()));
            mailItem = entry;
            return export;
        } catch (MSExMessageExpt e) {
            // A failed export is turned into FileNotFoundException, so the caller logs the message
            // as removed after the backup started and moves on.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /** Deletes the export of the message just sent. */
    private final void deleteMailExport(String fileName) {
        // Deletes only when a message export was made, then clears mailItem in every case so the
        // next entry starts clean.
        if (mailItem != null) new File(fileName).delete();
        mailItem = null;
    }

    /**
     * Must be called before run(): runBackup reads the counts and iterators from this field.
     */
    public final void setFileList(BackupSetChangeGenerator fileList) {
        this.fileList = fileList;
    }

    /**
     * Fetches and parses the checksum description of the "Current" remote file; any failure,
     * including a parse error, becomes an IOException with the DELTA_CHK_ERROR message.
     */
    private final DeltaEntry readChecksumInfo(String remoteFileName, String checksumServerHost, String backupMode)
            throws IOException {
        StreamSource ss = new ChecksumStreamSource(
                accountName,
                accountId,
                backupSetId,
                "Current",
                remoteFileName,
                1,
                context,
                backupMode);

        DeltaEntry de = null;
        try {
            de = parseChecksumInfo(ss.getInputStream());
        } catch (Exception e) {
            throw new IOException(resources.getMessage("DELTA_CHK_ERROR", e.getMessage()));
        }

        return de;
    }

    private final DeltaEntry parseChecksumInfo(InputStream is)
            throws IOException, ChecksumException {
        ReplyHelper rh = new ReplyHelper();
        // Only the first element of the reply is read.
        ReplyNode rn = (ReplyNode) ReplyReader.parse(is).elements().nextElement();
        String tag = rn.getTag();
        // Any tag other than "F" is rejected with the tag in the message, and the caller wraps it
        // as a checksum error.
        if (!"F".equals(tag))
            throw new IOException("[ChecksumInfo.add] Tag='" + tag + "' encountered.");

        // The raw value of attribute "J" is handed unchanged to DeltaEntry, which supplies
        // checksumInfo for the delta request.
        String rawString = rn.getAttribute("J");

        return new DeltaEntry(rawString);
    }

    protected final void processPermissions()
            throws IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException {

        // PermissionRequest takes an extra String argument, passed empty here and in every batch
        // built by the permission pass.
        processPermissionRequests(new PermissionRequest("", "", "", "", 0, "", context).getClass());
    }

    /**
     * Sends one request per entry whose permissions or resources changed, with a limit of 5
     * entries per batch plus the byte budget.
     */
    protected final void processPermissionRequests(Class clazz)
            throws IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException {

        if (cancelled) {
            return;
        }

        Iterator it = fileList.iteratePermissionFiles();

        // Returns before a batch is built when there are no permission changes.
        if (!it.hasNext()) {
            return;
        }

        // for permission entries, the number of entries per request is restricted
        final int MAX_PERMISSION_COUNT = 5;

        // The batch class needs a constructor with the extra String parameter before the context's
        // exact runtime class.
        Class[] type =
                {String.class, String.class, String.class,
                        String.class, Integer.TYPE, String.class, context.getClass()};
        Object[] parameter = {accountName, accountId, backupSetId,
                machineName, new Integer(backupOptions.getSessionId()), "", context};

        Constructor c = clazz.getConstructor(type);

        RequestBatch instance = (RequestBatch) c.newInstance(parameter);

        int noOfFiles = 0;
        long remotingAdjustedSize = maxRequestSize - instance.getSize();

        while (it.hasNext()) {
            if (cancelled) {
                return;
            }
            if (BuildFlags.gcEnabled && (++loopCount & 127) == 0) {
                System.gc();
            }

            processedCount++;

            BackupFileEntry nbfe = (BackupFileEntry) it.next();
            String creationTime = nbfe.getCreationTime();
            long securitySize = nbfe.getTimestamp();

            String entryType = null;
            // Directories are marked "T" and files "F", as in the deleted pass.
            if (nbfe.isDirectory())
                entryType = "T";
            else
                entryType = "F";

            String lastModifiedTime = nbfe.getLastModifiedTime(); // last modification time
            long permissionsSize = nbfe.getFileLength();

            String name = nbfe.getName();
            String remoteFullMsg = resources.getMessage("BS_UPDATED_PERMISSION_PROCESS_WITH_COUNT", name, new Integer(processedCount),
                    new Integer(totalCount));

            // On Mac builds the log line speaks of resources instead of permissions.
            if (BuildFlags.isMac) {
                remoteFullMsg = resources.getMessage("BS_UPDATED_RESOURCE_PROCESS_WITH_COUNT", name,
                        new Integer(processedCount),
                        new Integer(totalCount));
            }

            backupSetEvent.fireLogInfoEvent(remoteFullMsg);

            UploadRequest UploadRequest = new UploadRequest(machineName, creationTime, entryType, name, securitySize, lastModifiedTime, permissionsSize);
            // No content is read, so progress advances by the per-entry estimate.
            totalUploadSize += perFileSize;
            backupSetEvent.fireSetTotalUploadSizeEvent(new Long(totalUploadSize));
            backupSetEvent.fireSetCurrentFileNoEvent(new Integer(processedCount));

            // Example: after 5 entries the 6th starts a new batch, and an entry larger than the
            // remaining budget forces a flush as well.
            if (UploadRequest.getSize() > remotingAdjustedSize ||
                    (noOfFiles % MAX_PERMISSION_COUNT == 0) && noOfFiles != 0) {
                requestQueue.put(instance);
                instance = (RequestBatch) c.newInstance(accountName, accountId, backupSetId, machineName,
                        new Integer(backupOptions.getSessionId()), "", context);

                noOfFiles = 0;
                // The budget restarts from the new batch's own size.
                remotingAdjustedSize = maxRequestSize - instance.getSize();
            }

            instance.add(UploadRequest);
            remotingAdjustedSize -= UploadRequest.getSize();
            noOfFiles++;
        }

        // send the remaining permission entries
        if (!instance.isEmpty()) {
            // Queues only the non-empty remainder.
            requestQueue.put(instance);
        }
    }

    /**
     * Treats the change-list total as 95% of the bytes to send and returns the other 5%. Example:
     * 950 gives 950 * 100 / 95 = 1000, so 50; 100 gives 10000 / 95 = 105 by integer division, so
     * 5.
     */
    public final long estimateOverhead(BackupSetChangeGenerator fileList) {
        final int percentage = 95;
        long newFileSize = fileList.getTotalSize() * 100 / percentage;
        return newFileSize - fileList.getTotalSize();
    }

    /**
     * Converts a missing class into NoClassDefFoundError, so callers need not handle the checked
     * exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}
