package gui;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Window that shows the program's HTML help pages from the class path, and follows their links.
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
    pane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          showPage(e.getURL());
        }
      }
    });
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
    URL url = owner.getResource("/" + CommonResources.getDocPath() + page);
    if (url == null) {
      pane.setText("<html><body><p>No help page: " + page + "</p></body></html>");
      setVisible(true);
      return;
    }
    showPage(url);
  }

  private void showPage(URL url) {
    try {
      pane.setPage(url);
    } catch (IOException e) {
      pane.setText("<html><body><p>" + e.getMessage() + "</p></body></html>");
    }
    setVisible(true);
  }
}
