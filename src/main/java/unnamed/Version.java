package unnamed;

/** The version text written at the start of every backup log. */
public class Version {
    public static final String text = "Java " + System.getProperty("java.version") + ", "
        + BuildFlags.osName + " " + BuildFlags.osVersion;
}
