/*
 * Lays out a label to the left of a text field that fills the rest of the panel; getText returns
 * the field's text without surrounding spaces.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A labelled text field; a numeric one drops every typed character but digits. */
class KeyInputPanel extends JPanel {
    private final JTextField field;
    private final boolean numeric;

    KeyInputPanel(String label, String text, int columns, boolean numeric) {
        super(new BorderLayout(5, 0));
        this.numeric = numeric;
        field = new JTextField(text, columns);
        field.setFont(Fonts.defaultFont);
        field.addKeyListener(new PanelKeyListener(this));
        JLabel title = new JLabel(label);
        title.setFont(Fonts.defaultFont);
        // Linking the label to the field lets assistive tools and the label's mnemonic reach the
        // field.
        title.setLabelFor(field);
        add(title, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    void onKeyTyped(KeyEvent event) {
        char c = event.getKeyChar();
        // Control characters such as backspace stay allowed, so a numeric field can still be
        // edited. Consuming the event keeps the typed character out of the field.
        if (numeric && !Character.isDigit(c) && !Character.isISOControl(c)) event.consume();
    }

    JTextField getField() {
        return field;
    }

    String getText() {
        return field.getText().trim();
    }
}
