package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** The product's name and logo, the profile in use and the one main window. */
public class BrandResources {
    public static MainFrame instance = null;

    private static AppContext context = null;

    public static AppContext getContext() {
        return context;
    }

    public static void setContext(AppContext appContext) {
        context = appContext;
    }

    public static MainFrame getInstance() {
        return instance;
    }

    public static String getTitle() {
        return UIRes.messages.getMessage("PRODUCT_TITLE");
    }

    /** The title of the main window; with the version when withVersion. */
    public static String loadTitle(boolean withVersion) {
        return withVersion ? getTitle() + " " + BuildFlags.version : getTitle();
    }

    /** The logo for the main window (large) or for dialogs; null when the image is missing. */
    public static Image loadLogo(boolean large) {
        URL url = BrandResources.class.getResource(large ? "/image/logo.gif" : "/image/logoSmall.gif");
        return url == null ? null : new ImageIcon(url).getImage();
    }
}
