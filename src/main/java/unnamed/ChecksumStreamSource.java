package unnamed;

/**
 * The checksum info of a backed-up file: the reply &lt;Reply&gt;&lt;F J="..."/&gt;&lt;/Reply&gt;,
 * whose J (a DeltaEntry) describes the version that the file's current block checksums belong to.
 */
public class ChecksumStreamSource extends StreamSource {

    public ChecksumStreamSource(String accountName, String accountId, String backupSetId, String version,
            String fileName, int part, AppContext context, String backupMode) {
        super("/checksum/info", accountName, accountId, backupSetId, version, fileName, part, context, backupMode);
    }
}
