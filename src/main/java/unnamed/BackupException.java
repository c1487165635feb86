package unnamed;

/**
 * A backup step failed in a way the run reports and goes on from.
 */
public class BackupException extends Exception {
}
