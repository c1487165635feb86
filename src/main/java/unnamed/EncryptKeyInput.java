/*
 * Lays out a label and a 20-column password field in one row, with the label on the left and a
 * 5-pixel gap between them. getKey reads whatever is typed at the time of the call.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * The field in which the user types a backup set's encryption key.
 */
public class EncryptKeyInput extends JPanel {
    private final JPasswordField field = new JPasswordField(20);

    public EncryptKeyInput() {
        super(new BorderLayout(5, 0));
        JLabel label = new JLabel(UIRes.messages.getMessage("ENCRYPT_KEY"));
        label.setFont(Fonts.defaultFont);
        // This links the label to the field, so accessibility tools announce the label's text for
        // the password field.
        label.setLabelFor(field);
        add(label, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    /**
     * A new String is built from the field's char array on every call, so each call sees the
     * current contents.
     */
    public String getKey() {
        return new String(field.getPassword());
    }
}
