package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** Message boxes and buttons shared by the windows. */
public class DialogUtil {

    /** A Browse button that puts the folder chosen, starting from field's, into field. */
    public static JButton browseButton(final Container parent, final JTextField field) {
        JButton b = new JButton(UIRes.messages.getMessage("BROWSE"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                    field.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        return b;
    }

    /** A button of the message key that gives its answer, then closes dialog. */
    public static JButton answerButton(final JDialog dialog, String key, final Runnable answer) {
        JButton b = new JButton(UIRes.messages.getMessage(key));
        b.setFont(Fonts.defaultFont);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                answer.run();
                dialog.dispose();
            }
        });
        return b;
    }

    /** Shows message as an error over parent, which may be null. */
    public static void showError(Container parent, String message) {
        JOptionPane.showMessageDialog(parent, message, UIRes.messages.getMessage("V_ERROR"), JOptionPane.ERROR_MESSAGE);
    }
}
