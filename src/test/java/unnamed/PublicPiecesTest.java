/*
 * Checks three small classes with no window or server: a queue pair compared on isFull,
 * FileTypeIcons looked up by name and by file, and the bytes XorOutputStream writes. iconName
 * reduces an ImageIcon to the last path segment of its description, so the icon tests compare
 * image file names.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The public helper classes other code builds on: queues, file type icons, the XOR stream. */
public class PublicPiecesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCapacityQueueIsFullAtItsCapacityABoundedQueueNever() throws Exception {
        // With capacity 2, isFull turns true at the second put and false again after one take.
        CapacityQueue queue = new CapacityQueue(2);
        queue.put("a");
        assertFalse(queue.isFull());
        queue.put("b");
        assertTrue(queue.isFull());
        assertEquals("a", queue.take());
        assertFalse(queue.isFull());

        // With capacity 1, the second put still returns and isFull stays false; take then gives
        // the first item.
        BoundedQueue bounded = new BoundedQueue(1);
        bounded.put("a");
        bounded.put("b");
        assertFalse(bounded.isFull());
        assertEquals("a", bounded.take());
    }

    private static String iconName(Icon icon) {
        String url = ((ImageIcon) icon).getDescription();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void fileTypeIconsGoByTheLastExtensionInAnyCase() throws Exception {
        assertEquals("doc.gif", iconName(FileTypeIcons.iconForName("report.DOC")));
        // backup.tar.gz is matched by gz, its last extension, and gets the zip image.
        assertEquals("zip.gif", iconName(FileTypeIcons.iconForName("backup.tar.gz")));
        assertSame(FileTypeIcons.defaultIcon, FileTypeIcons.iconForName("notes"));
        File dir = tmp.newFolder("photos.zip");
        // A folder gets the default icon even when its name ends in .zip.
        assertSame(FileTypeIcons.defaultIcon, FileTypeIcons.iconForFile(dir));
        assertEquals("zip.gif", iconName(FileTypeIcons.iconForFile(new File(dir, "a.zip"))));
    }

    @Test
    public void xorOutputStreamRaisesItsKeyFromMinus86AcrossWrites() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XorOutputStream xor = new XorOutputStream(out);
        byte[] data = {0, 0, 1};
        // Writes data[1] and data[2], which are 0 and 1, with keys -86 and -85, giving -86 and -85
        // ^ 1. The key rises by one per byte through the single-byte write (-84) and the full
        // array (-83, -82, -81 ^ 1), and the input array is left unchanged.
        xor.write(data, 1, 2);
        xor.write(0);
        xor.write(data);
        assertArrayEquals(new byte[] {0, 0, 1}, data);
        assertArrayEquals(new byte[] {-86, -85 ^ 1, -84, -83, -82, -81 ^ 1}, out.toByteArray());
    }
}
