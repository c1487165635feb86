/*
 * Starts the main frame on a temporary home folder that holds a help page, checks that Help Topics
 * is disabled, then opens About through the WindowUser helpers. Its labels must show the product
 * name and the version and build from BuildFlags, and OK must close it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.junit.Test;

/** Help > About shows the product and its version and closes on OK; Help Topics is off here. */
public class AboutDialogTest {

    @Test
    public void aboutOpensAndClosesAndHelpTopicsStaysOff() throws Exception {
        File home = folder();
        new File(home, "bin").mkdir();
        // The help page is written before the frame starts, so Help Topics is checked with the
        // page present.
        Files.writeString(new File(home, "bin/help.html").toPath(), "help");
        MainFrame frame = start(home, 1);
        assertFalse(frame.helpTopicsItem.isEnabled());
        click(frame.aboutItem);
        Dialog d = dialog();
        // The label texts are collected so a failing assertion prints all of them.
        List<String> texts = find(d, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
        assertTrue(texts.toString(), texts.contains("Online Backup Manager"));
        assertTrue(texts.toString(), texts.contains("Version " + BuildFlags.version + " (build " + BuildFlags.build + ")"));
        press(d, "OK");
        assertFalse(d.isShowing());
    }
}
