/*
 * Checks how LotusManagers reads the data folder from a notes.ini. For getDominoDataDir a trailing
 * separator is dropped. For getNotesDataDir a missing file throws InvalidNotesIni, and a later
 * call reads the file once it exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixdaria.afc.lotus.LotusExpt;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LotusManagers gives the data folder of Domino and Notes from the notes.ini it is given. */
public class LotusDataFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dominoDataFolderComesWithoutItsTrailingSeparator() throws Exception {
        File data = tmp.newFolder("notesdata");
        File ini = tmp.newFile("notes.ini");
        // Directory ends with File.separator, while the expected value is data.getPath() without
        // it.
        Files.writeString(ini.toPath(), "[Notes]\nKitType=2\nDirectory=" + data.getPath() + File.separator + "\n");
        assertEquals(data.getPath(), LotusManagers.getDominoDataDir(ini.getPath()));
    }

    @Test
    public void notesAnswersOnceItsNotesIniIsThere() throws Exception {
        File ini = new File(tmp.getRoot(), "notes.ini");
        try {
            LotusManagers.getNotesDataDir(ini.getPath());
            fail("a missing notes.ini is invalid");
        } catch (LotusExpt.InvalidNotesIni e) {
            // nothing is kept, so the next call reads the notes.ini again
        }
        // The key is lowercase with spaces around '=', and getNotesDataDir must still read it.
        Files.writeString(ini.toPath(), "directory = /home/ann/notes/data\n");
        assertEquals("/home/ann/notes/data", LotusManagers.getNotesDataDir(ini.getPath()));
    }
}
