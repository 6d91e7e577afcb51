package gui;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import uk.co.norrotec.modbus.Logger;

/**
 * Class to display Modbus trace messages.
 */
public class WindowLogger implements Logger, java.awt.event.ActionListener {

	LoggerDialog dialog;
	private JScrollPane scrollPane;
	private JScrollBar scrollBar;
	private JTextArea textArea;

	private long addedLineTime;	// time when string was last added to the text area
	private FrontEnd frontEnd;	// the parent Window
	private String lineSeparator;	// operating system specific line separator

	private CommonResources cRes;

	private int numlines;
	String helpResource = "tracing.html";

	private class LoggerDialog extends javax.swing.JDialog {
		LoggerDialog () {
			// The dialog is non-modal (last argument false), so the trace stays open while the
			// main window is used.
			super (frontEnd, CommonResources.getProgName() + CommonResources.getGuiRes().getString("tracetitle"), false);

			// Construct the Clear button
			javax.swing.JButton clearButton = new javax.swing.JButton("Clear");
			clearButton.setToolTipText("Clear Trace");

			// Construct the close button
			javax.swing.JButton closeButton = new javax.swing.JButton("Close");

			// Construct the Help button
			javax.swing.JButton helpButton = new javax.swing.JButton("Help");

			// Lay out the buttons from left to right
			javax.swing.JPanel buttonsPanel = new javax.swing.JPanel();
			buttonsPanel.add (clearButton);
			buttonsPanel.add (closeButton);
			buttonsPanel.add (helpButton);

			clearButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed (java.awt.event.ActionEvent event) {
					textArea.setText("");
					// The counter is reset along with the text so the 1000-line cap counts from
					// the cleared state.
					numlines = 0;
				}
			});

			closeButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed (java.awt.event.ActionEvent event) {
					setVisible (false);
				}
			});

            helpButton.addActionListener(new java.awt.event.ActionListener() {
                            @Override
                            public void actionPerformed(java.awt.event.ActionEvent event) {
                                CommonResources.getHelp().setHelp(helpResource);
                            }
                        });

			// Create the Trace Log text area
		       	textArea = new javax.swing.JTextArea(17, 43);
			textArea.setEditable(false);
			scrollPane = new javax.swing.JScrollPane(textArea);

			// Get a handle to the scroll bar
			scrollBar = scrollPane.getVerticalScrollBar();

			// Build comprising dialog window
			javax.swing.JPanel mainPanel = new javax.swing.JPanel();

			mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));
			mainPanel.add(scrollPane);
			mainPanel.add(buttonsPanel);
			
			super.getContentPane().add(mainPanel);
			setLocationRelativeTo(WindowLogger.this.frontEnd);
			pack();
		}
	}
	public WindowLogger (FrontEnd frontEnd, CommonResources cRes) {
		this.frontEnd = frontEnd;
		this.cRes = cRes;
		lineSeparator = System.getProperty("line.separator");
		addedLineTime = 0;
		dialog = new LoggerDialog ();

		// Create the timer to check auto scroll every 100 ms
		new javax.swing.Timer(100, this).start();
	}
	@Override
	public void actionPerformed (java.awt.event.ActionEvent event) {
		// Auto-scroll runs only for 500 ms after the last added line and never while the user
		// drags the bar. With the 100 ms timer, a line added at t=1000 scrolls on the ticks up to
		// t=1499 and then stops, leaving the view where the user puts it.
		if  (System.currentTimeMillis() < addedLineTime + 500 &&
				!scrollBar.getValueIsAdjusting()) {
			// Added a line since timer was invoked and scrollbar not being dragged
			// Move scrollbar to maximum value
			scrollBar.setValue(scrollBar.getMaximum());
		}
	}
	@Override
	public void writeLine (String level, String line) {
		try{
			// ensure that not too much stuff in textArea: drop the oldest line.
			if (numlines == 1000){
				// The end offset of line 0 includes its separator, so the second line becomes the
				// new first line.
				textArea.getDocument().remove(0, textArea.getLineEndOffset(0));
			} else
				numlines++;
		} catch (javax.swing.text.BadLocationException ble ){}
				textArea.append(line + lineSeparator);
				addedLineTime = System.currentTimeMillis();
	}
	public String getText () {
		return (textArea.getText());
	}

	public void show () {
		dialog.setVisible(true);
	}

	public void hide () {
		dialog.setVisible(false);
	}
}
