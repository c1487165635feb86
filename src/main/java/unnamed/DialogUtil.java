package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Container;

import javax.swing.JOptionPane;

/** Message boxes shared by the windows. */
public class DialogUtil {

    /** Shows message as an error over parent, which may be null. */
    public static void showError(Container parent, String message) {
        JOptionPane.showMessageDialog(parent, message, UIRes.messages.getMessage("V_ERROR"), JOptionPane.ERROR_MESSAGE);
    }
}
