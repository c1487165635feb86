/*
 * Builds a dialog that is modal to its parent dialog, with the path in a message and four answer
 * buttons. Each button's action stores its constant in choice. Because the dialog is modal, the
 * answer can be read with getChoice once setVisible(true) returns.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks whether a file that already exists may be replaced. getChoice gives the answer: 0 yes to
 * all, 1 yes, 2 no to all, 4 no, 5 closed without an answer.
 */
public class OverwriteDialog extends JDialog {
    public static final int YES_TO_ALL = 0;
    public static final int YES = 1;
    public static final int NO_TO_ALL = 2;
    /**
     * There is no value 3, so callers must compare against these constants rather than assume a
     * contiguous range.
     */
    public static final int NO = 4;
    public static final int CLOSED = 5;

    /**
     * CLOSED is the initial value. Closing the window disposes the dialog without running any
     * button action, so in that case CLOSED is what getChoice returns.
     */
    private int choice = CLOSED;

    public OverwriteDialog(Dialog parent, String path) {
        super(parent, UIRes.messages.getMessage("OVERWRITE_TITLE"), true);
        JLabel message = new JLabel(UIRes.messages.getMessage("OVERWRITE_MSG", path));
        message.setFont(Fonts.defaultFont);
        message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(DialogUtil.answerButton(this, "OVERWRITE_YES", () -> choice = YES));
        buttons.add(DialogUtil.answerButton(this, "OVERWRITE_YES_ALL", () -> choice = YES_TO_ALL));
        buttons.add(DialogUtil.answerButton(this, "OVERWRITE_NO", () -> choice = NO));
        buttons.add(DialogUtil.answerButton(this, "OVERWRITE_NO_ALL", () -> choice = NO_TO_ALL));
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Disposing on close lets the window's close box end the modal wait just as an answer
        // does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    public int getChoice() {
        return choice;
    }
}
