package unnamed;

/**
 * Shows the latest status line of a restore.
 */
public interface StatusDisplay {
    void showStatus(String status);
}
