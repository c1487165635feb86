package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog that runs a restore or decrypt: Start calls start, Stop asks the run's progress
 * to stop, and Close, or closing the window, ends the dialog unless a run is going.
 */
abstract class RunDialog extends JDialog {
    private final JButton startButton;
    private final JButton stopButton = new JButton(UIRes.messages.getMessage("RESTORE_STOP"));
    private final JButton closeButton = new JButton(UIRes.messages.getMessage("CLOSE"));
    /** Start, Stop and Close, for the subclass to place. */
    protected final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    protected ProgressListener progress = null;

    RunDialog(MainFrame frame, String titleKey, String startKey) {
        super(frame, UIRes.messages.getMessage(titleKey), true);
        startButton = new JButton(UIRes.messages.getMessage(startKey));
        buttons.add(startButton);
        buttons.add(stopButton);
        buttons.add(closeButton);
        stopButton.setEnabled(false);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (progress != null) {
                    progress.cancel();
                }
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (closeButton.isEnabled()) {
                    dispose();
                }
            }
        });
    }

    protected abstract void start();

    /** Enables Stop alone while a run goes, Start and Close after it (from any thread). */
    protected void setRunning(final boolean running) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setRunning(running);
                }
            });
            return;
        }
        startButton.setEnabled(!running);
        closeButton.setEnabled(!running);
        stopButton.setEnabled(running);
    }
}
