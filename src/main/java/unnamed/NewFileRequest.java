package unnamed;

/**
 * A request batch of new files and directories.
 */
public class NewFileRequest extends RequestBatch {

    public NewFileRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, AppContext context) {
        super("new", accountName, accountId, backupSetId, machineName, sessionId, context);
    }
}
