/*
 * Tests BackupFileIndex and BackupFileNamer on temporary folders: how a source path becomes a file
 * name, how a saved index reads back, and how a missing or broken index is rebuilt from the files
 * on disk. entry builds an IndexEntry with fixed values around a type, stamp and source, and index
 * opens a folder's index file for job Current and set 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The index of a local backup folder: how entries are named, loaded back and rebuilt. */
public class BackupFileIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static IndexEntry entry(String type, String stamp, String source) {
        return new IndexEntry(type, stamp, source, "1000", 0, "", false, "400", 0, 3, "Current", -1, -1, stamp,
                                    "", "", "", "", "", "", "OS=LINGID=0UID=0SD=420", "", 3);
    }

    private BackupFileIndex index(BackupFileNamer namer, File dir) throws Exception {
        return new BackupFileIndex(namer, "", new File(dir, BackupFileNamer.INDEX_NAME), "Current", "1");
    }

    @Test
    public void namesAreEncodedAndATakenNameGetsACounter() throws Exception {
        File dir = tmp.newFolder();
        BackupFileNamer namer = new BackupFileNamer(dir.getPath(), "1");
        BackupFileIndex index = index(namer, dir);
        // Each case is type, stamp, source and expected name: the last part of the source with
        // such characters as : * ? and % escaped as %XX, a leading .. included, then the type,
        // plus the stamp for D. The last case gives the same name as the one before, so it gets
        // the counter .1.
        String[][] cases = {
            { "F", "s", "db/we:ird*?.txt", "we%3Aird%2A%3F.txt.F" },
            { "C", "s", "db/we:ird*?.txt", "we%3Aird%2A%3F.txt.C" },
            { "D", "2024.1", "db/x", "x.D.2024%2E1" },
            { "F", "s", "..", "%2E%2E.F" },
            { "F", "s", "db/100%", "100%25.F" },
            { "F", "s", "other\\100%", "100%25.F.1" },
        };
        for (String[] c : cases) {
            IndexEntry e = entry(c[0], c[1], c[2]);
            assertNull(index.addEntry(e));
            assertEquals(c[3], e.getFile().getName());
            String[] parsed = BackupFileNamer.parseFileName(c[3]);
            // parseFileName gives back the part of the source after its last / or \ and the type.
            assertEquals(c[2].replaceAll(".*[/\\\\]", ""), parsed[0]);
            assertEquals(c[0], parsed[1]);
        }
        // Same type and source with another stamp: addEntry returns the entry already held and
        // leaves again without a file.
        IndexEntry again = entry("F", "t", "db/100%");
        assertEquals("100%25.F", index.addEntry(again).getFile().getName());
        assertNull(again.getFile());
        // A T entry with null source; a later T with the same stamp and a source comes back as its
        // match.
        IndexEntry anySource = entry("T", "s", null);
        assertNull(index.addEntry(anySource));
        assertEquals(anySource, index.addEntry(entry("T", "s", "db/sub")));

        // With MAPI naming on, spaces and parentheses are escaped as well.
        namer.setMapiEnabled(true);
        IndexEntry mail = entry("F", "s", "box/Inbox (1)");
        index.addEntry(mail);
        assertEquals("Inbox%20%281%29.F", mail.getFile().getName());
    }

    @Test
    public void savedRecordsLoadBackAndShortOnesGetDefaults() throws Exception {
        File dir = tmp.newFolder();
        BackupFileNamer namer = new BackupFileNamer(dir.getPath(), "1");
        BackupFileIndex index = index(namer, dir);
        // Stamp and source hold commas, a backslash, a newline, quotes, a tab and a leading #, all
        // of which must survive the save.
        index.addEntry(entry("F", "job,\\1\n", "#odd \"name\",\tx"));
        index.addEntry(entry("T", "job,\\1\n", "sub"));
        index.save();
        // Appends a record of 10 fields, fewer than the 23 of a full record, checked in the next
        // test.
        Files.writeString(new File(dir, "index").toPath(), "F,j,short,5,0,,F,400,short.F,0\n",
                          java.nio.file.StandardOpenOption.APPEND);

        BackupFileIndex loaded = index(namer, dir);
        IndexEntry odd = loaded.findEntry("#odd \"name\",\tx", "F", "");
        assertEquals("job,\\1\n", odd.getStamp());
        assertEquals("OS=LINGID=0UID=0SD=420", odd.getExtra7());
        assertEquals(3, odd.getExtraSize());
        assertEquals(new File(dir, "#odd %22name%22,%09x.F"), odd.getFile());
        assertNull("a directory record names no file of its own", loaded.findEntry("sub", "T", "").getFile());
        IndexEntry shortOne = loaded.findEntry("short", "F", "");
        // The fields the short record lacks read back as -1, "-1", empty or 0.
        assertEquals(-1, shortOne.getDataSize());
        assertEquals(-1, shortOne.getPartIndex());
        assertEquals("-1", shortOne.getSuffix());
        assertEquals("", shortOne.getExtra7());
        assertEquals(0, shortOne.getExtraSize());
    }

    @Test
    public void aMissingOrBrokenIndexIsRebuiltFromTheFileNames() throws Exception {
        // The folder names a.T and b%2Fc.T stand for the path parts a and b/c, so x.txt.F in them
        // becomes a/b/c/x.txt.
        File sub = new File(tmp.newFolder(), "files/a.T/b%2Fc.T");
        sub.mkdirs();
        Files.writeString(new File(sub, "x.txt.F").toPath(), "xyz");
        Files.writeString(new File(sub, "x.txt.D.s%2E1.1").toPath(), "d");
        Files.writeString(new File(sub, "leftover.tmp").toPath(), "?");
        new File(sub, "y.T").mkdir();
        // An index with a record too short to read, so the folder's files are used instead.
        Files.writeString(new File(sub, "index").toPath(), "F,broken\n");

        BackupFileIndex index = index(new BackupFileNamer(sub.getPath(), "1"), sub);
        IndexEntry x = index.findEntry("a/b/c/x.txt", "F", "");
        assertEquals(3, x.getSize());
        assertEquals(new File(sub, "x.txt.F"), x.getFile());
        // The stamp s%2E1 in the D file's name reads as s.1; the trailing .1 is the name's
        // counter.
        assertEquals("s.1", index.findEntry("a/b/c/x.txt", "D", "").getStamp());
        assertTrue(index.hasEntry("a/b/c/y", "T", ""));
        assertFalse("what no backup wrote is removed", new File(sub, "leftover.tmp").exists());
        // Three records are written back: x.txt as F, its D and the folder y.
        assertEquals(3, Files.readAllLines(new File(sub, "index").toPath()).size());
        // A rebuilt record is written in full, 23 fields, read here with LineParser.
        assertEquals(23, new LineParser(Files.newBufferedReader(new File(sub, "index").toPath()), "nrtf", "\n\r\t\f", "#;!")
                         .readFields().length);

        File empty = tmp.newFolder("empty");
        // With no entries nothing is dirty, so no index file is written.
        index(new BackupFileNamer(empty.getPath(), "1"), empty).saveIfDirty();
        assertFalse("an empty folder gets no index", new File(empty, "index").exists());
    }
}
