package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * One record of a local backup folder's index (BackupFileIndex): a file, checksum or directory
 * entry, and the file in the folder that holds its content. The fields are in the order of the
 * index records; version is the index's own and is not stored in the record.
 */
public class IndexEntry
{
    private final String type;
    private final String stamp;
    private final String source;
    private final String target;
    private final long size;
    private final String checksum;
    private final boolean compressed;
    private final String owner;
    private final long lastModified;
    private final long dataSize;
    private final int partCount;
    private final int partIndex;
    private final String suffix;
    private final String extra1;
    private final String extra2;
    private final String extra3;
    private final String extra4;
    private final String extra5;
    private final String extra6;
    private final String extra7;
    private final String extra8;
    private final long extraSize;
    private File file;

    public IndexEntry(String type, String stamp, String source, String target, long size, String checksum,
            boolean compressed, String owner, long lastModified, long dataSize, String version, int partCount,
            int partIndex, String suffix, String extra1, String extra2, String extra3, String extra4, String extra5,
            String extra6, String extra7, String extra8, long extraSize)
    {
        this.type = type;
        this.stamp = stamp;
        this.source = source;
        this.target = target;
        this.size = size;
        this.checksum = checksum;
        this.compressed = compressed;
        this.owner = owner;
        this.lastModified = lastModified;
        this.dataSize = dataSize;
        this.partCount = partCount;
        this.partIndex = partIndex;
        this.suffix = suffix;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.extra7 = extra7;
        this.extra8 = extra8;
        this.extraSize = extraSize;
    }

    /**
     * Rebuilds an entry from a file or folder found in a backup folder, as far as its name and
     * place tell (BackupFileNamer's naming): type, stamp, and the source path from the name and
     * the directory folders above it; the time and size come from the file. A name that is not a
     * backup name, or a folder that is not a directory entry, throws IOException.
     */
    public IndexEntry(File f) throws IOException
    {
        String[] parts = BackupFileNamer.parseFileName(f.getName());
        if (f.isDirectory() != "T".equals(parts[1]))
        {
            throw new IOException("Not a backup file: " + f.getPath());
        }
        String path = parts[0];
        for (File p = f.getParentFile(); p != null; p = p.getParentFile())
        {
            String[] dir;
            try
            {
                dir = BackupFileNamer.parseFileName(p.getName());
            }
            catch (IOException notEntry)
            {
                break;
            }
            if (!"T".equals(dir[1]))
            {
                break;
            }
            path = dir[0] + "/" + path;
        }
        this.type = parts[1];
        this.stamp = parts[2];
        this.source = path;
        this.target = Long.toString(f.lastModified());
        this.size = f.isFile() ? f.length() : 0L;
        this.checksum = "";
        this.compressed = false;
        this.owner = "";
        this.lastModified = f.lastModified();
        this.dataSize = -1;
        this.partCount = -1;
        this.partIndex = -1;
        this.suffix = parts[2];
        this.extra1 = "";
        this.extra2 = "";
        this.extra3 = "";
        this.extra4 = "";
        this.extra5 = "";
        this.extra6 = "";
        this.extra7 = "";
        this.extra8 = "";
        this.extraSize = 0;
        this.file = f;
    }

    public String getType()
    {
        return type;
    }

    public String getStamp()
    {
        return stamp;
    }

    public String getSource()
    {
        return source;
    }

    public String getTarget()
    {
        return target;
    }

    public long getSize()
    {
        return size;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public String getOwner()
    {
        return owner;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public long getDataSize()
    {
        return dataSize;
    }

    public int getPartCount()
    {
        return partCount;
    }

    public int getPartIndex()
    {
        return partIndex;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public String getExtra1()
    {
        return extra1;
    }

    public String getExtra2()
    {
        return extra2;
    }

    public String getExtra3()
    {
        return extra3;
    }

    public String getExtra4()
    {
        return extra4;
    }

    public String getExtra5()
    {
        return extra5;
    }

    public String getExtra6()
    {
        return extra6;
    }

    public String getExtra7()
    {
        return extra7;
    }

    public String getExtra8()
    {
        return extra8;
    }

    public long getExtraSize()
    {
        return extraSize;
    }

    /** The file that holds the content; for a directory entry, its folder. */
    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    /**
     * A directory entry ("T") has no content file of its own: its index record names the folder
     * that holds its children, which is made from the source path alone.
     */
    public boolean isGeneratedName()
    {
        return "T".equals(type);
    }
}
