/*
 * Builds a right-aligned row of Apply, Close and Help buttons for a JFrame or JDialog. Each static
 * factory picks the constructor by window type and then calls the create methods in a fixed order,
 * which fixes the left-to-right button order. The window passes a ButtonPanelInterface, which
 * supplies the help resource name and the resetFields callback used on close. The Apply button
 * gets no action of its own; callers attach its label and listener afterwards through
 * setApplyButtonName and setApplyListener.
 */
package gui;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Panel of Apply, Close and Help buttons for a frame or dialog.
 */
class ButtonPanel extends JPanel {

  public static final int APPLY_DIALOG = 0;
  public static final int APPLY_PANEL = 1;
  public static final int CLOSE_PANEL = 2;

  /**
   * Selectors for setDefaultButton and setEnabled.
   */
  public static final int APPLY = 1;
  public static final int CLOSE = 2;
  public static final int HELP = 3;

  private static final String APPLYNAME = "Apply";
  private static final String CLOSENAME = "Close";
  private static final String HELPNAME = "Help";

  private JButton applyButton;
  private JButton closeButton;
  private JButton helpButton;
  /**
   * Keys under which the root pane's input map and action map are linked.
   */
  final String HELPLABEL = "HELP_ACTION_KEY";
  final String CLOSELABEL = "CLOSE_ACTION_KEY";
  private HelpAction helpAction;
  private CloseAction closeAction;
  private Window dialog;
  private ButtonPanelInterface specificDialog;
  private CommonResources cRes;
  private JRootPane rootPane;

  private ButtonPanel() {
  }

  /**
   * Private Constructor. Dialog is actually ButtonPanel parent
   */
  private ButtonPanel(JFrame dialog, ButtonPanelInterface specificDialog) {
    // The root pane kept here is where createApply and setDefaultButton register the Enter-key
    // default button.
    this.dialog = dialog;
    this.rootPane = dialog.getRootPane();
    this.specificDialog = specificDialog;
    setLayout(new FlowLayout(FlowLayout.RIGHT));
    setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
  }

  /**
   * Private constructor for a dialog parent
   */
  private ButtonPanel(JDialog dialog, ButtonPanelInterface specificDialog) {
    this.dialog = dialog;
    this.rootPane = dialog.getRootPane();
    this.specificDialog = specificDialog;
    setLayout(new FlowLayout(FlowLayout.RIGHT));
    setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
  }

  private void createHelp() {
    this.helpButton = new JButton();
    // A mouse click on the button does not take keyboard focus away from the field being edited.
    this.helpButton.setRequestFocusEnabled(false);
    this.helpAction = new HelpAction();
    this.helpButton.setAction(this.helpAction);

    // Add the buttons to panel
    add(this.helpButton);
  }

  private void createApply() {
    this.applyButton = new JButton();
    // Apply starts disabled until the caller calls setEnabled(APPLY, true).
    this.applyButton.setEnabled(false);
    this.applyButton.setRequestFocusEnabled(false);
    add(this.applyButton);
    // Pressing Enter in the window activates Apply whenever it is enabled.
    this.rootPane.setDefaultButton(applyButton);
  }

  private void createClose() {
    this.closeButton = new JButton();
    this.closeAction = new CloseAction();
    this.closeButton.setAction(this.closeAction);
    // Escape closes the window
    addKeyActionForC((RootPaneContainer) this.dialog, KeyEvent.VK_ESCAPE, this.closeAction,
        CLOSELABEL, -1);
    // Add the buttons to panel
    add(this.closeButton);
  }

  /**
   * Factory method creates appropriate panel depending on frame type
   * Help, apply
   */
  public static ButtonPanel createApplyPanel(Window dialog, ButtonPanelInterface specificDialog,
      boolean isHelp) {
    // If the window is neither a JFrame nor a JDialog, bp stays null and the next call throws
    // NullPointerException.
    ButtonPanel bp = null;
    if (dialog instanceof JFrame) {
      bp = new ButtonPanel((JFrame) dialog, specificDialog);
    } else if (dialog instanceof JDialog) {
      bp = new ButtonPanel((JDialog) dialog, specificDialog);
    }
    bp.createApply();
    if (isHelp) {
      bp.createHelp();
    }
    return bp;
  }

  /**
   * Help, close
   */
  static ButtonPanel createClosePanel(Window dialog, ButtonPanelInterface specificDialog,
      boolean isHelp) {
    ButtonPanel bp = null;
    if (dialog instanceof JFrame) {
      bp = new ButtonPanel((JFrame) dialog, specificDialog);
    } else if (dialog instanceof JDialog) {
      bp = new ButtonPanel((JDialog) dialog, specificDialog);
    }
    bp.createClose();
    if (isHelp) {
      bp.createHelp();
    }
    return bp;
  }

  /**
   * Setting option dialog Apply Help Close
   */
  static ButtonPanel createApplyPanelDialog(Window dialog, ButtonPanelInterface specificDialog,
      boolean isHelp) {
    ButtonPanel bp = null;
    if (dialog instanceof JFrame) {
      bp = new ButtonPanel((JFrame) dialog, specificDialog);
    } else if (dialog instanceof JDialog) {
      bp = new ButtonPanel((JDialog) dialog, specificDialog);
    }
    // FlowLayout places the buttons in call order, so this gives Apply, Close, Help from left to
    // right.
    bp.createApply();
    bp.createClose();
    if (isHelp) {
      bp.createHelp();
    }
    return bp;
  }

  void setApplyListener(ActionListener listener) {
    this.applyButton.addActionListener(listener);
  }

  void setApplyButtonName(String label) {
    this.applyButton.setText(label);
  }

  /**
   * The chosen button must exist for this panel kind. Choosing CLOSE on an apply-only panel passes
   * null, which leaves the window with no default button.
   */
  void setDefaultButton(int defaultButton) {
    switch (defaultButton) {
    case APPLY:
      this.rootPane.setDefaultButton(this.applyButton);
      break;
    case CLOSE:
      this.rootPane.setDefaultButton(this.closeButton);
      break;
    case HELP:
      this.rootPane.setDefaultButton(this.helpButton);
      break;
    default:
      throw new IllegalArgumentException("Cannot make this the default button");
    }
  }

  /**
   * Only the Apply button can be toggled; any other selector throws.
   */
  void setEnabled(int button, boolean b) {
    switch (button) {
    case APPLY:
      this.applyButton.setEnabled(b);
      break;
    default:
      throw new IllegalArgumentException("No button");
    }
  }

  /**
   * Add an action to a container for the specified condition.
   * JcompCondition -1(DEFAULT) = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
   */
  private void addKeyActionForC(RootPaneContainer pc, int keyEvent, Action action, String command,
      int jcompCondition) {
    // -1 is the caller's shorthand for JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
    if (jcompCondition == -1) {
      jcompCondition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    }
    InputMap im = pc.getRootPane().getInputMap(jcompCondition);
    ActionMap am = pc.getRootPane().getActionMap();
    // The key is bound with no modifiers and fires on key press, not release.
    im.put(KeyStroke.getKeyStroke(keyEvent, 0, false), command);
    am.put(command, action);
  }


  /*
   * Actions
   */

  private class HelpAction extends AbstractAction {

    /**
     * Gives the Help button an Alt+H mnemonic.
     */
    private final Integer mnemonic = Integer.valueOf(KeyEvent.VK_H);

    HelpAction() {
      super(HELPNAME);
      this.putValue(Action.MNEMONIC_KEY, this.mnemonic);
    }

    /**
     * Lets the label and mnemonic be chosen freely; createHelp uses the no-argument form.
     */
    HelpAction(String helpName, Integer mnemonicKey) {
      super(helpName);
      this.putValue(Action.MNEMONIC_KEY, mnemonicKey);
    }

    /**
     * Involves HelpResource
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      // Passes the owning window's help resource name to the shared HelpDialog held by
      // CommonResources.
      cRes.getHelp().setHelp(specificDialog.getHelpResource());
    }
  }

  private class CloseAction extends AbstractAction {

    private final Integer mnemonic = Integer.valueOf(KeyEvent.VK_C);

    CloseAction() {
      super(CLOSENAME);
      this.putValue(Action.MNEMONIC_KEY, this.mnemonic);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      // Hides rather than disposes, so the same window can be shown again. resetFields then lets
      // the window restore its fields.
      dialog.setVisible(false);
      specificDialog.resetFields();
    }
  }

}
