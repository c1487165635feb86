package unnamed;

import java.util.Comparator;

/**
 * The order of a local backup's entries: by path, so a directory comes before what it holds.
 */
public class FileOrderComparator implements Comparator
{
    public FileOrderComparator(LocalRequestGenerator generator)
    {
    }

    public int compare(Object a, Object b)
    {
        return ((BackupFileEntry)a).getPath().compareTo(((BackupFileEntry)b).getPath());
    }
}
