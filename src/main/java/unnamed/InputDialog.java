package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal question with an input panel and OK, Skip and Cancel buttons; the button pressed goes
 * into the InputDialogResult given.
 */
public class InputDialog extends JDialog {
    private final InputDialogResult result;

    public InputDialog(Dialog parent, String title, String message, JComponent input, InputDialogResult result) {
        super(parent, title, true);
        this.result = result;
        result.setResult(InputDialogResult.CANCEL);
        JPanel center = new JPanel(new BorderLayout(0, 8));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel label = new JLabel(message);
        label.setFont(Fonts.defaultFont);
        center.add(label, BorderLayout.NORTH);
        center.add(input, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = button("INPUT_OK", InputDialogResult.OK);
        buttons.add(ok);
        buttons.add(button("INPUT_SKIP", InputDialogResult.SKIP));
        buttons.add(button("INPUT_CANCEL", InputDialogResult.CANCEL));
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    private JButton button(String key, final int value) {
        JButton b = new JButton(UIRes.messages.getMessage(key));
        b.setFont(Fonts.defaultFont);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result.setResult(value);
                dispose();
            }
        });
        return b;
    }
}
