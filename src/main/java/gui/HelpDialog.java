package gui;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Window that shows the program's HTML help pages from the class path.
 */
@SuppressWarnings( "serial" )
public class HelpDialog extends JDialog {

  private final Class owner;
  private final JEditorPane pane = new JEditorPane();

  public HelpDialog(JFrame parent, Class owner, CommonResources cRes) {
    super(parent, CommonResources.getProgName() + " Help", false);
    this.owner = owner;
    pane.setEditable(false);
    pane.setContentType("text/html");
    getContentPane().add(new JScrollPane(pane));
    setSize(new Dimension(600, 500));
  }

  /**
   * Shows a page of the doc path; a null page is ignored.
   *
   * @param page the page name, e.g. "modsim.html".
   */
  public void setHelp(String page) {
    if (page == null) {
      return;
    }
    try {
      pane.setPage(owner.getResource("/" + CommonResources.getDocPath() + page));
    } catch (IOException e) {
      pane.setText("<html><body><p>" + e.getMessage() + "</p></body></html>");
    }
    setVisible(true);
  }
}
