// Stand-in for the Lotus Domino backup API, which hands a backup the databases and files of a
// Lotus Domino server or Notes client: here the set's selected items under the data folder are
// copied into the set's spool folder, <temp dir>/<set id>, where its backup reads them. The data
// folder is only read.
package com.ixdaria.afc.lotus;

import java.io.File;
import java.io.IOException;

import unnamed.BackupSet;
import unnamed.FileUtil;

public class DominoBackupApi {
    /** Makes spoolDir hold what the set selects under dataDir, each at its path there, with its time. */
    public static void backup(File dataDir, File spoolDir, BackupSet set) throws IOException {
        FileUtil.deleteAll(spoolDir);
        copy(dataDir, dataDir, spoolDir, set);
    }

    private static void copy(File dataDir, File dir, File spoolDir, BackupSet set) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                copy(dataDir, files[i], spoolDir, set);
            } else if (!set.isExcludedFile(files[i])) {
                String relative = dataDir.toPath().relativize(files[i].toPath()).toString();
                FileUtil.copyFile(files[i].getPath(), new File(spoolDir, relative).getPath(), false);
            }
        }
    }
}
