package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One upload to the backup server: the UploadRequests of one kind that the request generator
 * gathered up to the set's request size, sent in one POST by the Dispatcher (see ServerRequest).
 */
public class RequestBatch extends ServerRequest {
    private final ArrayList entries = new ArrayList();
    private long size = 0;

    /**
     * @param kind new, updated, deleted, moved, special or permission
     * @param accountName the login name
     * @param accountId the user id
     */
    protected RequestBatch(String kind, String accountName, String accountId, String backupSetId,
                           String machineName, int sessionId, AppContext context) {
        super(context.getConfig().getServerAddress(), "/upload", accountName, context.getConfig().getServerKey());
        addParameter("user", accountId);
        addParameter("set", backupSetId);
        addParameter("machine", machineName);
        addParameter("session", Integer.toString(sessionId));
        addParameter("kind", kind);
    }

    public void add(UploadRequest request) {
        entries.add(request);
        size += request.getSize();
    }

    /** The bytes of the body so far. */
    public long getSize() {
        return size;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Posts the batch; the elements of the server's reply. */
    public Vector send() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream((int) Math.min(size, Integer.MAX_VALUE - 8));
        DataOutputStream out = new DataOutputStream(body);
        for (int i = 0; i < entries.size(); i++) {
            ((UploadRequest) entries.get(i)).writeTo(out);
        }
        out.flush();
        return ReplyHelper.read(send(body.toByteArray()));
    }
}
