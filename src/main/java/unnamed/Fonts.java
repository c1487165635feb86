package unnamed;

import java.awt.Font;

/** The fonts the windows use. */
public class Fonts {
    public static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    public static final Font menuFont = defaultFont;
}
