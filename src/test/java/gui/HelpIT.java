/*
 * Opens each help page from the ModSim menus, the F1 action and a panel's Help button, and checks
 * which page the shared help window's editor pane shows. It then checks the About dialog's text
 * and label, and that answering the Register prompt leaves the copy unregistered.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.onEdt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Help menu in ModSim: manual (and F1), FAQ, examples, a panel's Help button, About, and
 * Register, which leaves the copy unregistered.
 */
public class HelpIT {

    static FrontEnd frame;
    static JEditorPane pane;

    @BeforeClass
    public static void start() throws Exception {
        frame = Sim.start();
        // The help window's editor pane is found once and reused, since every page is shown in it.
        pane = Sim.find(CommonResources.getHelp(), JEditorPane.class, p -> true);
    }

    static void showsPage(String page) throws Exception {
        // The wait ends only when the window is showing and its page address ends with "docs/"
        // plus the page name.
        waitFor(page, () -> CommonResources.getHelp().isShowing() && pane.getPage() != null
                && pane.getPage().toString().endsWith("docs/" + page));
    }

    @Test
    public void opensTheHelpPages() throws Exception {
        Sim.menu(frame, "helpman_mi");
        showsPage("modsim.html");
        assertTrue(onEdt(() -> pane.getText()).contains("$this"));
        Sim.menu(frame, "helpfaq_mi");
        showsPage("troubleshoot.html");
        // F1 is simulated by firing the root pane's HELP_ACTION_KEY action directly.
        edt(() -> frame.getRootPane().getActionMap().get("HELP_ACTION_KEY")
                .actionPerformed(new ActionEvent(frame, 0, "F1")));
        showsPage("modsim.html");
        Sim.menu(frame, "helpsim_mi");
        showsPage("examples.html");
        click(leaf(frame, AddSlavePanel.class), "Help");
        showsPage("addslave.html");
    }

    @Test
    public void aboutAndRegisterShowTheCopyUnregistered() throws Exception {
        Sim.menu(frame, "helpabout_mi");
        AboutDialog about = ((AMenuBar) frame.getJMenuBar()).aboutDialog;
        waitFor("about", () -> about.isShowing());
        String text = onEdt(() -> Sim.find(about, JTextArea.class, t -> true).getText());
        assertTrue(text, text.contains("Unregistered"));
        assertTrue(onEdt(() -> Sim.all(about, JLabel.class).stream()
                .anyMatch(l -> "ModSim 1.0".equals(l.getText()))));

        // The dialog raised by the click is answered with null, after which registration stays off
        // and the menu item stays enabled.
        Sim.answer(() -> Sim.menuItem(frame, "helpreg_mi").doClick(), null);
        assertFalse(FrontEnd.getRegistration());
        assertTrue(onEdt(() -> Sim.menuItem(frame, "helpreg_mi").isEnabled()));
    }
}
