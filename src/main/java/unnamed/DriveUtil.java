package unnamed;

import java.io.File;

/** The file system roots of this machine. */
public class DriveUtil {

    /** The root names, such as "C:\" on Windows and "/" elsewhere. */
    public static String[] listDrives() {
        File[] roots = File.listRoots();
        String[] names = new String[roots == null ? 0 : roots.length];
        for (int i = 0; i < names.length; i++) names[i] = roots[i].getPath();
        return names;
    }

    public static String getDriveRoot(String drive) {
        return drive.endsWith(File.separator) ? drive : drive + File.separator;
    }

    /** 3 is a fixed local disk; the roots that this machine lists are all taken as such. */
    public static int getDriveType(String root) {
        return new File(root).exists() ? 3 : 1;
    }
}
