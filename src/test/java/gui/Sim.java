package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import modsim.ModSim;

/**
 * Test helper: starts the program through its own start and drives it on the event thread.
 */
public class Sim {

    public interface Action {
        void run() throws Exception;
    }

    /** Starts ModSim, or ModMultiSim with that argument, and returns its main window. */
    public static FrontEnd start(String... args) throws Exception {
        ModSim.main(args);
        return CommonResources.getMainDialog();
    }

    public static void edt(final Action a) throws Exception {
        onEdt(() -> {
            a.run();
            return null;
        });
    }

    public static <T> T onEdt(final Callable<T> c) throws Exception {
        final Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Waits up to 10 seconds for a condition checked on the event thread. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(() -> condition.getAsBoolean())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** All components of a type under a container, menus included. */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            collect(child, type, found);
        }
    }

    public static <T> T find(Component root, Class<T> type, Predicate<T> p) {
        for (T t : all(root, type)) {
            if (p.test(t)) {
                return t;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    /** Clicks the button or menu item with this text, under the given component. */
    public static void click(Component root, String text) throws Exception {
        edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Clicks a menu item of the main window by its bundle key. */
    public static void menu(FrontEnd frame, String key) throws Exception {
        edt(() -> menuItem(frame, key).doClick());
    }

    public static JMenuItem menuItem(FrontEnd frame, String key) {
        String text = CommonResources.getGuiRes().getString(key);
        return find(frame.getJMenuBar(), JMenuItem.class, m -> text.equals(m.getText()));
    }

    /** The Preferences window, opened from its menu item. */
    public static Window preferences(FrontEnd frame) throws Exception {
        EditPref pref = onEdt(() -> CommonResources.getMainDialog().cRes.getEditPref());
        if (!onEdt(() -> pref.isVisible())) {
            menu(frame, "setsedit_mi");
        }
        return pref.getDialog();
    }

    /** Selects the Preferences leaf of this class in its tree, as a user clicks it. */
    public static <T> T leaf(FrontEnd frame, Class<T> type) throws Exception {
        return leaf(frame, type, t -> true);
    }

    /** Selects the first Preferences leaf of this class that passes the test. */
    public static <T> T leaf(FrontEnd frame, Class<T> type, Predicate<T> p) throws Exception {
        Window pref = preferences(frame);
        return onEdt(() -> {
            for (JTree tree : all(pref, JTree.class)) {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                for (java.util.Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                    Object o = node.getUserObject();
                    if (type.isInstance(o) && p.test(type.cast(o))) {
                        tree.setSelectionPath(new TreePath(node.getPath()));
                        return type.cast(node.getUserObject());
                    }
                }
            }
            throw new AssertionError("no leaf " + type.getSimpleName());
        });
    }

    /** The first showing window that holds a component of this type. */
    public static <T> T dialogWith(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            T t = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !all(w, type).isEmpty()) {
                        return all(w, type).get(0);
                    }
                }
                return null;
            });
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /** Clicks a menu item that opens a file chooser, and chooses the file. */
    public static void chooseFile(FrontEnd frame, String key, java.io.File file) throws Exception {
        SwingUtilities.invokeLater(() -> menuItem(frame, key).doClick());
        javax.swing.JFileChooser chooser = dialogWith(javax.swing.JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> { });
    }

    /** Answers the option pane that an action shows, with the value given. */
    public static void answer(Runnable action, Object value) throws Exception {
        SwingUtilities.invokeLater(action);
        javax.swing.JOptionPane pane = dialogWith(javax.swing.JOptionPane.class);
        edt(() -> {
            if (pane.getWantsInput()) {
                pane.setInputValue(value);
            }
            pane.setValue(javax.swing.JOptionPane.OK_OPTION);
        });
        edt(() -> { });
    }
}
