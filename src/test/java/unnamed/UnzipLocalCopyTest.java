package unnamed;

import static org.junit.Assert.assertEquals;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tools > Unzip: the zipped local copies of the selected set, unpacked with their times. */
public class UnzipLocalCopyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theChosenZippedCopiesAreUnpacked() throws Exception {
        File home = tmp.newFolder("home");
        File local = tmp.newFolder("local");
        Files.writeString(new File(home, "settings.properties").toPath(),
                          "bset.0.id=7\nbset.0.name=Files\nbset.0.localCopyPath=" + local.getPath() + "\n");
        BrandResources.setContext(new AppContext(new File(home, "settings.properties")));
        File source = tmp.newFile("a.txt");
        Files.writeString(source.toPath(), "zipped");
        source.setLastModified(1600000000000L);
        // as a backup with local copy and compress makes them
        FileUtil.zipFile(source.getPath(), new File(local, "7/home/u/a.txt.zip").getPath(), "a.txt", false);
        FileUtil.zipFile(source.getPath(), new File(local, "7/home/u/b.txt.zip").getPath(), "b.txt", false);
        Files.writeString(new File(local, "7/home/u/plain.txt").toPath(), "not zipped");

        ArrayList zips = ProfileData.getUnzipList("7");
        assertEquals(2, zips.size());
        final UnzipWizard[] w = new UnzipWizard[1];
        SwingUtilities.invokeAndWait(() -> w[0] = new UnzipWizard(null, zips));
        JList list = (JList) find(w[0], JList.class, null);
        list.setSelectedIndex(zips.indexOf(new File(local, "7/home/u/a.txt.zip")));
        File out = tmp.newFolder("out");
        ((JTextField) find(w[0], JTextField.class, null)).setText(out.getPath());
        final AbstractButton unzip = (AbstractButton) find(w[0], AbstractButton.class, UIRes.messages.getMessage("UNZIP_START"));
        SwingUtilities.invokeAndWait(() -> unzip.doClick());
        for (int i = 0; i < 100 && !unzip.isEnabled(); i++) Thread.sleep(100);

        assertEquals("[a.txt]", java.util.Arrays.toString(out.list()));
        assertEquals("zipped", Files.readString(new File(out, "a.txt").toPath()));
        assertEquals(1600000000000L, new File(out, "a.txt").lastModified());
    }

    private static Component find(Container c, Class cls, String text) {
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return child;
            Component inner = child instanceof Container ? find((Container) child, cls, text) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
