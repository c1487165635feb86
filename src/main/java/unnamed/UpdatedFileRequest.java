package unnamed;

/**
 * A request batch of updated files, their deltas and checksums.
 */
public class UpdatedFileRequest extends RequestBatch {

    public UpdatedFileRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, AppContext context) {
        super("updated", accountName, accountId, backupSetId, machineName, sessionId, context);
    }
}
