/*
 * Moves a window to the middle of the default screen; a window wider or taller than the screen is
 * pinned to 0 on that axis so its top-left corner stays visible.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowUtils
{

	public WindowUtils()
	{
	}

	public static final void centerWindow(Window window)
	{
		java.awt.Dimension dimension = window.getSize();
		java.awt.Dimension dimension1 = Toolkit.getDefaultToolkit().getScreenSize();
		int i = 0;
		// Example: an 800 by 600 window on a 1920 by 1080 screen is placed at 560, 240.
		if(dimension1.width > dimension.width)
			i = (dimension1.width - dimension.width) / 2;
		int j = 0;
		if(dimension1.height > dimension.height)
			j = (dimension1.height - dimension.height) / 2;
		window.setLocation(i, j);
	}
}
