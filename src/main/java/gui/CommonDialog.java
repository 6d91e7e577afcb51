/*
 * Builds untitled-parent JDialog and JFrame windows whose title is the program name followed by
 * the given title. Each window's own close button only hides it and calls the owner's resetFields,
 * matching ButtonPanel's Close action. An optional component is asked for focus before the window
 * is returned.
 */
package gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Create standard JDialog and JFrame
 */
public class CommonDialog {

  @SuppressWarnings("unused")
  static JDialog createStandardJDialog(final ButtonPanelInterface specificDialog, JFrame parentD, String title,
      JComponent bigval, final CommonResources cRes) {
    final JDialog bigvalD = new JDialog();
    bigvalD.setTitle(CommonResources.getProgName() + title);
    // MUST BE DO_NOTHING_ON_CLOSE!
    bigvalD.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    bigvalD.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent evt) {
        bigvalD.setVisible(false);
        // Unlike the JFrame version, this calls resetFields without a null check, so
        // specificDialog must be non-null.
        specificDialog.resetFields();
      }
    });
    if(bigval != null) {
      bigval.requestFocusInWindow();
    }
    return bigvalD;
  }

  static JFrame createStandardJFrame(final ButtonPanelInterface specificDialog, JFrame parentD, String title,
      JComponent comp, final CommonResources cRes) {
    final JFrame jframe = new JFrame();
    jframe.setTitle(CommonResources.getProgName() + title);
    // MUST BE DO_NOTHING_ON_CLOSE!
    jframe.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    jframe.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent evt) {
        jframe.setVisible(false);
        // A null specificDialog is allowed here; the frame is then just hidden.
        if (specificDialog != null) {
          specificDialog.resetFields();
        }
      }
    });
    if(comp != null) {
      comp.requestFocusInWindow();
    }
    return jframe;
  }
}
