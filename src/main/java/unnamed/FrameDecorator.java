package unnamed;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

/** Gives the built main window its fonts and puts the welcome text beside the toolbar. */
class FrameDecorator {

    static void decorate(MainFrame frame) {
        frame.tabbedPane.setFont(Fonts.defaultFont);
        frame.menuBar.setFont(Fonts.menuFont);
        frame.statusLabel.setFont(Fonts.defaultFont);
        frame.statusLabel.setText(frame.welcomeText);
        frame.statusLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
        frame.northPanel.add(frame.statusLabel, BorderLayout.EAST);
    }
}
