package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WindowUser.*;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tools > Unzip: the zipped local copies of the selected set, unpacked with their times. */
public class UnzipLocalCopyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theChosenZippedCopiesAreUnpacked() throws Exception {
        File local = tmp.newFolder("local");
        File source = tmp.newFile("a.txt");
        Files.writeString(source.toPath(), "zipped");
        source.setLastModified(1600000000000L);
        // as a backup with local copy and compress makes them
        File a = new File(local, "7/home/u/a.txt.zip");
        FileUtil.zipFile(source.getPath(), a.getPath(), "a.txt", false);
        FileUtil.zipFile(source.getPath(), new File(local, "7/home/u/b.txt.zip").getPath(), "b.txt", false);
        Files.writeString(new File(local, "7/home/u/plain.txt").toPath(), "not zipped");
        MainFrame frame = start(1, "bset.0.id=7", "bset.0.name=Files", "bset.0.localCopyPath=" + local);

        click(frame.unzipItem);
        Dialog wizard = dialog();
        JList list = find(wizard, JList.class).get(0);
        assertEquals(2, list.getModel().getSize());
        for (int i = 0; i < 2; i++) {
            if (a.equals(list.getModel().getElementAt(i))) list.setSelectedIndex(i);
        }
        File out = tmp.newFolder("out");
        find(wizard, JTextField.class).get(0).setText(out.getPath());
        press(wizard, UIRes.messages.getMessage("UNZIP_START"));
        waitFor(button(wizard, UIRes.messages.getMessage("CLOSE"))::isEnabled);

        assertEquals("[a.txt]", Arrays.toString(out.list()));
        assertEquals("zipped", Files.readString(new File(out, "a.txt").toPath()));
        assertEquals(1600000000000L, new File(out, "a.txt").lastModified());
    }
}
