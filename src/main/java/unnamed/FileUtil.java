package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** File and path helpers shared by backup, local copy, restore and decrypt. */
public class FileUtil {

    public static boolean exists(File f) {
        return f != null && f.exists();
    }

    public static boolean isFile(File f) {
        return f != null && f.isFile();
    }

    public static boolean isDirectory(File f) {
        return f != null && f.isDirectory();
    }

    public static long lastModified(File f) {
        return f.lastModified();
    }

    public static boolean mkdirs(File f) {
        return f.mkdirs() || f.isDirectory();
    }

    public static boolean delete(File f) {
        return f.delete();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteAll(File f) {
        cleanDirectory(f);
        f.delete();
    }

    /** Deletes what a folder holds and keeps the folder. */
    public static void cleanDirectory(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteAll(children[i]);
    }

    /** Removes the folder that held f once it is empty. */
    public static void cleanEmptyParents(File f) {
        File parent = f.getParentFile();
        String[] left = parent == null ? null : parent.list();
        if (left != null && left.length == 0) parent.delete();
    }

    /** Moves a file or folder, making the target's folder; false when it could not be moved. */
    public static boolean move(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file, making the target's folder and keeping its time. */
    public static void copyFile(String from, String to, boolean isWindows) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.COPY_ATTRIBUTES);
    }

    /** Writes a zip file that holds the one file from, under entryName, with its time. */
    public static void zipFile(String from, String to, String entryName, boolean isWindows) throws IOException {
        File source = new File(from);
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setLastModifiedTime(FileTime.fromMillis(source.lastModified()));
            out.putNextEntry(entry);
            Files.copy(source.toPath(), out);
            out.closeEntry();
        } finally {
            out.close();
        }
    }

    /** The last part of a path, with either separator. */
    public static String getName(String path) {
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /** A path as a relative name under a local folder: "/home/a.txt" gives "home/a.txt", "C:\a" "C_\a". */
    public static String toLocalName(String path) {
        return StringUtil.trimLeading(StringUtil.trimLeading(path.replace(':', '_'), "/"), "\\");
    }

    /** The local name of a temporary file made from path. */
    public static String getTempFileName(String path) {
        return toLocalName(path) + ".tmp";
    }
}
