/*
 * Forwards every action event it receives, unchanged, to the one MainFrame fixed at construction,
 * so all menu handling lives in that frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes menu item actions to MainFrame.onMenuAction. */
class MenuActionListener implements ActionListener {
    private final MainFrame frame;

    MenuActionListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.onMenuAction(event);
    }
}
