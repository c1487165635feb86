package unnamed;

/**
 * A request batch of moved files and directories.
 */
public class MovedFileRequest extends RequestBatch {

    public MovedFileRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, AppContext context) {
        super("moved", accountName, accountId, backupSetId, machineName, sessionId, context);
    }
}
