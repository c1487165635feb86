package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
    public static final int NO = 4;
    public static final int CLOSED = 5;

    private int choice = CLOSED;

    public OverwriteDialog(Dialog parent, String path) {
        super(parent, UIRes.messages.getMessage("OVERWRITE_TITLE"), true);
        JLabel message = new JLabel(UIRes.messages.getMessage("OVERWRITE_MSG", path));
        message.setFont(Fonts.defaultFont);
        message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(button("OVERWRITE_YES", YES));
        buttons.add(button("OVERWRITE_YES_ALL", YES_TO_ALL));
        buttons.add(button("OVERWRITE_NO", NO));
        buttons.add(button("OVERWRITE_NO_ALL", NO_TO_ALL));
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    private JButton button(String key, final int value) {
        JButton b = new JButton(UIRes.messages.getMessage(key));
        b.setFont(Fonts.defaultFont);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choice = value;
                dispose();
            }
        });
        return b;
    }

    public int getChoice() {
        return choice;
    }
}
