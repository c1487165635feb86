/*
 * Builds zipped local copies under <local>/7 as a backup with local copy and compression lays them
 * out. It then opens the Unzip wizard for set 7, leaves b.txt.zip unselected and unpacks the rest
 * into a new folder. Each unpacked file must match its source byte for byte and keep its modified
 * time, and the unselected one must not appear.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.WindowUser.*;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tools > Unzip: the zipped local copies of the selected set, unpacked at their paths with their times. */
public class UnzipLocalCopyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theChosenZippedCopiesAreUnpackedAtTheirPaths() throws Exception {
        File local = tmp.newFolder("local");
        // Nested and sibling folders, two files both named readme.txt, so unpacking must keep the
        // full paths apart.
        String[] names = {"src/readme.txt", "src/docs/report.csv", "src/docs/sub/image.bin", "other/readme.txt", "b.txt"};
        File[] sources = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            sources[i] = new File(tmp.getRoot(), "data/" + names[i]);
            sources[i].getParentFile().mkdirs();
            // The first byte is the file's index, so every file's content differs.
            Files.write(sources[i].toPath(), new byte[] {(byte) i, (byte) 0xff, '\n'});
            // A fixed modified time, checked again after unzipping.
            sources[i].setLastModified(1600000000000L);
            // as a backup with local copy and compress makes them
            String zip = ExtraLocalFileTree.toDestinationPath(local + "/7", sources[i].getPath()) + ".zip";
            FileUtil.zipFile(sources[i].getPath(), zip, sources[i].getName(), false);
        }
        // A file that is not zipped in the set's copy folder; the wizard must still offer only the
        // five zips.
        Files.writeString(new File(local, "7/plain.txt").toPath(), "not zipped");
        MainFrame frame = start(1, "bset.0.id=7", "bset.0.name=Files", "bset.0.localCopyPath=" + local);

        click(frame.unzipItem);
        Dialog wizard = dialog();
        JList list = find(wizard, JList.class).get(0);
        assertEquals(5, list.getModel().getSize());
        for (int i = 0; i < 5; i++) {
            // All five are offered. Deselecting b.txt.zip leaves only the first four sources to
            // unpack.
            if (((File) list.getModel().getElementAt(i)).getName().equals("b.txt.zip")) list.removeSelectionInterval(i, i);
        }
        File out = tmp.newFolder("out");
        find(wizard, JTextField.class).get(0).setText(out.getPath());
        // Button texts come from the UIRes messages, the same texts the wizard shows.
        press(wizard, UIRes.messages.getMessage("UNZIP_START"));
        // The Close button is enabled once the unzip has finished.
        waitFor(button(wizard, UIRes.messages.getMessage("CLOSE"))::isEnabled);

        for (int i = 0; i < 4; i++) {
            // Each copy is expected at FileUtil.toLocalName of its source path, below out.
            File back = new File(out, FileUtil.toLocalName(sources[i].getPath()));
            assertArrayEquals(Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(back.toPath()));
            assertEquals(1600000000000L, back.lastModified());
        }
        assertFalse(new File(out, FileUtil.toLocalName(sources[4].getPath())).exists());
    }
}
