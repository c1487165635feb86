package unnamed;

/**
 * A request batch of files and directories whose permissions changed.
 */
public class PermissionRequest extends RequestBatch {

    /** @param option sent as the option parameter; the generator passes "" */
    public PermissionRequest(String accountName, String accountId, String backupSetId, String machineName,
            int sessionId, String option, AppContext context) {
        super("permission", accountName, accountId, backupSetId, machineName, sessionId, context);
        addParameter("option", option);
    }
}
