package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads, on its own thread, the server's file list of the backup set into the command's remote
 * tree. When the list cannot be read the run stops: without it every file would look new.
 * <p>
 * The request: GET /files?login&amp;password&amp;user&amp;set, answered by
 * &lt;Reply&gt;&lt;File path= type=(F|T) size= modified=(ms) permission= delta=(block size,delta
 * count,checksum host, or "" when the server keeps no block checksums) job= jobTime= index=
 * move= and, for a message, messageId= from= to= subject= sentDate= receivedDate=/&gt;...&lt;/Reply&gt;,
 * one File for each file and folder the set's current version holds
 * (see ServerRequest).
 */
public class RemoteTreeBuilder implements Runnable {
    private final BackupSetCommand command;

    public RemoteTreeBuilder(BackupSetCommand command) {
        this.command = command;
    }

    public void run() {
        BackupSetEvent event = command.getEvent();
        try {
            AppContext context = command.getContext();
            Vector reply = ReplyHelper.read(new FileListRequest(context, command.getBackupSet().getId()).execute());
            ReplyHelper.check(reply);
            ArrayList entries = new ArrayList();
            for (int i = 0; i < reply.size(); i++) {
                ReplyNode node = (ReplyNode) reply.get(i);
                if (!"File".equals(node.getTag())) continue;
                BackupFileEntry entry = new BackupFileEntry(node.getAttribute("path"), "T".equals(node.getAttribute("type")),
                        number(node.getAttribute("size")), number(node.getAttribute("modified")));
                entry.setFilePermission(node.getAttribute("permission"));
                entry.setDeltaInfo(node.getAttribute("delta"));
                entry.setJobId(node.getAttribute("job"));
                entry.setJobTime(node.getAttribute("jobTime"));
                entry.setIndexInfo(node.getAttribute("index"));
                entry.setMoveInfo(node.getAttribute("move"));
                entry.setMailInfo(node.getAttribute("messageId"), node.getAttribute("from"), node.getAttribute("to"),
                        node.getAttribute("subject"), node.getAttribute("sentDate"), node.getAttribute("receivedDate"));
                entries.add(entry);
            }
            command.getRemoteTree().fill(entries);
        } catch (Exception e) {
            event.fireInterruptedBySystemEvent(AppContext.getResources().getMessage("BS_REMOTE_FILE_LIST_ERROR", e.getMessage()));
        }
    }

    private static long number(String text) {
        return text.length() == 0 ? 0 : Long.parseLong(text);
    }

    /** The server's file list of a backup set. */
    private static class FileListRequest extends ServerRequest {
        FileListRequest(AppContext context, String backupSetId) {
            super(context.getConfig().getServerAddress(), "/files", context.getUserProfile().getLoginName(),
                    context.getConfig().getServerKey());
            addParameter("user", context.getUserProfile().getUserId());
            addParameter("set", backupSetId);
        }
    }
}
