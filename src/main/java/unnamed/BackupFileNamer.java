package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Writes the entries of a local backup (LocalRequestGenerator) into the folder "files" under the
 * destination. The layout, which LocalDecryptCommand's reader walks:
 * <ul>
 * <li>the entries of the source "a/b/name" are in the folder files/a.T/b.T; each part of a path
 * is written through encodeName, a directory part with ".T" added;</li>
 * <li>each folder holds an index file "index" (BackupFileIndex: one CsvWriter record per entry,
 * field 0 type, 1 stamp, 2 source, 3 last modified, ..., 8 file name, ... 22) and the entries'
 * files, named "name.F" for a file's content as the set's ContentStream gives it (a flags byte,
 * then the content, compressed and encrypted as the set asks), "name.C" for its block checksums
 * as they are, and "name.D.stamp" or "name.I.stamp" for the other types; a directory entry "T"
 * names its children's folder "name.T". A name already taken in the index gets ".1", ".2" and so
 * on added.</li>
 * </ul>
 * encodeName writes '%', the characters no file name may hold (\ / : * ? " < > | and control
 * characters) and a whole "." or ".." as %XX of their UTF-8 bytes; for MAPI sets, whose mailbox
 * and message names are no file names, every character but A-Z a-z 0-9 . - _ is written so. Every
 * name decodes back to its part exactly, and none equals "index", which has no dot.
 */
public class BackupFileNamer
{
    static final String INDEX_NAME = "index";
    private static final String FILES_DIR = "files";
    /** Indexes kept open at most; the ones not in use are dropped past this (they are saved). */
    private static final int MAX_OPEN_INDEXES = 32;
    private static final String UNSAFE_CHARS = "\\/:*?\"<>|%";

    private final File filesDir;
    private final String backupSetId;
    private boolean mapiEnabled = false;
    private final HashMap indexes = new HashMap();

    public BackupFileNamer(String destPath, String backupSetId)
    {
        this.filesDir = new File(destPath, FILES_DIR);
        this.backupSetId = backupSetId;
    }

    /** Set for MAPI mail sets: their path parts are encoded more strictly (see the class comment). */
    public void setMapiEnabled(boolean enabled)
    {
        this.mapiEnabled = enabled;
    }

    /**
     * Writes the content to the entry's file and records the entry in its folder's index. The
     * content goes to a temporary file first, so a failed read leaves neither a record nor a
     * partial file. An entry the index already holds (same source and type) keeps its record and
     * gets the new content.
     */
    public void sendFile(String version, String path, IndexEntry entry, ContentStream content, BackupSetEvent event, ObcRes res)
        throws IOException
    {
        String[] parts = splitPath(path);
        BackupFileIndex index = openIndex(version, parts, parts.length - 1, res);
        index.acquire();
        try
        {
            File tmp = File.createTempFile("send", ".tmp", index.getIndexFile().getParentFile());
            try
            {
                OutputStream out = new FileOutputStream(tmp);
                try
                {
                    content.transferTo(out);
                }
                finally
                {
                    out.close();
                }
                IndexEntry existing = index.addEntry(entry);
                File target = (existing != null ? existing : entry).getFile();
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            finally
            {
                tmp.delete();
            }
            index.saveIfDirty();
        }
        finally
        {
            index.release();
        }
        dropUnusedIndexes();
    }

    /** Records a directory entry in its parent's index and makes the folder for its children. */
    public void sendDirectory(String version, String path, IndexEntry entry, BackupSetEvent event, ObcRes res)
        throws IOException
    {
        String[] parts = splitPath(path);
        BackupFileIndex index = openIndex(version, parts, parts.length - 1, res);
        index.acquire();
        try
        {
            index.addEntry(entry);
            File folder = folderOf(parts, parts.length);
            if (!FileUtil.mkdirs(folder))
            {
                throw new IOException(res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", folder.getAbsolutePath()));
            }
            index.saveIfDirty();
        }
        finally
        {
            index.release();
        }
        dropUnusedIndexes();
    }

    /** Saves what is left unsaved and drops all indexes. */
    public void close()
    {
        for (Iterator it = indexes.values().iterator(); it.hasNext();)
        {
            BackupFileIndex index = (BackupFileIndex)it.next();
            try
            {
                index.saveIfDirty();
            }
            catch (IOException e)
            {
                Log.info("BackupFileNamer", "Cannot save index " + index.getIndexFile() + ": " + e.getMessage());
            }
        }
        indexes.clear();
    }

    /** The file name of an entry in its folder (without the ".1" BackupFileIndex may add). */
    static String buildFileName(BackupFileNamer manager, String source, String type, String stamp)
    {
        String[] parts = splitPath(source);
        String name = manager.encodeName(parts.length == 0 ? "" : parts[parts.length - 1], false) + "." + type;
        if ("D".equals(type) || "I".equals(type))
        {
            name = name + "." + manager.encodeName(stamp == null ? "" : stamp, true);
        }
        return name;
    }

    /** The name a directory entry's record holds: the folder of its children. */
    static String getGeneratedName(BackupFileNamer manager, String source)
    {
        return buildFileName(manager, source, "T", "");
    }

    /**
     * Splits a name made by buildFileName, with or without a ".1" counter, into the decoded last
     * part of the source, the type and the decoded stamp ("" for types without one).
     */
    static String[] parseFileName(String name) throws IOException
    {
        String[] s = name.split("\\.", -1);
        int n = s.length;
        for (int drop = 0; drop <= 1; drop++)
        {
            if (drop == 1 && !s[n - 1].matches("[0-9]+"))
            {
                break;
            }
            int m = n - drop;
            if (m >= 2 && s[m - 1].length() == 1 && "FCT".indexOf(s[m - 1]) >= 0)
            {
                return new String[] { decodeName(join(s, m - 1)), s[m - 1], "" };
            }
            if (m >= 3 && s[m - 2].length() == 1 && "DI".indexOf(s[m - 2]) >= 0)
            {
                return new String[] { decodeName(join(s, m - 2)), s[m - 2], decodeName(s[m - 1]) };
            }
        }
        throw new IOException("Not a backup file name: " + name);
    }

    /** The index of the folder that holds the first count parts of a path, opened on first use. */
    private BackupFileIndex openIndex(String version, String[] parts, int count, ObcRes res) throws IOException
    {
        StringBuffer key = new StringBuffer();
        for (int i = 0; i < count; i++)
        {
            key.append(parts[i]).append('/');
        }
        BackupFileIndex index = (BackupFileIndex)indexes.get(key.toString());
        if (index == null)
        {
            File dir = folderOf(parts, count);
            if (!FileUtil.mkdirs(dir))
            {
                throw new IOException(res.getMessage("BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST", dir.getAbsolutePath()));
            }
            index = new BackupFileIndex(this, key.toString(), new File(dir, INDEX_NAME), version, backupSetId);
            indexes.put(key.toString(), index);
        }
        return index;
    }

    private File folderOf(String[] parts, int count)
    {
        File dir = filesDir;
        for (int i = 0; i < count; i++)
        {
            dir = new File(dir, encodeName(parts[i], false) + ".T");
        }
        return dir;
    }

    /** Past MAX_OPEN_INDEXES, drops the indexes not in use; each was saved after its last send. */
    private void dropUnusedIndexes()
    {
        if (indexes.size() <= MAX_OPEN_INDEXES)
        {
            return;
        }
        for (Iterator it = indexes.values().iterator(); it.hasNext();)
        {
            if (!((BackupFileIndex)it.next()).isInUse())
            {
                it.remove();
            }
        }
    }

    /** One part of a path as a file name; encodeDots also encodes every '.' (for stamps). */
    private String encodeName(String part, boolean encodeDots)
    {
        if (".".equals(part) || "..".equals(part))
        {
            encodeDots = true;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < part.length();)
        {
            int c = part.codePointAt(i);
            int len = Character.charCount(c);
            boolean plain;
            if (mapiEnabled)
            {
                plain = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_';
            }
            else
            {
                plain = c >= 0x20 && c != 0x7f && UNSAFE_CHARS.indexOf(c) < 0;
            }
            if (c == '.' && encodeDots)
            {
                plain = false;
            }
            if (plain)
            {
                sb.append(part, i, i + len);
            }
            else
            {
                byte[] bytes = part.substring(i, i + len).getBytes(StandardCharsets.UTF_8);
                for (int j = 0; j < bytes.length; j++)
                {
                    sb.append('%').append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 15, 16)))
                        .append(Character.toUpperCase(Character.forDigit(bytes[j] & 15, 16)));
                }
            }
            i += len;
        }
        return sb.toString();
    }

    private static String decodeName(String name) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < name.length())
        {
            if (name.charAt(i) == '%')
            {
                if (i + 3 > name.length())
                {
                    throw new IOException("Not a backup file name: " + name);
                }
                int hi = Character.digit(name.charAt(i + 1), 16);
                int lo = Character.digit(name.charAt(i + 2), 16);
                if (hi < 0 || lo < 0)
                {
                    throw new IOException("Not a backup file name: " + name);
                }
                out.write(hi * 16 + lo);
                i += 3;
            }
            else
            {
                int j = name.indexOf('%', i);
                if (j < 0)
                {
                    j = name.length();
                }
                byte[] bytes = name.substring(i, j).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
                i = j;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String join(String[] s, int count)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++)
        {
            if (i > 0)
            {
                sb.append('.');
            }
            sb.append(s[i]);
        }
        return sb.toString();
    }

    /** The parts of a path split at '/' and '\', empty parts dropped. */
    private static String[] splitPath(String path)
    {
        return StringUtil.split(path == null ? "" : path, "/\\");
    }
}
