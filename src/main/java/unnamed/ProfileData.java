package unnamed;

import java.io.File;
import java.util.ArrayList;

/** The backup sets of the profile in use, and the local copies they made. */
public class ProfileData {

    public static ArrayList getBackupSets() {
        return BrandResources.getContext().getConfig().getBackupSets();
    }

    /** The zipped local copies of a backup set, under <local copy path>/<set id>; empty for none. */
    public static ArrayList getUnzipList(String backupSetId) {
        ArrayList list = new ArrayList();
        BackupSet bs = BrandResources.getContext().getConfig().getBackupSet(backupSetId);
        if (bs != null) addZipFiles(new File(bs.getLocalCopySettings().getPath(), bs.getId()), list);
        return list;
    }

    private static void addZipFiles(File dir, ArrayList list) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) addZipFiles(files[i], list);
            else if (files[i].getName().endsWith(".zip")) list.add(files[i]);
        }
    }
}
