package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Passes a change of the selected tab to MainFrame.tabChanged. */
class TabChangeListener implements ChangeListener {
    private final MainFrame frame;

    TabChangeListener(MainFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(ChangeEvent event) {
        frame.tabChanged(event);
    }
}
