package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog with an OK and, when asked for, a Cancel button along its bottom. Enter in a
 * component given to listenKeys presses OK, Escape presses Cancel; closing the window cancels.
 * Both close the dialog unless a subclass does more.
 */
abstract class DialogHost extends JDialog {
    protected final JButton okButton = new JButton(UIRes.messages.getMessage("B_OK"));
    protected final JButton cancelButton = new JButton(UIRes.messages.getMessage("B_CANCEL"));

    DialogHost(Frame owner, String title, boolean withCancel) {
        super(owner, title, true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                onCancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onOk();
            }
        });
        buttons.add(okButton);
        listenKeys(okButton);
        if (withCancel) {
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    onCancel();
                }
            });
            buttons.add(cancelButton);
            listenKeys(cancelButton);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** Lets Enter and Escape pressed in component act as OK and Cancel. */
    protected final void listenKeys(Component component) {
        component.addKeyListener(new EnterEscapeKeyAdapter(this));
    }

    protected void onOk() {
        dispose();
    }

    protected void onCancel() {
        dispose();
    }
}
