package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something the server keeps of a backed-up file, fetched as a stream (see ServerRequest).
 */
public abstract class StreamSource extends ServerRequest {

    /**
     * @param path the request's path on the server
     * @param accountName the login name
     * @param accountId the user id
     * @param version "Current" for the latest version
     * @param fileName the file's path in the backup
     * @param part the part of it, 1 for the first
     * @param backupMode "F", "D" or "I"
     */
    protected StreamSource(String path, String accountName, String accountId, String backupSetId, String version,
            String fileName, int part, AppContext context, String backupMode) {
        super(context.getConfig().getServerAddress(), path, accountName, context.getConfig().getServerKey());
        addParameter("user", accountId);
        addParameter("set", backupSetId);
        addParameter("version", version);
        addParameter("file", fileName);
        addParameter("part", Integer.toString(part));
        addParameter("mode", backupMode);
    }

    public InputStream getInputStream() throws IOException {
        return execute();
    }
}
