package unnamed;

import java.io.File;
import java.lang.module.ModuleDescriptor;

/**
 * What this build is and what platform it runs on. Every platform test in the program reads these
 * flags, so the Windows and Mac code paths are never reached elsewhere.
 */
public class BuildFlags {
    public static final String version = "6.1.0";
    public static final String build = "1";

    public static final String osName = System.getProperty("os.name", "");
    public static final String osVersion = System.getProperty("os.version", "");
    public static final String userName = System.getProperty("user.name", "");

    public static final boolean isWindows = osName.startsWith("Windows");
    public static final boolean isWindowsNt = isWindows && !osName.matches("Windows (95|98|Me)");
    public static final boolean isWindowsLegacy = isWindows && osName.matches("Windows (95|98|Me|NT.*)");
    public static final boolean isWindows2000 = "Windows 2000".equals(osName);
    public static final boolean isWindowsXp = "Windows XP".equals(osName);
    public static final boolean isWindows2003 = "Windows 2003".equals(osName);
    public static final boolean isWindowsVista = "Windows Vista".equals(osName);
    public static final boolean isWindowsServer = isWindows && (isWindows2003 || osName.contains("Server"));
    public static final boolean isWindowsWorkstation = isWindowsNt && !isWindowsLegacy && !isWindowsServer;
    public static final boolean isMac = osName.startsWith("Mac");
    /** A Mac at OS version 10.2 or later, the versions compared number by number, not as text. */
    public static final boolean isMacOs102OrLater = isMac && ModuleDescriptor.Version.parse(osVersion).compareTo(ModuleDescriptor.Version.parse("10.2")) >= 0;
    public static final boolean isLinux = osName.startsWith("Linux");
    public static final boolean isAix = osName.startsWith("AIX");
    public static final boolean isSuse = isLinux && new File("/etc/SuSE-release").exists();
    public static final boolean isUnix = !isWindows && !isMac && !isLinux;

    /** Paths of this platform use "\" between their parts. */
    public static final boolean useBackslash = isWindows;

    /** Permissions are compared by content, not by the length of their text. */
    public static final boolean COMPARE_PERMISSION_LENGTH = false;

    /** Long loops ask for a garbage collection now and then. */
    public static final boolean gcEnabled = true;

    /** The mail library is loaded from java.library.path. */
    public static final boolean useNativeLib = true;
}
