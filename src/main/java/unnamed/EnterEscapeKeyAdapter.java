package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterEscapeKeyAdapter extends KeyAdapter
{

    EnterEscapeKeyAdapter(DialogHost host)
    {
        owner = host;
    }

    /**
     * Key code 10 is Enter and 27 is Escape; all other keys are ignored.
     */
    public final void keyPressed(KeyEvent keyevent)
    {
        int i = keyevent.getKeyCode();
        if(i == 10)
            owner.onOk();
        else
        if(i == 27)
            owner.onCancel();
    }

    private final DialogHost owner;
}
