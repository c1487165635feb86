package unnamed;

/**
 * Trace output for developers. It is silent unless the program runs with -Dobm.debug=true, so
 * nothing reaches the console in normal use.
 */
public class Log {
    public static boolean debugEnabled = Boolean.getBoolean("obm.debug");

    public static void debug(String tag, String message) {
        if (debugEnabled) System.err.println("[" + tag + "] " + message);
    }

    public static void info(String tag, String message) {
        debug(tag, message);
    }
}
