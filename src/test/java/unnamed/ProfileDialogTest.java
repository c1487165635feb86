/*
 * Opens View > Profile on a started window and edits the login, server host and language. It
 * checks both the running locale and, after Save, a fresh AppContext read from the same settings
 * file. The second test clears AppLanguages' cached list so that it is rebuilt under the hidden
 * setting. The third writes a recent-files list with a duplicate before start and checks how it is
 * rewritten.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.WindowUser.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** View > Profile: login, server and language of the profile; a changed language is applied and kept. */
public class ProfileDialogTest {

    @Test
    public void okStoresTheProfileAndAppliesTheLanguageThatSaveKeeps() throws Exception {
        MainFrame frame = start(1, "language=en");
        click(frame.profileItem);
        Dialog d = dialog();
        List<JTextField> fields = find(d, JTextField.class);
        // demo is the login the started profile holds.
        assertEquals("demo", fields.get(0).getText());
        fields.get(0).setText("ann");
        fields.get(1).setText("localhost");
        JComboBox language = find(d, JComboBox.class).get(0);
        // Index 4 is the entry whose code is de, as the locale check below confirms.
        SwingUtilities.invokeAndWait(() -> language.setSelectedIndex(4));
        press(d, "OK");
        assertFalse(d.isShowing());
        assertEquals("de", Locale.getDefault().getLanguage());

        click(frame.saveButton);
        // A new AppContext reads the file from disk, so these checks see what Save wrote, not the
        // profile in memory.
        AppContext saved = new AppContext(BrandResources.getContext().getSettingsFile());
        assertEquals("ann", saved.getUserProfile().getLoginName());
        assertEquals("localhost", saved.getConfig().getServerHost());
        assertEquals("de", saved.getConfig().getLanguageCode());
    }

    @Test
    public void aLanguageTheBrandHidesIsOfferedOnlyWhenItIsTheConfiguredOne() throws Exception {
        start(1, "language=de", "hidden=ar,de,fr");
        AppLanguages.languages = null; // the list is built once a run
        List languages = AppLanguages.getLanguages();
        assertEquals("English", languages.get(0).toString());
        // de is hidden but configured, so it stays; fr is hidden and not configured, so it is
        // dropped.
        assertTrue(languages.contains(new LabeledValue("de", "Deutsch")));
        assertFalse(languages.contains(new LabeledValue("fr", "Fran\u00E7ais")));
        // Checking through a HashSet as well requires LabeledValue's hashCode to agree with its
        // equals.
        assertTrue(new HashSet(languages).contains(new LabeledValue("de", "Deutsch")));
        // 28 entries remain after hiding, with English first.
        assertEquals(28, languages.size());
    }

    @Test
    public void theRecentListKeepsOneEntryPerSettingsFile() throws Exception {
        File home = folder();
        String mine = new File(home, AppContext.SETTINGS_FILE).getPath();
        // The file lists this profile's settings path twice, around one other path.
        Files.writeString(new File(home, "recent.txt").toPath(), mine + "\n/tmp/other/settings.properties\n" + mine + "\n");
        start(home, 1);
        // After start, the duplicate is gone and this profile's path comes last, with the other
        // path before it.
        assertEquals(List.of("/tmp/other/settings.properties", mine), Files.readAllLines(new File(home, "recent.txt").toPath()));
    }
}
