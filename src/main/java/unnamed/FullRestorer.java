package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.zip.ZipException;

/**
 * Writes a file from its full items (DeltaItem, in order; the parts of one content), each
 * decoded from the content format with the encryption key: from the server for a RestoreWorker,
 * from the local backup files for a LocalDecryptCommand. When the key does not fit, the user is
 * asked for another: Skip gives up the file (RestoreException with RESTORER_INCORRECT_KEY),
 * Cancel stops the run (UserInterruptedException).
 */
public class FullRestorer {
    private static final ObcRes res = AppContext.getResources();

    private final ArrayList items;
    private final File localFile;
    private final ProgressListener progress;
    private final Dialog parentDialog;
    private final RestoreWorker worker;
    private final LocalDecryptCommand command;
    private final AppContext session;
    private final String serverName;
    private final String accountName;
    private final String storageName;
    private final String restoreTag;
    private String key;

    /** Restores from the server: serverName is host:port, storageName the backup set id. */
    public FullRestorer(AppContext session, String serverName, String accountName, String storageName,
                        String password, ArrayList fullList, File localFile, ProgressListener progress,
                        Dialog parentDialog, String restoreTag, RestoreWorker worker) {
        this.session = session;
        this.serverName = serverName;
        this.accountName = accountName;
        this.storageName = storageName;
        this.key = password;
        this.items = fullList;
        this.localFile = localFile;
        this.progress = progress;
        this.parentDialog = parentDialog;
        this.restoreTag = restoreTag;
        this.worker = worker;
        this.command = null;
    }

    /** Decrypts from a local backup folder; storeDir is the target's folder. */
    public FullRestorer(ArrayList fullList, String key, File storeDir, File localFile, ProgressListener reporter,
                        Dialog parentDialog, LocalDecryptCommand command) {
        this.session = null;
        this.serverName = null;
        this.accountName = null;
        this.storageName = null;
        this.restoreTag = null;
        this.key = key;
        this.items = fullList;
        this.localFile = localFile;
        this.progress = reporter;
        this.parentDialog = parentDialog;
        this.worker = null;
        this.command = command;
    }

    /**
     * Writes the file, stamped with the time of its last item; on a key that does not fit, asks
     * for another and starts again.
     */
    public void restore() throws IOException, RestoreException, UserInterruptedException {
        while (true) {
            try {
                writeItems();
                break;
            } catch (KeyException e) {
                askKey();
            }
        }
        if (items.size() > 0) {
            java.util.Date modified = ((DeltaItem) items.get(items.size() - 1)).getModifiedDate();
            if (modified != null && modified.getTime() > 0) {
                localFile.setLastModified(modified.getTime());
            }
        }
    }

    private void writeItems() throws IOException, UserInterruptedException, KeyException {
        File dir = localFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // written beside the target and moved over it at the end, so a wrong key or a failure
        // leaves an existing file as it was
        File part = new File(dir, localFile.getName() + ".part");
        OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
        try {
            try {
                byte[] buf = new byte[65536];
                for (int i = 0; i < items.size(); i++) {
                    InputStream raw = new BufferedInputStream(open((DeltaItem) items.get(i)));
                    try {
                        raw.mark(1);
                        boolean encrypted = (raw.read() & ContentStream.FLAG_ENCRYPTED) != 0;
                        raw.reset();
                        InputStream in = ContentStream.decode(raw, key);
                        while (true) {
                            if (progress.isCancelled()) {
                                throw new UserInterruptedException(res.getMessage("USER_INTERRUPTED"));
                            }
                            int n;
                            try {
                                n = in.read(buf);
                            } catch (IOException e) {
                                if (encrypted && isKeyError(e)) {
                                    throw new KeyException();
                                }
                                throw e;
                            }
                            if (n < 0) {
                                break;
                            }
                            out.write(buf, 0, n);
                            progress.addBytes(n);
                        }
                    } finally {
                        raw.close();
                    }
                }
            } finally {
                out.close();
            }
            if (!FileUtil.move(part, localFile)) {
                throw new IOException(localFile.getPath());
            }
        } finally {
            part.delete();
        }
    }

    /** The stored bytes of an item: its local file, or its version on the server. */
    private InputStream open(DeltaItem item) throws IOException {
        if (command != null) {
            return new FileInputStream(item.getFile());
        }
        return new RestoreRequest(session, serverName, accountName, "/restore/content", storageName,
                                  restoreTag, item.getPath(), item.getVersion()).execute();
    }

    /** A failed decryption or, under a wrong key, unreadable compressed data. */
    private static boolean isKeyError(IOException e) {
        if (e instanceof ZipException) {
            return true;
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof GeneralSecurityException) {
                return true;
            }
        }
        return false;
    }

    private void askKey() throws RestoreException, UserInterruptedException {
        String message = worker != null ? worker.restorerIncorrectKeyMsg : res.getMessage("RESTORER_INCORRECT_KEY");
        progress.addErrorMessage(message);
        String answer = worker != null ? worker.askEncryptKey() : command.promptEncryptKey();
        if ("skip".equals(answer)) {
            throw new RestoreException(message);
        }
        if ("cancel".equals(answer)) {
            throw new UserInterruptedException(res.getMessage("USER_INTERRUPTED"));
        }
        key = answer;
        if (worker != null) {
            worker.setPassword(answer);
        } else {
            command.setEncryptKey(answer);
        }
    }

    /** The key in the content does not fit. */
    private static class KeyException extends Exception {
    }

    /**
     * A restore request to the server (see ServerRequest): GET (path)?login&amp;password&amp;set=(set
     * id)&amp;tag=(restore tag)&amp;file=(backed-up path)&amp;version=(version), where path is
     * /restore/content (the stored bytes of that version in the content format) or /restore/list
     * (every stored version of the set, "&lt;Reply&gt;&lt;F J="(DeltaEntry)"/&gt;...", file and
     * version not used).
     */
    static class RestoreRequest extends ServerRequest {
        RestoreRequest(AppContext session, String serverName, String accountName, String path, String setId,
                       String tag, String file, String version) {
            super(serverName, path, accountName, session.getConfig().getServerKey());
            addParameter("set", setId);
            addParameter("tag", tag);
            addParameter("file", file);
            addParameter("version", version);
        }
    }
}
