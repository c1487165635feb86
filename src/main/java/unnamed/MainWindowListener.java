package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Passes the main window's close request to MainFrame.windowClosing. */
class MainWindowListener extends WindowAdapter {
    private final MainFrame frame;

    MainWindowListener(MainFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent event) {
        frame.windowClosing(event);
    }
}
