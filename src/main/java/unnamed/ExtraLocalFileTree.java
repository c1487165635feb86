package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

/**
 * The tree of the local copy of a backup set: the files under <local copy path>/<set id>, each
 * named by the path of the file it is a copy of. A source path is kept under its local name
 * ("/home/a" as home/a, "C:\a" as C_\a); a zipped copy adds ".zip" to the name.
 */
public class ExtraLocalFileTree extends BackupFileList {

    public ExtraLocalFileTree(JobEntryList job) {
        super(job, ROOT);
    }

    /** The job of the local copy's tree, kept in the set's job folder. */
    public static JobEntryList createJob(File jobDir) {
        return new JobEntryList(jobDir, "ExtraLocalFileList", new ShadowCopyControl(), 12);
    }

    /** Reads the files of the set's local copy into this tree and returns it. */
    public BackupFileList readExtraFiles(BackupSet set, BackupSetEvent event, AppContext context) throws IOException {
        File top = getCopyFolder(set);
        String[] names = top.list();
        if (names == null) return this;
        Arrays.sort(names);
        // the copy's folder stands for the root "/" its names lie under
        if (!BuildFlags.isWindows && names.length > 0) addPathEntry(new BackupFileEntry(top, File.separator, ""));
        for (int i = 0; i < names.length; i++) addCopy(new File(top, names[i]), names[i]);
        return this;
    }

    /** Adds the copy file, or the copy folder with what it holds; localName is its name under the copy's folder. */
    private void addCopy(File copy, String localName) {
        boolean dir = copy.isDirectory();
        String name = localName;
        if (!dir && name.endsWith(".zip")) name = name.substring(0, name.length() - ".zip".length());
        else if (!dir && name.endsWith(".nozip")) name = name.substring(0, name.length() - ".nozip".length());
        addPathEntry(new BackupFileEntry(copy, toOriginalPath(name), ""));
        if (!dir) return;
        String[] names = copy.list();
        if (names == null) return;
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            addCopy(new File(copy, names[i]), localName + File.separator + names[i]);
        }
    }

    /**
     * Writes the size and time of every file of the local copy, as it is after this run, to
     * LocalCopyFileTimes in the set's working folder: "<copy path><TAB><size><TAB><time>" a line.
     */
    public void saveFileTimes(BackupSet set, AppContext context) throws IOException {
        File dir = set.getWorkingDir();
        FileUtil.mkdirs(dir);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(new File(dir, "LocalCopyFileTimes")), "UTF-8"));
        try {
            writeTimes(getCopyFolder(set), out);
        } finally {
            out.close();
        }
    }

    private static void writeTimes(File dir, BufferedWriter out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                writeTimes(files[i], out);
            } else {
                out.write(BackupFileEntry.escape(files[i].getPath()) + "\t" + files[i].length() + "\t" + files[i].lastModified());
                out.newLine();
            }
        }
    }

    private static File getCopyFolder(BackupSet set) {
        return new File(set.getLocalCopySettings().getPath(), set.getId());
    }

    /** Where the copy of originalPath lies under desParent, without the ".zip" of a zipped copy. */
    public static String toDestinationPath(String desParent, String originalPath) {
        return new File(desParent, FileUtil.toLocalName(originalPath)).getPath();
    }

    /** The source path of a local name: "home/a" gives "/home/a", and on Windows "C_\a" gives "C:\a". */
    private static String toOriginalPath(String localName) {
        if (BuildFlags.isWindows && localName.length() >= 2 && localName.charAt(1) == '_'
            && (localName.length() == 2 || localName.charAt(2) == '\\')) {
            return localName.charAt(0) + ":\\" + localName.substring(Math.min(3, localName.length()));
        }
        return File.separator + localName;
    }
}
