/*
 * Builds a modal dialog whose buttons record the answer in the caller's InputDialogResult; once
 * the dialog closes, the caller reads the answer from that object.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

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

    public InputDialog(Dialog parent, String title, String message, JComponent input, InputDialogResult result) {
        super(parent, title, true);
        // The result is preset to cancel before any button exists, so closing the window with its
        // close box, which only disposes the dialog, reports cancel. A button's action overwrites
        // this value.
        result.setResult(InputDialogResult.CANCEL);
        JPanel center = new JPanel(new BorderLayout(0, 8));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel label = new JLabel(message);
        label.setFont(Fonts.defaultFont);
        center.add(label, BorderLayout.NORTH);
        center.add(input, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = DialogUtil.answerButton(this, "INPUT_OK", () -> result.setResult(InputDialogResult.OK));
        buttons.add(ok);
        buttons.add(DialogUtil.answerButton(this, "INPUT_SKIP", () -> result.setResult(InputDialogResult.SKIP)));
        buttons.add(DialogUtil.answerButton(this, "INPUT_CANCEL", () -> result.setResult(InputDialogResult.CANCEL)));
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the dialog presses OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack runs first so that the dialog's final size is known when it is centred over the
        // parent.
        pack();
        setLocationRelativeTo(parent);
    }
}
