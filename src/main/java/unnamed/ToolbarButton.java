package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** A toolbar button: its icon with the label under it; it does not take the focus. */
public class ToolbarButton extends JButton {

    public ToolbarButton(ImageIcon icon) {
        super(icon);
        setFont(Fonts.defaultFont);
        setVerticalTextPosition(BOTTOM);
        setHorizontalTextPosition(CENTER);
        setFocusable(false);
    }
}
