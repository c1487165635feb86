package unnamed;

import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The summary strip under the tabs: one text field after another, each found by its key. */
public class SummaryPanel extends JPanel {
    private final HashMap fields = new HashMap();

    public SummaryPanel() {
        setLayout(new GridLayout(1, 0, 10, 0));
    }

    /** Adds a field at the end of the strip. */
    public void addField(String key, String text) {
        JLabel label = new JLabel(text);
        label.setFont(Fonts.defaultFont);
        fields.put(key, label);
        add(label);
    }

    /** Sets the text of the field added under key; an unknown key is ignored. */
    public void setField(String key, String text) {
        JLabel label = (JLabel) fields.get(key);
        if (label != null) label.setText(text);
    }
}
