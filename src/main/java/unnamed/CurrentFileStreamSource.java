package unnamed;

/**
 * The current block checksums of a backed-up file, as raw bytes in the FixedLengthChecksum
 * format: what a delta of the file is made against.
 */
public class CurrentFileStreamSource extends StreamSource {

    public CurrentFileStreamSource(String accountName, String accountId, String backupSetId, String version,
            String fileName, int part, AppContext context, String backupMode) {
        super("/checksum/data", accountName, accountId, backupSetId, version, fileName, part, context, backupMode);
    }
}
