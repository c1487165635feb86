package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Passes the focus the tab strip gains to MainFrame.tabFocusGained. */
class TabFocusListener extends FocusAdapter {
    private final MainFrame frame;

    TabFocusListener(MainFrame frame) {
        this.frame = frame;
    }

    public void focusGained(FocusEvent event) {
        frame.tabFocusGained(event);
    }
}
