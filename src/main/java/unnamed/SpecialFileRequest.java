package unnamed;

/**
 * A request batch of entries a backup set type adds after the others (none for plain files).
 */
public class SpecialFileRequest extends RequestBatch {

    public SpecialFileRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, AppContext context) {
        super("special", accountName, accountId, backupSetId, machineName, sessionId, context);
    }
}
