package unnamed;

/**
 * A request batch of deleted files and directories.
 */
public class DeletedFileRequest extends RequestBatch {

    public DeletedFileRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, AppContext context) {
        super("deleted", accountName, accountId, backupSetId, machineName, sessionId, context);
    }
}
