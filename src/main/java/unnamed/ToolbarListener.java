/*
 * Forwards every action of the toolbar buttons it is registered on to the frame's onToolbarAction,
 * unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes toolbar button actions to MainFrame.onToolbarAction. */
class ToolbarListener implements ActionListener {
    private final MainFrame frame;

    ToolbarListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.onToolbarAction(event);
    }
}
