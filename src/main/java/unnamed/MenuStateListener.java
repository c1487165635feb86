package unnamed;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Lets MainFrame.menuSelected update a menu's items just before the menu opens. */
class MenuStateListener implements MenuListener {
    private final MainFrame frame;

    MenuStateListener(MainFrame frame) {
        this.frame = frame;
    }

    public void menuSelected(MenuEvent event) {
        frame.menuSelected(event);
    }

    public void menuDeselected(MenuEvent event) {
    }

    public void menuCanceled(MenuEvent event) {
    }
}
