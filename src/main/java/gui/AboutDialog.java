package gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.registration.Registration;

/**
 * About box showing the program version, registration details
 * and the runtime environment.
 */

public class AboutDialog extends JDialog {

/**
 * The constructor reads indices 0 to 4, so fewer than five entries throw; a sixth entry is shown
 * when present.
 */
String[]              regDetails;
CommonResources       cRes;


AboutDialog(JFrame frame,CommonResources cres) {
  super(frame);
  cRes = cres;
  Container contentPane = this.getContentPane();
  contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));


  this.setTitle(cRes.getGuiRes().getString("helpabout_mi")+
                " "+cRes.getProgName());

  // Loaded through the system class loader. A missing resource or unreadable content leaves the
  // producer null, because the exception is swallowed.
  URL url = ClassLoader.getSystemClassLoader()
            .getResource("image/norrotec.png");

  ImageProducer ip = null;
  try {
    ip = (ImageProducer) url.getContent();
  } catch (Exception e) {
  }
  Image image = Toolkit.getDefaultToolkit().createImage(ip);

  MyImage componentImage = new MyImage(image);
  JPanel imagePanel = new JPanel();
  imagePanel.setSize(300, 100);
  imagePanel.setLayout(new BoxLayout(imagePanel,BoxLayout.Y_AXIS));
  imagePanel.setBackground(Color.WHITE);
  imagePanel.add(componentImage);
  JPanel versionPanel = new JPanel();
  versionPanel.setBackground(Color.WHITE);
  JLabel progVersionLabel = new JLabel(
          cRes.getProgName()+" "+cres.getVersionNo());

  progVersionLabel.setFont(progVersionLabel.getFont().
                           deriveFont(Font.BOLD,(float)20.0));
  versionPanel.add(progVersionLabel);
  contentPane.add(imagePanel);
  contentPane.add(versionPanel);

  JTextArea textArea = new JTextArea(20,45);
  textArea.setEditable(false);

  // The version string is parsed as a float and truncated, so "3.2" passes 3; a non-numeric
  // version or program code throws NumberFormatException.
  regDetails = Registration.description(
               Integer.parseInt(CommonResources.getProgCode()),
               (int)Float.parseFloat(cres.getVersionNo())
              );

  // 45 spaces; prefixes of it indent the lines
  String spaces  = "                                             ";
  // Indents of 33 spaces mark headings, 35 the registration details, 37 the environment details
  // and 45 the rights line.
  textArea.append("\n"+spaces.substring(0,33));
  textArea.append("Copyright (C) Example Software Limited "+CommonResources.getCopyrightYr());
  textArea.append("\n"+spaces.substring(0,45));
  textArea.append("All Rights Reserved");
  textArea.append("\n"+"\n"+spaces.substring(0,33));
  textArea.append(regDetails[0]);
  textArea.append("\n"+spaces.substring(0,35));
  textArea.append(regDetails[1]);
  textArea.append("\n"+spaces.substring(0,35));
  textArea.append(regDetails[2]);
  textArea.append("\n"+spaces.substring(0,35));
  textArea.append(regDetails[3]);
  textArea.append("\n"+spaces.substring(0,35));
  textArea.append(regDetails[4]);
  if(regDetails.length == 6){
     textArea.append("\n"+spaces.substring(0,33));
     textArea.append(regDetails[5]);}

  textArea.append("\n"+"\n"+spaces.substring(0,33));
  textArea.append("Environment:");
  textArea.append("\n"+spaces.substring(0,37));
  // If System.getProperty throws SecurityException, the catch skips all remaining text, contact
  // lines included, but the close button is still built.
  try {
    textArea.append(System.getProperty("os.name")); textArea.append(" ");
    textArea.append(System.getProperty("os.version")); textArea.append(" ");
    textArea.append(System.getProperty("os.arch"));
    textArea.append("\n"+spaces.substring(0,37));
    textArea.append(System.getProperty("java.vm.vendor")); textArea.append(" ");
    textArea.append(System.getProperty("java.vm.version"));
    textArea.append("\n"+spaces.substring(0,37));
    textArea.append(System.getProperty("java.home"));

    textArea.append("\n"+spaces.substring(0,37));
    // The line stays blank when the serial library is unavailable.
    if (SerialConnection.isAvailable())
    textArea.append("Serial comms library is loaded");

    textArea.append("\n"+"\n"+spaces.substring(0,33));
    textArea.append("Web site: http://vendor.example");
    textArea.append("\n"+spaces.substring(0,33));
    textArea.append("Email: support@vendor.example");
    textArea.append("\n");

  } catch (SecurityException s) {}

            JButton closeb = GuiFactory.createButton(
               "Close",
                null,
                GuiFactory.UNDEF,
                null);

    // Together with setDefaultButton, lets the keyboard fire the close button: Enter through the
    // default button and Escape through this key binding.
    GuiFactory.addActionByKey(
    this.getRootPane(),
    this,
    KeyEvent.VK_ESCAPE,
    closeb,
    "CLOSE_ACTION_KEY",
    null);

    this.getRootPane().setDefaultButton(closeb);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(closeb);




  // Not focusable, so focus does not land in the text.
  textArea.setFocusable(false);
  contentPane.add(textArea);
  contentPane.add(buttonPanel);
  // pack sizes the dialog to the 20-row by 45-column text area plus the image, version and button
  // panels.
  pack();
}   //-----------------AboutDialog(con)


/**
 * Fetches the registration lines again with the constructor's arguments; the text area already
 * built is not updated.
 */
public void setRegDetails(){
  regDetails = Registration.description(
               Integer.parseInt(CommonResources.getProgCode()),
               (int)Float.parseFloat(cRes.getVersionNo())
              );
}

}
