/*
 * Runs one backup of a configured set from start to finish. It logs the start, then stops early if
 * the set has nothing selected or if the set's "running" marker was touched within the last five
 * minutes. Otherwise it runs the pre-backup commands and may take a volume shadow copy. It then
 * either writes only to a local folder, or builds remote and local file trees, diffs them into a
 * change list and dispatches upload requests, optionally mirroring the source into a local copy
 * folder as well. Helper threads read shared state through package-private getters, and
 * setCancelled raises a flag that most stages check before working. A final block closes the
 * trees, marks the snapshot finished, reports the end to the server and fires the completion
 * event.
 */
package unnamed;

import com.ixdaria.afc.lotus.DominoBackupApi;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.LinuxUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance drives a single run: run() calls doBackup and always ends in cleanup. Each helper
 * Thread is created once per instance and a Thread can only be started once, so an instance is not
 * reusable for a second run.
 */
public class BackupSetCommand extends BaseCommand {
    /**
     * Chooses cmd.exe or /bin/sh in runCommands, and is passed to every FileUtil copy and zip
     * call.
     */
    private static final boolean isWindows = BuildFlags.isWindows;

    private String[][] pathTable = { null, null, null, null, null, null, null, null, null, null, 
                                     null, null, null, null, null, null, null, null, null, null, 
                                     null, null, null, null, null, null };

    /**
     * Created here but started only in doBackup, after the empty-selection and still-running
     * checks have passed.
     */
    private Thread ipcThread = new IpcThread(this, "[Thread][ipcThread]");
    /**
     * Started only when the shadow copy is enabled, licensed and supported on this platform, and
     * at least one selected path lies on a volume of drive type 3.
     */
    private Thread shadowCopyThread = new ShadowCopyThread(this, "[Thread][ShadowCopy]");
    /**
     * Registered on the event in the constructor and removed in cleanup, so it receives events
     * only for the lifetime of this command.
     */
    private EventListener listener = new BackupSetListener(this);

    /**
     * Gates the Windows branch of setFilePermission; without it, "WIN" permission strings are
     * parsed but not applied.
     */
    private static final boolean aclEnabled = BuildFlags.isWindowsNt && !BuildFlags.isWindowsLegacy;
    protected static boolean isOsVersionNew = BuildFlags.isMacOs102OrLater;
    private ObcRes messages = AppContext.getResources();
    /**
     * Set only through setCancelled. Stages return at entry when it is true, and applyChanges
     * checks it before each entry.
     */
    private boolean cancelled = false;
    /**
     * Becomes true in doBackup's outer finally, before the end is logged, and is read through
     * isFinished.
     */
    private boolean finished = false;
    private Sleeper waitTimer = new Sleeper();
    private Sleeper pollTimer = new Sleeper();
    /**
     * Shared by the request generator and the Dispatcher that runDispatcher starts.
     */
    private TaskQueue dispatchQueue = new ThreadLimiter(2);

    /**
     * Holds the stop status. It is read at the end for the server end-log and for the completion
     * message, so it must exist before doBackup runs.
     */
    private BackupRequestGenerator backupTask = null;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private SessionInfo session;
    private String clientId;
    private RemoteFileTree remoteTree;
    private BackupTreeNode localTree;
    private ExtraLocalFileTree extraLocalTree;
    private FileChangeMonitor changeMonitor;
    private Thread remoteTreeThread;
    /**
     * Passed to the generator in the constructor while still null; runDispatcher later hands over
     * the real list through setFileList.
     */
    private BackupSetChangeGenerator changeFile;
    /**
     * Built by processExtraLocal from the existing local copy tree and the freshly read local
     * tree; applyChanges walks its six lists.
     */
    private BackupSetChangeGenerator extraChangeFile;
    private AppContext context;

    private ShadowCopy shadowCopy = null;

    /**
     * Relative to the home dir, so the marker checked is <home>/ipc/BackupSet/<set id>/running.
     */
    private static final String backupSetDir = "ipc" + File.separator + "BackupSet";

    /**
     * Read from the set itself. A snapshot needs this flag, shadowCopyPaid and a workstation or
     * server build flag together. applyChanges reads from shadow paths whenever this flag alone is
     * true.
     */
    private boolean shadowCopyEnabled;

    private boolean shadowCopyPaid;

    private File ipcRoot;

    /**
     * Created by the static block only on Windows and null elsewhere, which is why setFileTime
     * tests it before use.
     */
    protected static WindowsUtil windowsUtil = null;

    /**
     * Created only on Linux; setFilePermission reaches it only inside a Linux build-flag guard.
     */
    protected static LinuxUtil linuxUtil = null;

    static {
        // Runs once per class load, so all commands share the two platform helpers.
        if (BuildFlags.isWindows) windowsUtil = new WindowsUtil();
        if (BuildFlags.isLinux) linuxUtil = new LinuxUtil();
    }

    /**
     * Constructor for BackupSetCommand
     * @param context AppContext
     * @param bsetname String
     * @param event BackupSetEvent
     */
    public BackupSetCommand(AppContext context, String bsetname, BackupSetEvent event, String machineName) {
        // The base command receives the same event that is stored below and used for all logging.
        super(event);
        this.context = context;
        // The set is looked up by name; the shadow-copy flag below repeats the lookup rather than
        // reading this field.
        this.backupSet = context.getConfig().getBackupSet(bsetname);
        this.ipcRoot = context.getHomeDir();
        this.event = event;

        session = new SessionInfo();
        event.addListener(this.listener);
        shadowCopyEnabled = context.getConfig().getBackupSet(bsetname).isShadowCopyEnabled();
        shadowCopyPaid = context.getConfig().isShadowCopyLicensed();

        // Must run before the generator is built, because it assigns clientId, which the generator
        // receives as an argument.
        initMonitor();

        // The generator is built now so getStopStatus works even when doBackup returns early; its
        // file list arrives later through setFileList.
        backupTask = 
            new BackupRequestGenerator(
                changeFile,
                event,
                backupSet,
                clientId,
                dispatchQueue,
                session,
                context,
                machineName);
    }
    
    /**
     * Any exception from doBackup, including an interrupt, is printed and fired as an error event
     * instead of propagating. cleanup runs on every path.
     */
    public final void run() {
        try {
            Log.debug("BackupSetCmd", "Execute...");
            doBackup();
        } catch (Exception e) {
            e.printStackTrace();
            event.fireLogErrorEvent(e);
        } finally {
            cleanup();
        }
    }
    
    /**
     * @throws IOException
     * @throws InterruptedException
     */
    private final void doBackup() throws IOException, InterruptedException {
        // On NT builds that are not legacy, makes sure the set's working folder exists before
        // anything writes file lists there.
        if(BuildFlags.isWindowsNt && !BuildFlags.isWindowsLegacy) prepareBackupSet(backupSet);
        // The whole run, including tree reading and the upload generator, runs at minimum priority
        // on the calling thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        String obcVerStr = BuildFlags.version + " (" + BuildFlags.build + ")";
        // The message combines this build's version and build number with Version.text.
        String completeStr = messages.getMessage("BS_START", obcVerStr, Version.text);
        
        // Log to memory, report file, and server
        event.fireLogInfoEvent(completeStr);
        event.fireLogServerInfoEvent(completeStr);
        
        // Fired before the early-exit checks. An empty or still-running set therefore still sees a
        // start event and, from the outer finally, a completed event.
        event.fireStartBackupEvent("");
        
        File ipcDir = new File(ipcRoot, backupSetDir);
        File bsemDir = new File(ipcDir, backupSet.getId());
        File running = new File(bsemDir, "running");
        
        try {
            // Process warn only if there is no selected file(s) instead of locking.
            if(backupSet.getSelectedSources().isEmpty()) {
                // Returning here still passes through the outer finally: trees are checked, the
                // end is logged to the server and the completion message uses
                // BS_STOP_SUCCESS_WITH_WARNING.
                String warnMessage = messages.getMessage("NO_FILE_SELECTED_BACKUP");
                event.fireLogWarnEvent(warnMessage);
                backupTask.setStopStatus("BS_STOP_SUCCESS_WITH_WARNING");
                return;
            }

            // A marker counts as live if it was modified within the last 300,000 ms. Touched 4
            // minutes ago: 240,000 ms is under the limit, so the run bails. Touched 6 minutes ago:
            // the marker is treated as stale and the run proceeds.
            if (running.exists()) {
                if (running.lastModified() > 
                (System.currentTimeMillis() - 5 * 60 * 1000)) {
                    // Still Running.  Bail
                    new Sleeper().sleep(1000);
                    // After a one-second pause the run reports itself interrupted by the other
                    // run. The outer finally still logs the end with the generator's current stop
                    // status.
                    event.fireInterruptedByRunning("BS_STILL_RUNNING");
                    return;
                }
            }
            // Started only after both checks pass, so a bailing run never starts it.
            ipcThread.start();
            // A failed start log fires an interrupted event inside sendStartLog, but the method
            // does not throw, so doBackup carries on.
            sendStartLog();
            // Sits outside the try below. If it is interrupted, the post-backup commands in that
            // try's finally do not run.
            runPreBackup(backupSet.getPreBackupSettings());

            try {
                // Created on every path past this point, so later code can call VolumeToShadowPath
                // and the final IsSnapShotCreated check on a non-null object.
                shadowCopy = new ShadowCopy(event);

                // Shadow copy is attempted only on workstation or server builds; on other
                // platforms both the license warning and the snapshot are skipped.
                boolean isSystemWindowsOSPlatformSupported = BuildFlags.isWindowsWorkstation || BuildFlags.isWindowsServer;
                // Shadow Copy is enabled but not licensed: warn
                if(shadowCopyEnabled && !shadowCopyPaid && isSystemWindowsOSPlatformSupported) {
                    event.fireLogWarnEvent(messages.getMessage("SC_PAID_TO_ENABLE"));
                }
                if(shadowCopyEnabled && shadowCopyPaid && isSystemWindowsOSPlatformSupported) {
                    // check if Shadow Copy service is running
                    File shadowCopyIpcDir = new File(context.getSystemDir(), "ipc" + File.separator + "ShadowCopy");
                    File shadowCopyRunning = new File(shadowCopyIpcDir, "running");
                    if(ShadowCopy.supported) {
                        Collection backupVolumList = backupSet.getSelectedSources();
                        if(backupVolumList.size() != 0)
                        {
                            ArrayList shadowList = getShadowVolumes(backupVolumList);
                            if(shadowList.size() != 0) {
                                // Waits while the shadow-copy service marker is under five minutes
                                // old. It warns, sleeps one minute and checks again. A missing or
                                // stale marker ends the wait, and cancellation returns at once. A
                                // marker 2 minutes old therefore causes at least one wait, then
                                // another check at about 3 minutes.
                                while (true) {
                                    if (cancelled) 
                                        return;
                                    if (shadowCopyRunning.exists()) {
                                        if (shadowCopyRunning.lastModified() > (System.currentTimeMillis() - 5 * 60 * 1000)) {
                                            event.fireLogWarnEvent(messages.getMessage("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
                                            event.fireLogWarnEvent(messages.getMessage("SC_WAITING"));
                                            new Sleeper().sleep(1 * 60 * 1000);
                                        } else
                                            break;
                                    } else
                                        break;
                                }
                                // Order: the helper thread starts, the snapshot event fires,
                                // ShadowCopyControl is prepared, and shadow names are then fetched
                                // for the drive list from getShadowVolumes.
                                shadowCopyThread.start();
                                event.fireStartSnapShotEvent("");
                                ShadowCopyControl.prepare();
                                shadowCopy.getVolumeShadowName(shadowList, Log.debugEnabled);
                            }
                        }
                    }
                }
                
                // Local-only branch: with a local copy enabled and offsite skipped, no remote tree
                // is built and nothing is dispatched to the server.
                if (backupSet.getLocalCopySettings().isEnabled() && backupSet.getLocalCopySettings().isSkipOffsite()) {
                    // The set's copy always lives in a sub-folder named after the set id, under
                    // the configured local path.
                    String desDir = new File(backupSet.getLocalCopySettings().getPath(), backupSet.getId()).getAbsolutePath();
                    File desDirFile = new File(desDir);
                    // The configured base path must already exist and is never created. The set
                    // folder beneath it is created when missing. Both failures use one message key
                    // and skip all local processing.
                    if (!FileUtil.exists(new File(backupSet.getLocalCopySettings().getPath()))) {
                        String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getLocalCopySettings().getPath());
                        event.fireLogErrorEvent(errMsg);
                    } else if (!FileUtil.exists(desDirFile) && !FileUtil.mkdirs(desDirFile)) {
                        String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", desDir); 
                        event.fireLogErrorEvent(errMsg);
                    } else {
                        // Anything already lying in the base path other than the set folder is
                        // moved into the set folder before the trees are read.
                        moveChildren(new File(backupSet.getLocalCopySettings().getPath()), desDirFile);
                        Log.debug("BackupSetCmd", "Skip offsite backup");
                        // The set type is compared with this exact string, so any other spelling
                        // takes the file path below.
                        boolean mapi = "Microsoft Exchange Mail (MAPI)".equals(backupSet.getType());
                        // Database-type sets and this mail type skip the diff-and-apply path. A
                        // LocalRequestGenerator writes into desDir with the current time as its
                        // label, and the method then returns.
                        if ((backupTask.isDatabaseApp(backupSet) || mapi) && !cancelled) {
                            // the files this type spools to <temp dir>/<set id>, or the selected messages of a MAPI set, go to the local folder as backup files
                            long now = System.currentTimeMillis();
                            LocalRequestGenerator generator;
                            if (mapi) {
                                // The mail type reads its tree through buildLocalTree and passes
                                // the manager singleton. Other database types get the spooled tree
                                // stamped with the same now.
                                buildLocalTree();
                                generator = new LocalRequestGenerator(localTree, backupSet, Long.toString(now), desDir, event, MAPIExMessageBackupManager.getInstance());
                            } else {
                                generator = new LocalRequestGenerator(buildSpooledTree(now), backupSet, Long.toString(now), desDir, event);
                            }
                            generator.run();
                            // The return still runs the post-backup commands and the outer
                            // finally.
                            return;
                        }
                        // Plain file sets read the source tree, then the tree of the existing
                        // copy, then diff the two and apply the changes.
                        buildLocalTree();
                        buildExtraLocalTree();
                        processExtraLocal();
                    }
                } else {
                    Log.debug("BackupSetCmd", "With offsite backup");
                    // Starts the remote tree on its own thread. The local tree and the optional
                    // local copy below are built while it runs, and the join further down waits
                    // for it.
                    buildRemoteTree();
                    buildLocalTree();
                    // Offsite runs can also keep a local copy. It is handled the same way as in
                    // the local-only branch, except that no database branch exists here.
                    if (backupSet.getLocalCopySettings().isEnabled()) {
                        Log.debug("BackupSetCmd", "Local Copy Enable");
                        String desDir = new File(backupSet.getLocalCopySettings().getPath(), backupSet.getId()).getAbsolutePath();
                        File desDirFile = new File(desDir);
                        if (!FileUtil.exists(new File(backupSet.getLocalCopySettings().getPath()))) {
                            String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", backupSet.getLocalCopySettings().getPath());
                            event.fireLogErrorEvent(errMsg);
                        } else if (!FileUtil.exists(desDirFile) && !FileUtil.mkdirs(desDirFile)) { 
                            String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", desDir);
                            event.fireLogErrorEvent(errMsg);
                        } else {
                            moveChildren(new File(backupSet.getLocalCopySettings().getPath()), desDirFile);
                            buildExtraLocalTree();
                            processExtraLocal();
                        }
                    }
                    
                    // Null when the run was cancelled before buildRemoteTree started the thread.
                    if (remoteTreeThread != null) {
                        remoteTreeThread.join();
                    }
                    
                    try {
                        Log.debug("BackupSetCmd", "BackupSetChangeFile");
                        // The change list is built only after the join, so both trees are complete
                        // when generateChangeFile diffs them.
                        changeFile =
                            new BackupSetChangeGenerator(
                                    backupSet,
                                    event);
                        changeFile.initLists();
                        generateChangeFile();
                        runDispatcher();
                    } finally {
                        // Saving the lists in finally keeps them on disk even if generation or
                        // dispatch throws.
                        changeFile.saveLists();
                    }
                }
            } finally {
                // Post-backup commands run after both branches, including the early returns inside
                // this try.
                runPostBackup(backupSet.getPostBackupSettings());
            }
        } finally {
            // On Linux and Mac this removes group and other write permission from the whole ipc
            // folder; elsewhere it does nothing.
            chmodRecursive(ipcDir.getAbsolutePath());
            
            // Each tree is closed only if its build step ran; cancelled stages leave the field
            // null.
            if (localTree != null) {
                localTree.close();
            }
            
            if (remoteTree != null) {
                remoteTree.shutdown();
            }

            if (extraLocalTree != null) {
                extraLocalTree.close();
            }

            // Marks the backup finished on the snapshot object only when a snapshot was actually
            // created.
            if (shadowCopy != null && shadowCopy.IsSnapShotCreated()) {
                shadowCopy.SetBackupfinish(true);
            }
            
            // Set before the end log, so anything polling isFinished sees the end while the server
            // call is still in progress.
            finished = true;

            // Sends the stop status to the server and, if that succeeds, stores the new
            // last-backup time.
            logEndBackup();
            
            // Log and fire complete message
            String completeMsg = messages.getMessage(backupTask.getStopStatus());
            
            // log to memory and report file
            event.fireCompletedEvent(completeMsg);
        }
    }
    
    /**
     * A cancelled run returns here and leaves remoteTree and remoteTreeThread null, which the
     * later null checks allow for.
     */
    private final void buildRemoteTree() throws IOException {
        if (cancelled) {
            return;
        }
        JobEntryList job =
            RemoteFileTree.createRemoteJob(backupSet.getJobSettings());
        
        // The remote tree is opened on this thread. RemoteTreeBuilder gets this command and runs
        // on the new thread, while doBackup continues reading local files.
        remoteTree = new RemoteFileTree(job,"ROOT");
        remoteTree.open();
        RemoteTreeBuilder task = new RemoteTreeBuilder(this);
        
        remoteTreeThread = new Thread(task,"Remote Tree Builder");
        
        remoteTreeThread.start();
    }

    
    /**
     * A cancelled run leaves localTree null, so the final close and the local-copy steps skip it.
     */
    private final void buildLocalTree() throws IOException {
        
        // Returns nothing if cancelled
        if (cancelled) {
            return;
        }
        // Create local backupJob2 object
        JobEntryList job = BackupTreeNode.createJob(backupSet.getJobSettings());
        
        // Initialize local file tree
        localTree = (new BackupTreeNode(job));
        // init runs on a fresh tree, and both branches below then replace localTree with the tree
        // they return.
        localTree.init();

        event.fireLogInfoEvent(messages.getMessage("BS_START_READ_LOCAL_FILES"));
        // Read local tree
        if (backupSet.getType().startsWith("Lotus")) {
            // Sets whose type begins with this prefix use the spooled tree instead of reading the
            // selected sources directly.
            localTree = buildSpooledTree(System.currentTimeMillis());
        } else {
            // readFiles receives the shadow copy object, which may hold no snapshot when shadow
            // copy was not taken.
            localTree = localTree.readFiles(backupSet, shadowCopy, event);
        }
        event.fireLogInfoEvent(messages.getMessage("BS_FINISH_READ_LOCAL_FILES"));
    }

    /**
     * The tree of the files spooled in <temp dir>/<set id>. A Lotus set's selected items under its
     * data folder are spooled there first, through the Domino backup API.
     */
    private final FileTreeBuilder buildSpooledTree(long now) throws IOException {
        // Only sets whose type starts with this prefix are spooled first; any other set builds the
        // tree straight from what is already in the temp spool folder.
        if (backupSet.getType().startsWith("Lotus")) {
            // The ini file is looked for in the set's configured ini folder.
            String notesIni = new File(backupSet.getNotesIniDir(), "notes.ini").getPath();
            try {
                // A type equal to NotesConstants.NAME takes one data-folder lookup, and any other
                // prefixed type takes the other. The spool target is <temp dir>/<set id>.
                String dataDir = NotesConstants.NAME.equals(backupSet.getType())
                    ? LotusManagers.getNotesDataDir(notesIni) : LotusManagers.getDominoDataDir(notesIni);
                DominoBackupApi.backup(new File(dataDir), new File(backupSet.getTempDir(), backupSet.getId()), backupSet);
            } catch (LotusExpt.InvalidNotesIni e) {
                // Converts the invalid-ini error to IOException so it travels the same path as the
                // other read failures.
                throw new IOException(e.getMessage());
            }
        }
        // The time passed in is handed to buildTree, so the database branch in doBackup stamps
        // both tree and generator with one value.
        return new FileTreeBuilder(BackupTreeNode.createJob(backupSet.getJobSettings()), context).buildTree(backupSet, event, now);
    }

    
    /**
     * Reads the tree of the copy already kept in the local folder; processExtraLocal later diffs
     * it against localTree.
     */
    private final void buildExtraLocalTree() throws IOException {
        // Returns nothing if cancelled
        if (cancelled) {
            return;
        }

        event.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_BEGIN"));
        // The begin message goes both to the local log and to the server log.
        event.fireLogServerInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_BEGIN"));

        // Create local backupJob2 object 
        JobEntryList job = ExtraLocalFileTree.createJob(backupSet.getJobSettings());

        // Initialize local extra file tree
        extraLocalTree = new ExtraLocalFileTree(job); 
        extraLocalTree.init();

        event.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_START_READING_FILES"));
        // Read local extra tree
        extraLocalTree = (ExtraLocalFileTree)extraLocalTree.readExtraFiles(backupSet, event, context); 
        event.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_FINISH_READING_FILES"));
    }

    /**
     * @throws IOException
     */
    private final void generateChangeFile() throws IOException {
        // Diffs the remote tree against the local tree into changeFile, then frees both trees
        // before dispatch.
        if (cancelled) return;
        try {
            Log.debug("BackupSetCmd", "BackupSetChangeFile generate");
            Log.debug("bscf", changeFile.toString());
            Log.debug("ftRemote", remoteTree.describe());
            Log.debug("ftLocal", localTree.describe());
            // Any failure in the diff, including in the debug dumps above, becomes a
            // system-interrupted event instead of an exception, so runDispatcher is still called
            // afterwards.
            changeFile.generateChanges(remoteTree, localTree);
        } catch (Exception e) {
            e.printStackTrace();
            event.fireInterruptedBySystemEvent(e.toString());
        }
        // Trees are released after the diff whether or not it succeeded, then collection is
        // requested three times and finalization run, to free memory before uploading.
        localTree.release();
        remoteTree.clear();
        System.gc();
        System.gc();
        System.gc();
        System.runFinalization();
    }
    
    /**
     * @throws InterruptedException
     */
    private final void runDispatcher() throws InterruptedException {

        // A cancelled run starts neither the dispatcher nor the generator, so nothing is uploaded.
        if (cancelled) {
            return;
        }
        
        // The dispatcher consumes from the same dispatchQueue that the generator fills.
        Dispatcher dispatcher =
            new Dispatcher(event, dispatchQueue);
        
        Thread thr = 
            new Thread(dispatcher,
                       "[Thread][BackupSet Dispatcher][" + backupSet.getName() + "]");
        thr.start();
        // Pauses half a second after starting the dispatcher thread, before the generator begins
        // producing.
        Thread.sleep(500);
        
        backupTask.setFileList(changeFile);
        // The generator runs on the current thread. The join then blocks until the dispatcher
        // thread ends.
        backupTask.run();
        
        thr.join();
     
    }

    /**
     * The order matters: diff, release the copy tree, apply the changes, save file times, log the
     * end. Lists are saved even if a step throws.
     */
    private final void processExtraLocal() throws IOException {
        // Returns nothing if cancelled
        if (cancelled) {
            return;
        }

        // Create local extra changeFileList
        extraChangeFile = new ExtraChangeFileList(backupSet, event, backupSet.getLocalCopySettings().isPreservePermission()); 
        extraChangeFile.initLists();

        try {
            // Compares the existing copy tree with the source tree; localTree is still needed
            // afterwards and is not released here.
            extraChangeFile.generateChanges(extraLocalTree, localTree);
            extraLocalTree.release();
            System.gc();
            System.gc();
            System.gc();
            System.runFinalization();

            // applyChanges returns quietly when cancelled. The file times and end messages below
            // are still written after a cancelled apply.
            applyChanges();

            // Save last modify time of the extra local files
            extraLocalTree.saveFileTimes(backupSet,context);

            event.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_END"));
            event.fireLogServerInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_END"));
        } finally {
            extraChangeFile.saveLists();
        }
    }


    /**
     * Replays the change lists onto <local path>/<set id> in a fixed order: new, updated, deleted,
     * permission, moved, unchanged. A copy of a file may exist under its plain name, with ".zip"
     * when compressed, or with ".nozip". Each pass checks the cancel flag before each entry and
     * returns from the whole method when it is set.
     */
    private final void applyChanges() {
        String desParent = new File(backupSet.getLocalCopySettings().getPath(), backupSet.getId()).getAbsolutePath();
        boolean compress = backupSet.getLocalCopySettings().isCompress();
        boolean preservePermission = backupSet.getLocalCopySettings().isPreservePermission();

        // 1. NewFiles
        Iterator newChangesIter = extraChangeFile.iterateNewFiles();
        // New directories are only created and given permissions. New files are copied or zipped,
        // and time and permission are applied afterwards so the copy does not overwrite them.
        while(newChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)newChangesIter.next();

            String originalPath = cf.getPath();
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            if(cf.isDirectory()) {
                this.createDirWithPermission(cf, new File(destination), preservePermission);
                continue;
            }
            // When shadow copy is enabled the file is read through its shadow path; otherwise it
            // is read from the live path.
            String source = (shadowCopyEnabled) ? shadowCopy.VolumeToShadowPath(originalPath):originalPath;
            try {
                // Uncompressed copies keep the plain destination name; they are not given a
                // ".nozip" suffix.
                if(!compress) {
                    FileUtil.copyFile(source, destination, isWindows);
                    // setting destination file time to be same as original
                    setFileTime(new File(destination), cf.getLastModified());
                    setFilePermission(cf.getPermission(), new File(destination), preservePermission);

                    String message = messages.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", originalPath,
                                                 destination);
                    event.fireLogInfoEvent(message);
                }
                else
                {
                    // Compressed copies add ".zip" to the destination and store the file under the
                    // entry's own name inside the archive.
                    destination += ".zip";
                    FileUtil.zipFile(source, destination, cf.getEntryName(), isWindows);
                    
                    setFileTime(new File(destination), cf.getLastModified());
                    setFilePermission(cf.getPermission(), new File(destination), preservePermission);

                    String message = messages.getMessage("BS_EXTRA_LOCAL_NEW_FILE_PROCESS", originalPath,
                                                 destination);
                    event.fireLogInfoEvent(message);
                }
            } catch (IOException e) {
                String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR", originalPath, 
                                            destination, e.getMessage());
                event.fireLogErrorEvent(errMsg);
                event.fireLogServerErrorEvent(errMsg);
            }
        }

        // 2. Updated/Uncompressed Files
        Iterator updatedChangesIter = extraChangeFile.iterateUpdatedFiles();
        // Updated entries follow the same steps as new files. Directories are skipped, and the zip
        // entry is named after the file's own name rather than getEntryName.
        while(updatedChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)updatedChangesIter.next();
            if(cf.isDirectory()) continue;

            String originalPath = cf.getPath();
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            String source = (shadowCopyEnabled) ? shadowCopy.VolumeToShadowPath(originalPath):originalPath;
            try {
             // update folder no action
                if(!compress) {
                    // update file in extra local copy
                    FileUtil.copyFile(source, destination, isWindows); 
                    // setting destination file time to be same as original
                    setFileTime(new File(destination), cf.getLastModified());
                    setFilePermission(cf.getPermission(), new File(destination), preservePermission);

                    String message = messages.getMessage("BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS", originalPath,
                                                 destination);
                    event.fireLogInfoEvent(message);
                }
                else {
                    destination += ".zip";
                    FileUtil.zipFile(source, destination, cf.getFile().getName(), isWindows);

                    setFileTime(new File(destination), cf.getLastModified());
                    setFilePermission(cf.getPermission(), new File(destination), preservePermission);

                    String message = messages.getMessage("BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS", originalPath,
                                                 destination);
                    event.fireLogInfoEvent(message);
                }
            } catch (IOException e) {
                String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR", 
                                            originalPath, destination, e.getMessage());
                event.fireLogErrorEvent(errMsg);
                event.fireLogServerErrorEvent(errMsg);
            }
        }

        // 3. DeletedFiles
        Iterator deletedChangesIter = extraChangeFile.iterateDeletedFiles();
        // For each deleted entry, the ".zip" copy is tried first, then ".nozip", then the plain
        // name, and the first successful delete wins. For "/dst/a.txt" that is "/dst/a.txt.zip",
        // then "/dst/a.txt.nozip", then "/dst/a.txt". If none is removed, nothing is logged.
        while(deletedChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)deletedChangesIter.next();

            String originalPath = cf.getPath();
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            
            File destRootPath = new File(destination).getParentFile();    

            try {
                if(FileUtil.delete(new File(destination + ".zip"))) {
                    // After a delete, folders left empty above the removed copy are cleaned up.
                    FileUtil.cleanEmptyParents(new File(destination));    
                    
                    // a .zip copy existed and was deleted
                    String message = messages.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", 
                                                 destination + ".zip");
                    event.fireLogInfoEvent(message);
                }
                else if(FileUtil.delete(new File(destination + ".nozip"))) {
                    FileUtil.cleanEmptyParents(new File(destination));    
                        
                    // a .nozip copy existed and was deleted
                    String message = messages.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", 
                                                 destination + ".nozip");
                    event.fireLogInfoEvent(message);
                }
                else if(FileUtil.delete(new File(destination))) {
                    FileUtil.cleanEmptyParents(new File(destination));    
                        
                    // otherwise try and delete the destination itself
                    String message = messages.getMessage("BS_EXTRA_LOCAL_DELETED_FILE_PROCESS", 
                                                 destination);
                    event.fireLogInfoEvent(message);
                }
            } catch (Exception e) {
                String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR",
                                            destination, e.getMessage());
                event.fireLogErrorEvent(errMsg);
                event.fireLogServerErrorEvent(errMsg);
            }
        }
        
        // 4. Permission Files
        Iterator permissionChangesIter = extraChangeFile.iteratePermissionFiles();
        // Reapplies only the stored permission string. Files in compress mode target the ".zip"
        // copy; directories never take the suffix.
        while(permissionChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)permissionChangesIter.next();

            String permission = cf.getPermission();
            String originalPath = cf.getPath();
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            if(cf.isFile() && compress) 
                destination += ".zip";

            try {
                String permLog = 
                    messages.getMessage("BS_EXTRA_LOCAL_UPDATED_PERMISSION_PROCESS", destination);
                // On Mac the log uses the resource wording instead of the permission wording.
                if (BuildFlags.isMac)
                    permLog = 
                        messages.getMessage("BS_EXTRA_LOCAL_UPDATED_RESOURCE_PROCESS", destination);
                event.fireLogInfoEvent(permLog);
                setFilePermission(permission, new File(destination), preservePermission);
            } catch (Throwable e) {
                String errMsg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR", 
                                            originalPath, destination, e.getMessage());
                event.fireLogInfoEvent(errMsg);
            }
        }

        // 5. MovedFiles
        Iterator movedChangesIter = extraChangeFile.iterateMovedFiles();
        // Moved entries carry the old path in getPath and the new path in getFilePath. Both are
        // mapped under the set folder, and the new parent is created first.
        while(movedChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)movedChangesIter.next();

            String originalPath = cf.getPath();
            String newPath = cf.getFilePath();
            String before = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, newPath);

            File beforeWithCompressExtension = new File(before + ".zip");
            File beforeWithUncompressExtension = new File(before + ".nozip");
            File beforeWithoutExtension = new File(before);

            File destWithCompressExtension = new File(destination + ".zip");
            File destWithUncompressExtension = new File(destination);

            File destParent = new File(destination).getParentFile();
            if(destParent != null)
                destParent.mkdirs();
            try {
                // Uncompressed mode ends with a plain-named copy at the new path, whatever form
                // the old copy had.
                if(!compress) {
                    if(FileUtil.exists(beforeWithCompressExtension)) {
                        // unzip the old .zip copy into the destination folder
                        String beforeName = beforeWithCompressExtension.getPath();
                        String afterName = destWithUncompressExtension.getPath();
    
                        FileInputStream in = new FileInputStream(beforeWithCompressExtension);
                        String afterParent = destParent.getAbsolutePath();
                        // The archive is unpacked into the new parent under the entry name stored
                        // inside it. afterName exists only if that name matches the new file name;
                        // otherwise time, permission and the old ".zip" are left untouched.
                        StreamCopier.extract(in, new File(afterParent));
    
                        if(FileUtil.exists(new File(afterName))) {
                            // setting destination file time to be same as original
                            setFileTime(new File(afterName), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(afterName), preservePermission);

                            if(FileUtil.delete(new File(beforeName))) {
                                String message = 
                                    messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName, 
                                                afterName);
                                event.fireLogInfoEvent(message);
                            }
                        }
                    }
                    else if(FileUtil.exists(beforeWithUncompressExtension)) {
                        String beforeName = beforeWithUncompressExtension.getPath();
                        String afterName = destWithUncompressExtension.getPath();
                            
                        if(FileUtil.move(
                                       beforeWithUncompressExtension, 
                                       destWithUncompressExtension)) {
                            // setting destination file time to be same as original
                            setFileTime(new File(afterName), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(afterName), preservePermission);
                            FileUtil.cleanEmptyParents(beforeWithUncompressExtension);

                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName, 
                                            afterName);
                            event.fireLogInfoEvent(message);
                        }
                    }
                    else if(FileUtil.exists(beforeWithoutExtension)) {
                        String beforeName = beforeWithoutExtension.getPath();
                        String afterName = destWithUncompressExtension.getPath();
                            
                        if(FileUtil.move(
                                       beforeWithoutExtension, 
                                       destWithUncompressExtension)) {
                            // setting destination file time to be same as original
                            setFileTime(new File(afterName), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(afterName), preservePermission);
                            FileUtil.cleanEmptyParents(beforeWithUncompressExtension);

                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName, 
                                            afterName);
                            event.fireLogInfoEvent(message);
                        }
                    }

                }
                else {
                    if(FileUtil.exists(beforeWithCompressExtension)) {
                        String beforeName = beforeWithCompressExtension.getPath();
                        String afterName = destWithCompressExtension.getPath();
    
                        if(FileUtil.move(
                                       beforeWithCompressExtension, 
                                       destWithCompressExtension)) {
                            // setting destination file time to be same as original
                            setFileTime(new File(afterName), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(afterName), preservePermission);

                            FileUtil.cleanEmptyParents(beforeWithCompressExtension);
                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName, 
                                            afterName);

                            event.fireLogInfoEvent(message);
                        }
                    }
                    else if(FileUtil.exists(beforeWithUncompressExtension)) {
                        String beforeName = beforeWithUncompressExtension.getPath();
                        String afterName = destWithCompressExtension.getPath();

                        // Zipping happens before the delete. If the delete fails, the old copy
                        // stays and no moved message is logged.
                        FileUtil.zipFile(beforeName, afterName, cf.getEntryName(), isWindows);

                        // setting destination file time to be same as original
                        setFileTime(new File(afterName), cf.getLastModified());
                        setFilePermission(cf.getPermission(), new File(afterName), preservePermission);

                        if(FileUtil.delete(new File(beforeName))) {
                            FileUtil.cleanEmptyParents(beforeWithUncompressExtension);
                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName, 
                                            afterName);
                            event.fireLogInfoEvent(message);
                        }
                    }
                    else if(FileUtil.exists(beforeWithoutExtension)) {
                        String beforeName = beforeWithoutExtension.getPath();
                        String afterName = destWithCompressExtension.getPath();

                        FileUtil.zipFile(beforeName, afterName, cf.getEntryName(), isWindows);

                        // setting destination file time to be same as original
                        setFileTime(new File(afterName), cf.getLastModified());
                        setFilePermission(cf.getPermission(), new File(afterName), preservePermission);

                        if(FileUtil.delete(new File(beforeName))) {
                            FileUtil.cleanEmptyParents(beforeWithoutExtension);
                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_MOVED_FILE_PROCESS", beforeName,  
                                            afterName);
                            event.fireLogInfoEvent(message);
                        }
                    }
                }
            } catch(Exception e) {
                String errMsg = 
                    messages.getMessage("BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR", beforeWithCompressExtension.getPath(), 
                            destWithCompressExtension.getPath(), e.getMessage());
                event.fireLogErrorEvent(errMsg);
                event.fireLogServerErrorEvent(errMsg);
            }
        }

        // 6. Unchanged Files
        Iterator unchangedChangesIter = extraChangeFile.iterateUnchangedFiles();
        // Unchanged files are converted to match the current compress setting, so turning
        // compression on or off rewrites copies that did not otherwise change. Directories are
        // skipped.
        while(unchangedChangesIter.hasNext()) {
            if(cancelled) return;
            BackupFileEntry cf = (BackupFileEntry)unchangedChangesIter.next();
            if(cf.isDirectory()) continue;

            String originalPath = cf.getPath();
            String destination = ExtraLocalFileTree.toDestinationPath(desParent, originalPath);
            
            try {
                if(compress) {
                    // Compress mode acts only when the ".zip" copy is missing. A ".nozip" copy is
                    // preferred over a plain one as the source.
                    if(!FileUtil.exists(new File(destination + ".zip"))) {
                        if(FileUtil.exists(new File(destination + ".nozip"))) {
                            String sourceFilePath = destination + ".nozip"; 
                            String targetFilePath = destination + ".zip";

                            // remove a leftover copy under the plain name
                            File targetFile = new File(destination);

                            if(FileUtil.exists(targetFile))
                                FileUtil.delete(targetFile);

                            FileUtil.zipFile(sourceFilePath, targetFilePath, cf.getEntryName(), isWindows);
                            // setting destination file time to be same as original
                            setFileTime(new File(targetFilePath), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(targetFilePath), preservePermission);

                            FileUtil.delete(new File(sourceFilePath));
                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", sourceFilePath, 
                                            targetFilePath);
                            event.fireLogInfoEvent(message);
                        }
                        else if(FileUtil.exists(new File(destination))) {
                            // In this branch sourceFilePath names the ".zip" being written and
                            // targetFilePath the plain file being zipped and then deleted.
                            String sourceFilePath = destination + ".zip"; 
                            String targetFilePath = destination;

                            // remove a leftover .nozip copy
                            File targetFile = new File(destination + ".nozip");

                            if(FileUtil.exists(targetFile))
                                FileUtil.delete(targetFile);

                            FileUtil.zipFile(targetFilePath, sourceFilePath, cf.getEntryName(), isWindows);
                            // setting destination file time to be same as original
                            setFileTime(new File(sourceFilePath), cf.getLastModified());
                            setFilePermission(cf.getPermission(), new File(sourceFilePath), preservePermission);

                            FileUtil.delete(new File(targetFilePath));
                            String message = 
                                messages.getMessage("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", targetFilePath, sourceFilePath);
                            event.fireLogInfoEvent(message);
                        }
                    }
                }
                else {
                    // Uncompressed mode acts only when the plain copy is missing. A ".zip" copy is
                    // unpacked, otherwise a ".nozip" copy is renamed.
                    if(!FileUtil.exists(new File(destination))) {
                        if(FileUtil.exists(new File(destination + ".zip"))) {
                            String sourceFilePath = destination + ".zip";
                            String targetFilePath = destination;

                            // remove a leftover .nozip copy
                            File targetFile = new File(destination + ".nozip");

                            if(FileUtil.exists(targetFile))
                                FileUtil.delete(targetFile);
                             
                            FileInputStream in = new FileInputStream(new File(sourceFilePath));
                            String targetPath = FileUtil.getParentPath(targetFilePath);

                            // As with moves, the plain file appears only if the archive's entry
                            // name matches it. The zip is deleted only after that file is found.
                            StreamCopier.extract(in, new File(targetPath));

                            if(FileUtil.exists(new File(targetFilePath))) {
                                // setting destination file time to be same as original
                                setFileTime(new File(targetFilePath), cf.getLastModified());
                                setFilePermission(cf.getPermission(), new File(targetFilePath), preservePermission);

                                FileUtil.delete(new File(sourceFilePath));
                                String message = 
                                    messages.getMessage("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", sourceFilePath, 
                                                targetFilePath);
                                event.fireLogInfoEvent(message);
                            }
                        }
                        else if(FileUtil.exists(new File(destination + ".nozip"))) {
                            String sourceFilePath = destination + ".nozip";
                            String targetFilePath = destination;

                            // remove a leftover .zip copy
                            File targetFile = new File(destination + ".zip");

                            if(FileUtil.exists(targetFile))
                                FileUtil.delete(targetFile);
                                                  
                            if(FileUtil.move(
                                           new File(sourceFilePath), 
                                           new File(targetFilePath))) {
                                // setting destination file time to be same as original
                                setFileTime(new File(targetFilePath), cf.getLastModified());
                                setFilePermission(cf.getPermission(), new File(targetFilePath), preservePermission);

                                String message = 
                                    messages.getMessage("BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS", sourceFilePath, 
                                                targetFilePath);
                                event.fireLogInfoEvent(message);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String errMsg = 
                    messages.getMessage("BS_EXTRA_LOCAL_PROCESS_UNCHANGED_FILE_ERROR", originalPath, 
                            destination, e.getMessage());
                event.fireLogErrorEvent(errMsg);
                event.fireLogServerErrorEvent(errMsg);
            }
        }
    }

    /**
     * Runs from the constructor, so the monitor is already running before run() is called; cleanup
     * stops it.
     */
    private final void initMonitor() {
        clientId = BaseCommand.createClientId();
        changeMonitor = new FileChangeMonitor(backupSet.getId(), clientId, context);
        changeMonitor.start();
    }

    /**
     * Runs last on every path out of run(). After this, the listener no longer hears events from
     * this run.
     */
    private final void cleanup() {
        event.removeListener(listener);
        if (changeMonitor != null) changeMonitor.stop();
    }
    
    /**
     * Sends the final stop status, tied to this client and session, to the server address and key
     * in the configuration.
     */
    private final void logEndBackup() {
        ServerConfig sc = context.getConfig(); 
        String server = sc.getServerAddress();
        String key = sc.getServerKey();
        
        String errorcode = backupTask.getStopStatus();
        String backupSetname = backupSet.getId();
        
        try {
            EndLogRequest elr = new EndLogRequest(server, 
                                                             key, 
                                                             backupSetname, 
                                                             clientId, 
                                                             session.getSessionId(), 
                                                             errorcode,
                                                             context);
            // The last backup time is set and the configuration saved only after the send
            // succeeds; a failure leaves the previous time in place.
            elr.send(event);
            backupSet.setLastBackupTime(System.currentTimeMillis());
            saveConfig(context);
        } catch (Exception e) {
            StringBuffer message =
                new StringBuffer().
                    append("[BackupSetCmd.doEndBackup]").
                    append(": Error logging end to server. Exception = '").
                    append(e.getMessage()).
                    append("'");
            // Only the exception itself is fired as the error event.
            event.fireLogErrorEvent(e);
        }
        
    }

    /**
     * Collects the drive roots that contain, or lie under, the given backup paths and
     * returns the first two characters of those whose drive type is 3.
     * @param backupVolumList
     * @return
     */
    public final ArrayList getShadowVolumes(Collection backupVolumList) {
        // Each selected path is matched to the first drive root that contains it, or that it
        // contains. For "C:\Data\x" and a root "C:\", startsWith matches.
        ArrayList shadowVolumList = new ArrayList();
        HashMap backupVolumMap = new HashMap();
        
        String[] driveList = DriveUtil.listDrives();
        Iterator ite = backupVolumList.iterator();
        while(ite.hasNext()) {
            String backupFile = (String) ite.next();
            for (int i = 0; i < driveList.length; i++) {
                String drivePath = DriveUtil.getDriveRoot(driveList[i]);
                if (backupFile.startsWith(drivePath) || drivePath.startsWith(backupFile)) {
                    // A map keyed by root removes duplicates, so ten paths on one drive yield one
                    // volume.
                    backupVolumMap.put(drivePath, "");
                    break;
                }
            }
        }
        Iterator ite2 = backupVolumMap.entrySet().iterator();
        while(ite2.hasNext()) {
            Map.Entry entry = (Map.Entry) ite2.next();
            String volumeRoot = (String) entry.getKey();
            int volumeType = DriveUtil.getDriveType(volumeRoot);
            // Only roots whose drive type is 3 are kept, trimmed to their first two characters
            // ("C:\" gives "C:"). The result follows the map's iteration order, not the input
            // order.
            if(volumeType == 3)
            {
                volumeRoot = volumeRoot.substring(0, 2);
                shadowVolumList.add(volumeRoot);
            }
        }
        

        return shadowVolumList;
    }
    
    /**
     * The directory is created (with a log line) only when missing, but its permission is applied
     * in both cases.
     */
    public final void createDirWithPermission(BackupFileEntry cf, File dirFile, boolean pPermission) {
        if(!FileUtil.exists(dirFile)) {
            event.fireLogInfoEvent(messages.getMessage("BS_EXTRA_LOCAL_PROCESS_CREATE_DIR", dirFile.getAbsolutePath()));
            dirFile.mkdirs();
        }
        setFilePermission(cf.getPermission(), dirFile, pPermission);
    }
    
    /**
     * The permission string starts with "OS=" followed by a three-letter flag. "WIN" is followed
     * by "ATTR=<int>SD=<descriptor>", and "LIN" by "GID=<int>UID=<int>SD=<int>". On builds other
     * than Mac nothing happens unless preservePermission is set. Any exception, including a bad
     * number, becomes a warning.
     */
    public final void setFilePermission(String pPermission, File targetFile, boolean preservePermission) {
        if(!BuildFlags.isMac && !preservePermission)
            return;
        try {
            // Anything shorter than six characters cannot hold "OS=" plus a flag and is ignored.
            if (pPermission == null || pPermission.length() < "OS=".length() + 3)
                return;

            int OSFlagEnd = pPermission.indexOf("OS=") + "OS=".length();
            if (pPermission.length() < OSFlagEnd + 3) 
                return;
            
            String OSFlag = pPermission.substring(OSFlagEnd, OSFlagEnd + 3);
            String setPerm = messages.getMessage("BS_FPERMIT_SET_PERMISSION", targetFile.getAbsolutePath());
            event.fireLogInfoEvent(setPerm);
            if ("WIN".equals(OSFlag)) {
                if (aclEnabled) {
                    int attrFlagStart = pPermission.indexOf("ATTR=") + "ATTR=".length();
                    int secDescStart = pPermission.indexOf("SD=");
                    if (attrFlagStart < 0 || secDescStart < 0) 
                        return;
                    // The attribute number lies between "ATTR=" and "SD=", and the descriptor is
                    // everything after "SD="; an empty attribute becomes 0.
                    String attrStr = pPermission.substring(attrFlagStart, secDescStart);
                    String secDesStr = pPermission.substring(secDescStart + "SD=".length());
                    int attr = (attrStr != null && !"".equals(attrStr)) ? Integer.parseInt(attrStr) : 0;
                    // Copies of drive roots get the drive-level descriptor call, while other files
                    // and folders get attributes plus descriptor.
                    if (isDriveRoot(targetFile.getAbsolutePath())) {
                        windowsUtil.setDriveSecurityDescriptor(targetFile.getAbsolutePath(), secDesStr);
                    } else {
                        windowsUtil.setFileAttrWithSecurityDescriptor(targetFile.getAbsolutePath(), secDesStr, attr);
                    }
                    
                }
            } else if ("LIN".equals(OSFlag)) {
                // On non-Linux builds a "LIN" string is read but not applied.
                if (BuildFlags.isLinux) {
                int groupFlagStart = pPermission.indexOf("GID=") + "GID=".length();
                int uidFlagStart = pPermission.indexOf("UID=") + "UID=".length();
                int secDescStart = pPermission.indexOf("SD=") + "SD=".length();
                if (groupFlagStart < 0 || uidFlagStart < 0 || secDescStart < 0) 
                    return;
                // For "OS=LINGID=100UID=200SD=420", the gid is the text between "GID=" and "UID="
                // (100), the uid the text between "UID=" and "SD=" (200), and the mode everything
                // after "SD=" (420). Empty fields become 0.
                String groupFlagStr = pPermission.substring(groupFlagStart, pPermission.indexOf("UID="));
                int gid = (groupFlagStr != null && !"".equals(groupFlagStr)) ? Integer.parseInt(groupFlagStr) : 0;
                String uidFlagStr = pPermission.substring(uidFlagStart, pPermission.indexOf("SD="));
                int uid = (uidFlagStr != null && !"".equals(uidFlagStr)) ? Integer.parseInt(uidFlagStr) : 0;
                String secDesStr = pPermission.substring(secDescStart);
                int secDes = (secDesStr != null && !"".equals(secDesStr)) ? Integer.parseInt(secDesStr) : 0;
                linuxUtil.setFileModePermission(targetFile.getAbsolutePath(), uid, gid, secDes);
                }
            }
        } catch (Exception e) {
            String warnMsg = messages.getMessage("BS_FPERMIT_SET_PERMISSION_FAIL", targetFile.getAbsolutePath());
            if (BuildFlags.isMac)
                warnMsg = messages.getMessage("BS_FPERMIT_SET_RESOURCE_FAIL", targetFile.getAbsolutePath());
            event.fireLogWarnEvent(warnMsg);
        }
    }
    
    /**
     * True only for a path sitting directly in <local path>/<set id> whose name matches a listed
     * drive.
     */
    public final boolean isDriveRoot(String backupFilePath) {

        boolean root = false;
        if((new File(backupSet.getLocalCopySettings().getPath(), backupSet.getId()).getAbsolutePath()).equals((new File(backupFilePath)).getParent())) {
            String rootPath = new File(backupFilePath).getName();
            if(BuildFlags.isWindows)
            {
                // On Windows a two-character name such as "C_" is turned back into "C:\" before
                // being compared with the drive list.
                if (rootPath.length() == 2 && rootPath.charAt(1) == '_')
                    rootPath = rootPath.substring(0, 1) + ":" + "\\";
            }
            String[] driveList = DriveUtil.listDrives();
            for (int i = 0; i < driveList.length; i++) {
                if (rootPath.equals(driveList[i])) {
                    root = true;
                    break;
                }
            }
        }
        return root;
    }
    
    /**
     * Only on Linux and Mac. The call blocks until chmod exits, and its exit code is not checked.
     */
    public final void chmodRecursive(String path) throws IOException, InterruptedException {
        if (BuildFlags.isLinux || BuildFlags.isMac) {
            String[] chmod = {"/bin/chmod", "-R","go-w", path};
            Runtime.getRuntime().exec(chmod).waitFor();
        }
    }
  
    /**
     * Registers the start of this session with the server named in the remote file info, using the
     * set id, client id and session id.
     */
    private final void sendStartLog() {

        if (cancelled)
            return;
        // Log backup start to server
        try {
            RemoteFileInfo rfi = context.getRemoteFileInfo();
            String server = rfi.getHost();
            String port = rfi.getPort();
            ServerRequest sr = 
                new ServerRequest(
                               server,
                               port,
                               backupSet.getId(),
                               clientId,
                               session.getSessionId(),
                               context);

            InputStream is = sr.execute();
            BufferedReader br =
                new BufferedReader(new InputStreamReader(is));
            // Only the first line of the reply is read, and only exactly "<Reply><OK/></Reply>"
            // counts as success. Any other line, or null when the stream is empty, becomes the
            // exception's message.
            String buf = br.readLine();
            br.close();
            if ("<Reply><OK/></Reply>".equals(buf)) {
                return;
            } else {
                throw new Exception(buf);
            }
        } catch (Exception e) {
            String exceptionMsg = messages.getMessage("BS_LOG_START_ERROR", e.getMessage());
            // The failure is fired as a system-interrupted event; this method never throws.
            event.fireInterruptedBySystemEvent(exceptionMsg);
        }
    
    }
    
    /**
     * Sets the last-modified time of the given file.
     * @param file File - the file whose time is set
     * @param time long - the time value to set
     */
    protected final void setFileTime(File file, long time)
    {
        try
        {
            // On Windows the time is set only when the helper exists. Elsewhere
            // File.setLastModified is invoked by reflection and its boolean result is ignored.
            if (BuildFlags.isWindows)
            {
                if (windowsUtil != null) 
                    windowsUtil.setLastModified(file.getAbsolutePath(), time);
            }
            else
            {
                (file.getClass().getMethod("setLastModified", new Class[]{long.class})).
                    invoke(file, new Object[]{new Long(time)});
            }
        }
        catch (Exception e)
        {
        	// Any failure becomes a warning, so a copy with the wrong time never stops processing.
        	event.fireLogWarnEvent(new StringBuffer().append("Cannot Set time to File, Reason:").append(e).toString());
        }
    }
    
    /**
     * move all existing files from the sourceDir folder, except desDir itself, to the desDir
     * @param sourceDir - the folder that needs to move all files out
     * @param desDir - the destination folder that is going to hold those moved files
     */
    public final void moveChildren(File sourceDir, File desDir)
    {
        // A missing source folder means nothing to move.
        if (!sourceDir.exists())
            return;
        File[] files = sourceDir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            // Skipping desDir keeps the set folder from being moved into itself when it lies
            // inside sourceDir.
            if (file.equals(desDir))
                continue;
            File newFile = new File(desDir, file.getName());
            // Directories are moved without touching their times. Files have their last-modified
            // time read before the move and written back afterwards.
            if (FileUtil.isDirectory(file))
            {
                FileUtil.move(file, newFile);
            }
            else
            {
                long lastModified = FileUtil.lastModified(file);
                // move the files.
                FileUtil.move(file, newFile);
                // record previous last-modified time to the destination file.
                setFileTime(newFile, lastModified); 
            }
        }
    }

    /** Windows NT: gets the set's working folder, where its file lists are kept, ready. */
    private final void prepareBackupSet(BackupSet set) {
        // mkdirs also creates any missing parents of the working folder.
        set.getWorkingDir().mkdirs();
    }

    /** Saves the profile, with the set's last backup time. */
    private final void saveConfig(AppContext context) throws IOException {
        // Saves the whole context, so every setting changed during the run is persisted together
        // with the last backup time.
        context.save();
    }

    private final void runPreBackup(ArrayList commands) throws InterruptedException {
        runCommands(commands, "BS_PRE_BACKUP_COMMAND");
    }

    private final void runPostBackup(ArrayList commands) throws InterruptedException {
        runCommands(commands, "BS_POST_BACKUP_COMMAND");
    }

    /** Runs each command line through the shell, logging it, its output and a failure. */
    private final void runCommands(ArrayList commands, String messageKey) throws InterruptedException {
        // Blank entries are skipped. Each command runs through the platform shell and is waited on
        // before the next starts.
        for (int i = 0; i < commands.size(); i++) {
            String command = (String) commands.get(i);
            if (command.trim().length() == 0) continue;
            event.fireLogInfoEvent(messages.getMessage(messageKey, command));
            String[] shell = isWindows ? new String[]{"cmd.exe", "/c", command} : new String[]{"/bin/sh", "-c", command};
            try {
                // stderr is merged into stdout, so reading one stream to the end drains both
                // before waitFor is called.
                Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
                // Closing stdin means a command that reads input sees end of stream instead of
                // waiting.
                process.getOutputStream().close();
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    for (String line; (line = br.readLine()) != null; ) {
                        event.fireLogInfoEvent(line);
                    }
                } finally {
                    br.close();
                }
                int exitCode = process.waitFor();
                // A non-zero exit only logs a warning; later commands still run. A failed start is
                // also only warned, while an interrupt propagates.
                if (exitCode != 0) {
                    event.fireLogWarnEvent(messages.getMessage("BS_COMMAND_FAILED", command, Integer.toString(exitCode)));
                }
            } catch (IOException e) {
                event.fireLogWarnEvent(messages.getMessage("BS_COMMAND_ERROR", command, e.getMessage()));
            }
        }
    }

    // for the command's helper threads (IpcThread, ShadowCopyThread, RemoteTreeBuilder)
    final AppContext getContext() {
        // Package-private so the helper threads can reach this run's state without extra
        // parameters.
        return context;
    }

    final BackupSet getBackupSet() {
        return backupSet;
    }

    final BackupSetEvent getEvent() {
        return event;
    }

    /**
     * Returns null until buildRemoteTree has assigned the tree.
     */
    final RemoteFileTree getRemoteTree() {
        return remoteTree;
    }

    final BackupRequestGenerator getRequestGenerator() {
        return backupTask;
    }

    /** Whether the backup is over. */
    final boolean isFinished() {
        return finished;
    }

    /** Marks the run cancelled: the steps still to come are skipped (BackupSetListener). */
    static final void setCancelled(BackupSetCommand command, boolean cancelled) {
        // Static and package-private. It takes effect at the next check, at a stage's entry or
        // before the next entry in applyChanges.
        command.cancelled = cancelled;
    }
}
