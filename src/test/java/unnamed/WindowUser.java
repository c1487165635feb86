package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Starts the program on a profile and works its window as a user does: menus, buttons, dialogs. */
class WindowUser {
    /**
     * Starts the program (MainController.main) on a new home folder whose profile holds the
     * account demo on 127.0.0.1:port and the given lines; the main window once it shows.
     */
    static MainFrame start(int port, String... lines) throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        Files.writeString(new File(home, AppContext.SETTINGS_FILE).toPath(), "loginName=demo\npassword=demo\n"
            + "serverHost=127.0.0.1\nserverPort=" + port + "\n" + String.join("\n", lines) + "\n");
        MainController.main(new String[] {home.getPath()});
        waitFor(() -> BrandResources.getInstance() != null && BrandResources.getInstance().isShowing());
        return BrandResources.getInstance();
    }

    /** Clicks the button or menu item, as the user does, without waiting for what it opens. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Opens the menu: its listeners fill it, as when the user opens it; its items by text. */
    static List<AbstractButton> open(JMenu menu) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (MenuListener l : menu.getMenuListeners()) l.menuSelected(new MenuEvent(menu));
        });
        return find(menu.getPopupMenu(), AbstractButton.class);
    }

    /** The dialog on top, once one shows other than those given. */
    static Dialog dialog(Window... shown) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && !List.of(shown).contains(w)) found[0] = (Dialog) w;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the button of the window with this text, and waits while the window handles it. */
    static void press(Container window, String text) throws Exception {
        for (AbstractButton b : find(window, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                click(b);
                SwingUtilities.invokeAndWait(() -> { });
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The components of this type in c, in order. */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) list.add(type.cast(child));
            if (child instanceof Container) list.addAll(find((Container) child, type));
        }
        return list;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 200) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
