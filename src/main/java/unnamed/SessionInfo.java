package unnamed;

/**
 * The session of one backup run: the number that ties the run's start log, uploads and end log
 * together on the server.
 */
public class SessionInfo {
    private final int sessionId = (int) (System.currentTimeMillis() / 1000);

    public int getSessionId() {
        return sessionId;
    }
}
