/*
 * Sends every key-typed event to the KeyInputPanel given at construction; key pressed and released
 * events keep KeyAdapter's empty defaults.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelKeyListener extends KeyAdapter
{

	PanelKeyListener(KeyInputPanel keyinputpanel)
	{
		panel = keyinputpanel;
	}

	public final void keyTyped(KeyEvent keyevent)
	{
		panel.onKeyTyped(keyevent);
	}

	private KeyInputPanel panel;
}
