package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Starts the program on a profile and works its window as a user does: menus, buttons, dialogs. */
class WindowUser {
    /** Holds the folders the tests of this run make; removed when the run ends. */
    private static final Path TEMP = temp();

    private static Path temp() {
        try {
            Path dir = Files.createTempDirectory("windowtest");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<Path> paths = Files.walk(dir)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (IOException e) {
                    // left for the system to clean
                }
            }));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new empty folder. */
    static File folder() throws IOException {
        return Files.createTempDirectory(TEMP, "t").toFile();
    }

    /**
     * Starts the program (MainController.main) on a new home folder whose profile holds the
     * account demo on 127.0.0.1:port and the given lines; the main window once it shows. A window
     * an earlier test of the class opened is closed first.
     */
    static MainFrame start(int port, String... lines) throws Exception {
        return start(folder(), port, lines);
    }

    static MainFrame start(File home, int port, String... lines) throws Exception {
        MainFrame old = BrandResources.getInstance();
        if (old != null) {
            old.sessionWatcher.shutdown();
            SwingUtilities.invokeAndWait(old::dispose);
            BrandResources.instance = null;
        }
        Files.writeString(new File(home, AppContext.SETTINGS_FILE).toPath(), "loginName=demo\npassword=demo\n"
            + "serverHost=127.0.0.1\nserverPort=" + port + "\n" + String.join("\n", lines) + "\n");
        MainController.main(new String[] {home.getPath()});
        waitFor(() -> BrandResources.getInstance() != null && BrandResources.getInstance().isShowing());
        SwingUtilities.invokeAndWait(() -> { }); // showMainWindow has ended (recent list, missing sets)
        return BrandResources.getInstance();
    }

    /** Clicks the button or menu item as the user does; returns once it is handled or a dialog waits. */
    static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Opens the menu: its listeners fill it, as when the user opens it; its items. */
    static List<AbstractButton> open(JMenu menu) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (MenuListener l : menu.getMenuListeners()) l.menuSelected(new MenuEvent(menu));
        });
        return find(menu.getPopupMenu(), AbstractButton.class);
    }

    /** The texts of the buttons or items. */
    static List<String> texts(List<? extends AbstractButton> items) {
        List<String> list = new ArrayList<String>();
        for (AbstractButton item : items) list.add(item.getText());
        return list;
    }

    /** Clicks the item with this text. */
    static void choose(List<? extends AbstractButton> items, String text) throws Exception {
        for (AbstractButton item : items) if (text.equals(item.getText())) click(item);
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

    /** Clicks the button of the window with this text. */
    static void press(Container window, String text) throws Exception {
        click(button(window, text));
    }

    /** The button of the window with this text. */
    static AbstractButton button(Container window, String text) {
        for (AbstractButton b : find(window, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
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
