/*
 * Forwards key presses to a DialogHost: Enter calls onOk, Escape calls onCancel, and every other
 * key is ignored by this adapter.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterEscapeKeyAdapter extends KeyAdapter
{

    EnterEscapeKeyAdapter(DialogHost host)
    {
        owner = host;
    }

    public final void keyPressed(KeyEvent keyevent)
    {
        int keyCode = keyevent.getKeyCode();
        if(keyCode == KeyEvent.VK_ENTER)
            owner.onOk();
        else
        if(keyCode == KeyEvent.VK_ESCAPE)
            owner.onCancel();
    }

    private final DialogHost owner;
}
