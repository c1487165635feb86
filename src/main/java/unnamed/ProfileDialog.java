/*
 * Builds a form of three text fields and a language combo box, filled from the context's user
 * profile and server config. onOk copies the field values back into those same objects and then
 * disposes the dialog. Only a changed language causes further work: the localized defaults are
 * reapplied and the choice is written to the registry. onOk itself does not call context.save, so
 * its changes live only in memory until the profile is saved.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * View > Profile: the login name, the backup server and the language of the profile. OK stores
 * them in the profile and applies a changed language; Save writes them to the settings file.
 */
class ProfileDialog extends DialogHost {
    private final AppContext context;
    private final KeyInputPanel loginName;
    private final KeyInputPanel serverHost;
    private final KeyInputPanel serverPort;
    private final JComboBox language = new JComboBox();

    ProfileDialog(MainFrame frame, AppContext context) {
        super(frame, UIRes.messages.getMessage("C_PROFILE"), true);
        this.context = context;
        ServerConfig config = context.getConfig();
        loginName = new KeyInputPanel(UIRes.messages.getMessage("V_LOGIN_NAME"), context.getUserProfile().getLoginName(), 20, false);
        serverHost = new KeyInputPanel(UIRes.messages.getMessage("V_SERVER_HOST"), config.getServerHost(), 20, false);
        serverPort = new KeyInputPanel(UIRes.messages.getMessage("V_SERVER_PORT"), config.getServerPort(), 6, true);
        ArrayList languages = AppLanguages.getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            LabeledValue item = (LabeledValue) languages.get(i);
            language.addItem(item);
            // Preselects the entry whose key matches the profile's language code. If nothing
            // matches, the combo keeps its default selection, which is the first item added.
            if (item.getKey().equals(config.getLanguageCode())) language.setSelectedIndex(i);
        }
        listenKeys(loginName.getField());
        listenKeys(serverHost.getField());
        listenKeys(serverPort.getField());
        listenKeys(language);

        // Zero rows with one column lets the grid take any number of rows, stacking the fields
        // vertically with a 4-pixel gap.
        JPanel form = new JPanel(new GridLayout(0, 1, 0, 4));
        form.setBorder(new EmptyBorder(10, 10, 0, 10));
        form.add(loginName);
        form.add(serverHost);
        form.add(serverPort);
        JPanel languageRow = new JPanel(new BorderLayout(5, 0));
        JLabel languageLabel = new JLabel(UIRes.messages.getMessage("V_LANGUAGE"));
        languageLabel.setFont(Fonts.defaultFont);
        languageRow.add(languageLabel, BorderLayout.WEST);
        languageRow.add(language, BorderLayout.CENTER);
        form.add(languageRow);
        getContentPane().add(form, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(frame);
    }

    protected void onOk() {
        ServerConfig config = context.getConfig();
        // Values are stored as typed. The port also goes in as a string and is not parsed or
        // checked here.
        context.getUserProfile().setLoginName(loginName.getText());
        config.setServerHost(serverHost.getText());
        config.setServerPort(serverPort.getText());
        LabeledValue item = (LabeledValue) language.getSelectedItem();
        // A null item, as with an empty language list, or an unchanged code skips the block, so
        // the defaults and the registry are touched only on an actual change.
        if (item != null && !item.getKey().equals(config.getLanguageCode())) {
            config.setLanguageCode(item.getKey());
            AppLanguages.applyLocalizedDefaults(item.getKey());
            AppLanguages.saveLanguageToRegistry(item.getKey());
        }
        dispose();
    }
}
