/*
 * Sends one verify request for a restore tag through FullRestorer.RestoreRequest, reads the reply
 * nodes with ReplyHelper and turns them into progress messages. Each Error node becomes an error
 * line, and the verified message appears only when no Error came back.
 */
package unnamed;

import java.awt.Dialog;
import java.io.IOException;
import java.util.Vector;

/**
 * Asks the server to check a finished restore: GET /restore/verify?login&amp;password&amp;set=(set
 * id)&amp;tag=(restore tag) answers "&lt;Reply&gt;&lt;OK/&gt;&lt;/Reply&gt;", or one &lt;Error
 * message="..."/&gt; per file the restore did not fetch whole; each is reported.
 */
public class RestoreVerifier {
    private final AppContext session;
    private final String serverName;
    private final String accountName;
    /**
     * Sent in the request where RestoreSource puts the backup set id.
     */
    private final String storageName;
    private final ProgressListener progress;

    public RestoreVerifier(AppContext session, String serverName, String accountName, String storageName,
                           String password, ProgressListener progress, Dialog parentDialog) {
        this.session = session;
        this.serverName = serverName;
        this.accountName = accountName;
        this.storageName = storageName;
        this.progress = progress;
    }

    public void verify(String restoreTag) throws IOException {
        Vector reply = ReplyHelper.read(new FullRestorer.RestoreRequest(session, serverName, accountName,
                "/restore/verify", storageName, restoreTag, "", "").execute());
        // Stays true for a reply with no nodes at all, so an empty reply also counts as verified.
        boolean ok = true;
        for (int i = 0; i < reply.size(); i++) {
            ReplyNode node = (ReplyNode) reply.get(i);
            // Nodes with any other tag, such as OK, add nothing.
            if ("Error".equals(node.getTag())) {
                progress.addErrorMessage(node.getAttribute("message"));
                ok = false;
            }
        }
        if (ok) {
            progress.addMessage(AppContext.getResources().getMessage("RESTORE_VERIFIED"));
        }
    }
}
