package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;

/**
 * The end log of a backup: tells the server the run is over and how it ended (see ServerRequest).
 */
public class EndLogRequest extends ServerRequest {

    /**
     * @param server host:port
     * @param key the account's password
     * @param status the run's stop status key, such as BS_STOP_SUCCESS
     */
    public EndLogRequest(String server, String key, String backupSetId, String clientId, int sessionId,
                         String status, AppContext context) {
        super(server, "/log/end", context.getUserProfile().getLoginName(), key);
        addParameter("set", backupSetId);
        addParameter("client", clientId);
        addParameter("session", Integer.toString(sessionId));
        addParameter("status", status);
    }

    /** Sends the end log; a refusal throws an IOException for the caller to log on event. */
    public void send(BackupSetEvent event) throws IOException {
        ReplyHelper.check(ReplyHelper.read(execute()));
    }
}
