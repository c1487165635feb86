/*
 * Builds a non-modal About window: the title, a version line filled from BuildFlags through the
 * "V_VERSION" message, and the logo at the left when one loads, then sizes and centres it on the
 * main frame.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** Help > About: the product's name, logo, version and build. */
class AboutDialog extends DialogHost {

    AboutDialog(MainFrame frame) {
        super(frame, BrandResources.getTitle(), false);
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.add(new JLabel(BrandResources.getTitle()));
        text.add(new JLabel(UIRes.messages.getMessage("V_VERSION", BuildFlags.version, BuildFlags.build)));
        JPanel content = new JPanel(new BorderLayout(10, 0));
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Without a logo the window shows the text alone.
        if (BrandResources.loadLogo(false) != null) {
            content.add(new JLabel(new ImageIcon(BrandResources.loadLogo(false))), BorderLayout.WEST);
        }
        content.add(text, BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);
        setResizable(false);
        // pack runs after all content is added, and centring after pack, so both use the final
        // size.
        pack();
        setLocationRelativeTo(frame);
    }
}
