/*
 * Lowered-bevel panel with one label that shows error, warning and information messages next to
 * the matching look-and-feel icon. Called off the event dispatch thread, the public setters queue
 * their work with invokeLater. doMessage then flattens newlines, and splitMessage wraps the text
 * with <br> at widths measured in the label font and caps the line count. Finally toHtml wraps the
 * result in html tags so that the label renders the breaks.
 */
package gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class StatusBar extends JPanel{

  static final String HTML_BR = "<br>";
  static final String HTML_START = "<html>";
  static final String HTML_END = "</html>";

  static final Icon erricon =
      UIManager.getDefaults().getIcon("OptionPane.errorIcon");
  static final Icon warnicon =
      UIManager.getDefaults().getIcon("OptionPane.warningIcon");
  static final Icon infoicon =
      UIManager.getDefaults().getIcon("OptionPane.informationIcon");
  JLabel status = new JLabel();
  /**
   * Its width also sets the line cap in splitMessage: narrower than 800 allows three lines,
   * exactly 800 allows two, and wider sets no cap.
   */
  Dimension displaySize = new Dimension(470, 60);
  private CommonResources cRes;

  StatusBar() {
    super();
    add(status);
    ((FlowLayout)getLayout()).setAlignment(FlowLayout.LEFT);
    setPreferredSize(displaySize);
    setBorder(BorderFactory.createLoweredBevelBorder());
  }

  StatusBar(CommonResources cRes) {
    this();
    this.cRes = cRes;
  }

  /**
   * Replaces the default 470x60 preferred size with d, and starts with mess shown as plain text.
   */
  StatusBar(String mess, Dimension d, CommonResources cRes) {
    this();
    status.setText(mess);
    this.displaySize = d;
    this.cRes = cRes;
    setPreferredSize(displaySize);
  }

  public String toString() {
    return "StatusBar";
  }

  /**
   * Clears at once on the dispatch thread, or queues the clear when called from any other thread.
   */
  public void clear() {
    if (!EventQueue.isDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doClear();
        }
      });
    } else {
      doClear();
    }
  }

  private void doClear() {
    status.setIcon(null);
    status.setText("");
    status.repaint();
  }

  /**
   * Shows "Done" with the info icon, running on the calling thread.
   */
  void clearMessage() {
    StringBuffer sbuf = toHtml("Done");

    status.setIcon(infoicon);
    status.setText(sbuf.toString());
    status.repaint();
  }

  public void setEMessage(final String mess) {
    if (!EventQueue.isDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doMessage(erricon, mess);
        }
      });
    } else {
      doMessage(erricon, mess);
    }
  }

  private void doMessage(Icon icon, String mess) {
    status.setIcon(icon);
    // Newlines become spaces first, so that splitMessage decides every line break itself.
    StringBuffer sbuf = removeNewLines(mess);
    String s = sbuf.toString();
    // The icon must not be null, because its width is read here.
    String newS = splitMessage(s, icon.getIconWidth());
    sbuf = toHtml(newS);
    status.setText(sbuf.toString());
    status.repaint();
  }

  void setWMessage(final String mess) {
    if (!EventQueue.isDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doMessage(warnicon, mess);
        }
      });
    } else {
      doMessage(warnicon, mess);
    }
  }

  public void setIMessage(final String mess) {
    if (!EventQueue.isDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doMessage(infoicon, mess);
        }
      });
    } else {
      doMessage(infoicon, mess);
    }
  }

  StringBuffer toHtml(String mess) {
    StringBuffer sb = new StringBuffer();
    StringBuffer ret = new StringBuffer();

    // For example, "a\nb" becomes "<html>a<br>b</html>".
    for (int i = 0; i < mess.length(); i++) {
      if (mess.charAt(i) == '\n') {
        sb.append(HTML_BR);
      } else {
        sb.append(mess.charAt(i));
      }
    }
    ret.append(HTML_START);
    ret.append(sb);
    ret.append(HTML_END);

    return ret;
  }

  StringBuffer removeNewLines(String mess) {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < mess.length(); i++) {
      if (mess.charAt(i) == '\n') {
        sb.append(' ');
      } else {
        sb.append(mess.charAt(i));
      }
    }
    return sb;
  }

  /**
   * Builds the wrapped text one line at a time. Each line is the prefix returned by
   * getNextLineLength, pulled back to a space within its last 31 characters when one exists, and
   * is followed by " <br>".
   */
  public String splitMessage(String mess, int iconsize) {
    String newMess = "";
    int subLength = -1;
    int displaySize;

    //usable line width: leave room for the icon and a margin
    if (getName().equals("maindialog")) {
      int temp = (int)cRes.getMainDialog().getSize().getWidth();

      displaySize = temp - iconsize - 40;
    } else {
      int temp = (int)getSize().getWidth();

      displaySize = temp - iconsize - 40;
    }
    FontMetrics fm = status.getFontMetrics(status.getFont());
    fm.charsWidth(mess.toCharArray(), 0, mess.length());
    subLength = this.getNextLineLength(fm, displaySize, mess);

    int count = 1;
    int maxLine = 2;

    // getNextLineLength returns at most the remaining length, so this condition holds while text
    // remains.
    while (mess.length() >= (subLength)) {
      String substring = mess;
      String prevMess = newMess;

      // Taken before the space search, so a remainder that fits whole empties mess and ends the
      // loop at the check below.
      newMess = newMess + substring.substring(0, subLength);

      mess = substring.substring(subLength);
      if (mess.length() <= 0) {
        break;
      }
      int temp;

      //prefer to break the line at a nearby space
      temp = tryForASpace(substring.substring(0, subLength));
      if (temp != -1) {
        subLength = temp;
      }
      // Rebuilds the line from prevMess with the shortened length; the space moves to the start of
      // the next piece.
      newMess = prevMess + substring.substring(0, subLength);
      mess = substring.substring(subLength);
      subLength = getNextLineLength(fm, displaySize, mess);

      // Uses the field, not the local width, to pick the cap: the third line is truncated below
      // 800, the second at exactly 800.
      if (((count == (maxLine + 1)) && (this.displaySize.getWidth() < 800)) ||
          ((count == maxLine) && (this.displaySize.getWidth() == 800))) {
        newMess = newMess + " . . .";
        break;
      }
      newMess = newMess + " ";
      newMess = newMess + "<br>";
      count++;
    }

    return newMess;
  }

  /**
   * Scans backwards from the last character over at most 31 positions, returning the index of the
   * first space found or -1; for example, an 80-character chunk with a space at 60 returns 60.
   */
  private int tryForASpace(String substring) {
    int start = substring.length() - 1;

    for (int i = start; i >= 0; i--) {
      if (i < (start - 30)) {
        break;
      }
      if (substring.charAt(i) == ' ') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Grows a prefix one character at a time until its measured width reaches displaySize, and
   * returns the shortest such length, or the full length if the whole string fits.
   */
  int getNextLineLength(FontMetrics fm, int displaySize, String newMess) {
    int newSubLength = 0;
    int wid;
    wid = 0;
    String temp;

    for (int i = 0; (wid < displaySize); i++) {
      if (i > newMess.length()) {
        break;
      }

      temp = newMess.substring(0, i);

      wid = fm.charsWidth(temp.toCharArray(), 0, temp.length());
      newSubLength = i;
    }

    return newSubLength;
  }
}
