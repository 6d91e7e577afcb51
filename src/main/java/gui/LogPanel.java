package gui;

import data.Settings;

import error.ValidException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import uk.co.norrotec.modbus.Tracer;

/**
 * Settings panel for logging. Apply copies GUI values into the common settings and the tracer, and
 * a listener on the settings copies model changes back into the GUI.
 */
public class LogPanel extends EditSlavesD.LeafSubPanel {
	
	FrontEnd frontEnd;
	String helpResource = "editlog.html";
	ActionListener addAL;
	ResourceBundle exRes, guiRes;
	Settings csets;
	
	// tracer available to make changes to if necessary
	final Tracer tracer;

	JLabel logtoWinL;
	JCheckBox logtoWin;
	JLabel logtoFileL;
	JCheckBox logtoFile;
	JLabel logpathL;
	JTextField logpath;
	JLabel logfileL;
	JTextField logfile;
	JButton browseButton;
	// a file chooser to display option to the user
	final JFileChooser chooser;

	String[] opts;
	JTextField logsizeTF;
	JLabel logsizeL;
	JLabel logentriesL;
	JCheckBox lograwCB;
	JLabel lograwL;
	JLabel logiL;
	JRadioButton logiNone, logiShort, logiMed, logiLong;
	ButtonGroup bgroup;
	JPanel logI;
	JLabel spacePad0, spacePad1, spacePad2, spacePad3,spacePad4, spacePad5;

	LogPanel(JFrame inFrame, String inTitle, String inDialog, Window inParent,
			CommonResources inRes) {
		super(inTitle, inDialog, inParent, inRes);

		frontEnd = (FrontEnd) inFrame;
		
		exRes = CommonResources.getExRes();
		guiRes = CommonResources.getGuiRes();
		
		csets = CommonResources.getCommonSettingsData();
		
		// pickup the common tracer object
		tracer = CommonResources.getTracer();

		// define the action object
		addAL = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doApplyAction(ae);
			}
		};

		// make button panel visible to us also
		buttonPanel.setApplyListener(addAL);

		/* layout */
		JPanel enterP = GuiFactory.createPanel(10);
		// GridBagLayout.setConstraints stores a copy of the constraints, so one GridBagConstraints
		// object can be reused for every component.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		enterP.setLayout(gridbag);

		// padding for horizontal spacing
		createPadding();
		// log size field
		opts = createLogSizeLimit();
		// set up the components of this panel
		createLogLocs();
		createLogFilePath();
		// a non displayed JFileChooser for the Browse button
		chooser = createChooser();
		// The Browse listener reads chooser only when clicked, so creating the chooser after
		// createLogFilePath is fine.
		chooser.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doChooserAction(ae);
			}
		});
		createLogEntries();

		// now add the created objects to the form

		GuiFactory.makeConstraints(c, 0, 0, 0, 2, 1, 0.0, 0.0, 5, 5);
		// Grid positions come from these constraints, not from the order of the add calls below.
		// Rows are: window, file, size, path, name, browse, entries heading, raw, interpretation.
		gridbag.setConstraints(logtoWinL, c);
		GuiFactory.makeConstraints(c, 2, 0, 0, 1, 1, 0.0, 0.0, 5, 5);
		gridbag.setConstraints(logtoWin, c);

		GuiFactory.makeConstraints(c, 0, 1, 0, 2, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logtoFileL, c);
		GuiFactory.makeConstraints(c, 2, 1, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logtoFile, c);

		GuiFactory.makeConstraints(c, 0, 2, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(spacePad1, c);
		GuiFactory.makeConstraints(c, 1, 2, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logsizeL, c);
		GuiFactory.makeConstraints(c, 2, 2, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logsizeTF, c);

		GuiFactory.makeConstraints(c, 0, 3, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(spacePad5, c);
		GuiFactory.makeConstraints(c, 1, 3, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logpathL, c);
		GuiFactory.makeConstraints(c, 2, 3, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logpath, c);

		GuiFactory.makeConstraints(c, 0, 4, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(spacePad0, c);
		GuiFactory.makeConstraints(c, 1, 4, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logfileL, c);
		GuiFactory.makeConstraints(c, 2, 4, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logfile, c);
		GuiFactory.makeConstraints(c, 2, 5, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(browseButton, c);

		GuiFactory.makeConstraints(c, 0, 6, 0, 2, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logentriesL, c);

		GuiFactory.makeConstraints(c, 0, 7, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(spacePad2, c);
		GuiFactory.makeConstraints(c, 1, 7, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(lograwL, c);
		GuiFactory.makeConstraints(c, 2, 7, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(lograwCB, c);

		GuiFactory.makeConstraints(c, 0, 8, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(spacePad3, c);
		GuiFactory.makeConstraints(c, 1, 8, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logiL, c);
		GuiFactory.makeConstraints(c, 2, 8, 0, 1, 1, 0.0, 0.0, 0, 0);
		gridbag.setConstraints(logI, c);

		enterP.add(logtoWinL);
		enterP.add(logtoWin);
		enterP.add(spacePad0);
		enterP.add(logtoFileL);
		enterP.add(logtoFile);
		enterP.add(spacePad5);
		enterP.add(logpathL);
		enterP.add(logpath);
		enterP.add(spacePad1);
		enterP.add(logfileL);
		enterP.add(logfile);
		enterP.add(browseButton);
		enterP.add(spacePad2);
		enterP.add(logsizeL);
		enterP.add(logsizeTF);
		enterP.add(logentriesL);
		enterP.add(spacePad3);
		enterP.add(lograwL);
		enterP.add(lograwCB);
		enterP.add(spacePad4);
		enterP.add(logiL);
		enterP.add(logI);

		add(enterP, BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		
		/*
		 * Actually instantiate the observer -- COMMON settings data. 
		 */
		csets.addPropertyChangeListener(
				new CommonSettingsPropertyChangeListener());
	}

	/**
	 * Only fields that differ from the model are stored, so each setter fires a property change
	 * only for a real change.
	 */
	private void doApplyAction(ActionEvent ae) {
		/*
		 * compare the GUI with the model and store any changes
		 */
		boolean logfileC = false;
		String tmps = "";
		
		// GUI CB and model boolean both true OR false
		if (logtoWin.isSelected() != csets.getLogToWin() )
			csets.setLogToWin(logtoWin.isSelected());

		// The file fields are enabled from the checkbox state, which also satisfies the assertion
		// in setFileEnabled.
		boolean logfS = logtoFile.isSelected();
		if (logfS != csets.getLogToFile()) {
			csets.setLogToFile(logfS);

			// but also need to update GUI
			setFileEnabled(logfS);
		}

		// GUI entry and model String : log size
		if (!(tmps = logsizeTF.getText()).equals(csets.getLogSize())) {
			try {
				// only save valid string
				ValidApp.validLogSize(tmps);
				csets.setLogSize(tmps);
			} catch (ValidException vex) {
				statusBar.setEMessage(vex.getMessage());
				return;
			}

		}

		// GUI entry and model String : log file
		if (!logfile.getText().equals(csets.getLogName()) ) {
			logfileC = true;

			// An empty name is not stored, but logfileC is still set, so the combined path is
			// rebuilt from the stored name.
			if (!logfile.getText().equals(""))
				csets.setLogName(logfile.getText());
		}

		// GUI entry and model String : log path
		if (!logpath.getText().equals(csets.getLogPath()) ) {
			logfileC = true;

			if (!logpath.getText().equals(""))
				csets.setLogPath(logpath.getText());
		}

		/*
		 * RAW and Interpretation of logged trace packets part
		 */
		if (lograwCB.isSelected() != csets.getLogRaw() ) {
			csets.setLogRaw(lograwCB.isSelected());
			// The tracer is updated here because the listener skips it when the GUI already
			// matches the new value.
			tracer.setRawTraceEnabled(
					lograwCB.isSelected());
		}
		
		// Index in button group order: 0 none, 1 standard, 2 write, 3 write and read. Same
		// numbering as setTracerInterp.
		int ims = getSelectedRadioButtonIndex(bgroup);
		
		if (ims != csets.getLogInterp() ) {	
			csets.setLogInterp(ims);
			setTracerInterp(ims);
		}

		// combined path and name updated when either part changed
		if (logfileC)
			csets.setLogPathName(csets.getLogPath() +
					File.separator + csets.getLogName() );

		// only possible to apply changes once
		buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	}

	// events from the file selector in Create Log section.
	private void doChooserAction(ActionEvent ae) {
		// when user hits select the value will have changed
		if ("ApproveSelection".equals(ae.getActionCommand())) {
			// Any command other than approve, such as cancel, puts the chooser back on the stored
			// path and name.
			File chosenFile = chooser.getSelectedFile();

			logfile.setText(chooser.getName(chosenFile));
			logpath.setText(chosenFile.getParent());
			enableApplyIfNew();
		} else
			// set file chooser to currently selected value
			chooser.setSelectedFile(new File(csets.getLogPath(),
					csets.getLogName() ) );
	}

	private void createPadding() {
		// Eight spaces give the left column a fixed width, indenting the rows under each heading.
		String pads = "        ";
		spacePad0 = new JLabel(pads);
		spacePad1 = new JLabel(pads);
		spacePad2 = new JLabel(pads);
		spacePad3 = new JLabel(pads);
		spacePad4 = new JLabel(pads);
		spacePad5 = new JLabel(pads);
	}

	// enable Browse button if details are enabled
	private void createLogFilePath() {
		logpathL = new JLabel(guiRes.getString("logpath"));
		logpath = new JTextField(csets.getLogPath(), 20);
		logpath.setEditable(false);
		logfileL = new JLabel(guiRes.getString("logname"));
		logfile = new JTextField(csets.getLogName(), 20);
		logfile.setEditable(false);
		// Both fields are read only, so path and name change only through the chooser or the
		// model.
		logfile.addActionListener(tfListen);

		browseButton = new JButton(guiRes.getString("logbrowse"));
		browseButton.setMnemonic('B');
		browseButton.setToolTipText(guiRes.getString("logbrowse_tp")); 
		browseButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				chooser.showDialog(dialog, "Select");
			}
		});

		setFileEnabled(csets.getLogToFile());
	}

	/**
	 * Callers must set the log-to-file checkbox first. The assertion requires val to equal its
	 * state.
	 */
	private void setFileEnabled(boolean val) {
		assert (logtoFile.isSelected() && val) ||
			    (!logtoFile.isSelected() && !val);

		logpathL.setEnabled(val);
		logpath.setEnabled(val);
		logfileL.setEnabled(val);
		logfile.setEnabled(val);
		browseButton.setEnabled(val);

		logsizeL.setEnabled(val);
		logsizeTF.setEnabled(val);
	}

	private void createLogLocs() {
		logtoFileL = new JLabel(guiRes.getString("logtof"));
		// The label is passed in so its text and mnemonic belong to this checkbox.
		logtoFile = GuiFactory.createCheckBox(new Boolean(
				csets.getLogToFile() ),
				"",
				logtoFileL,
				guiRes.getString("logtof_tp"),
				KeyEvent.VK_F,
				new EventListener[] {tfListen});
		
		logtoWinL = new JLabel(guiRes.getString("logtow"));
		logtoWin = GuiFactory.createCheckBox(new Boolean(
				csets.getLogToWin() ),
				"",
				logtoWinL,
				guiRes.getString("logtow_tp"),
				KeyEvent.VK_W,
				new EventListener[] {tfListen});
	}

	String[] createLogSizeLimit() {
		logsizeL = new JLabel(guiRes.getString("logsize"));

		logsizeTF = GuiFactory.createTextField(10,
				String.valueOf(csets.getLogSize() ),
				logsizeL,
				guiRes.getString("logsize_tp"),
				KeyEvent.VK_S,
				new EventListener[] {tfDocListen});
		
		// Returns the opts field unchanged.
		return opts;
	}

	void createLogEntries() {
		// e.g. log read / writes
		logentriesL = new JLabel(guiRes.getString("logentries"));

		createRawTrace();
		createITrace();
	}

	void createRawTrace() {
		lograwL = new JLabel(guiRes.getString("lograw"));
		lograwCB = GuiFactory.createCheckBox(new Boolean(csets.getLogRaw()),
				guiRes.getString("lograwH"),
				lograwL,
				guiRes.getString("lograwH_tp"),
				KeyEvent.VK_R,
				new EventListener[] {tfListen});
		
		// Brings the tracer into line with the stored setting when the panel is built.
		tracer.setRawTraceEnabled(csets.getLogRaw());
	}

	/*
	 * User selects interpretation of the logged packet.
	 * 
	 * none        - no interpretation
	 * standard    - serial link interpreted
	 * extended    - Write request and Response interpreted
	 * extendedwr  - Write Request, Response and Read Response interpreted
	 */
	private void createITrace() {
		logiL = new JLabel(guiRes.getString("loginterp"));
		// specific form NONE. All the other radio
		// button settings should be non mnemonic.
		logiL.setDisplayedMnemonic(KeyEvent.VK_I);
		
		// button group handles enabling
		bgroup = new ButtonGroup();
		
		// GUI has to be set
		int ims = csets.getLogInterp();
		// Brings the tracer into line with the stored interpretation when the panel is built.
		setTracerInterp(ims);
		
		// set the default radio button from data
		JRadioButton logiNone = GuiFactory.createRadioButton(
				guiRes.getString("loginone"),
				new Boolean(ims == Settings.LOGNONE),
				logiL,
				guiRes.getString("loginone_tp"),
				GuiFactory.UNDEF,
				new EventListener[] {tfListen});	
		logiNone.setActionCommand("NONE");
		
		JRadioButton logiShort = GuiFactory.createRadioButton(
				guiRes.getString("logistd"),
				new Boolean(ims == Settings.LOGSHORT), // default set?
				null,
				guiRes.getString("logistd_tp"),
				GuiFactory.UNDEF,
				new EventListener[] {tfListen});	
		logiShort.setActionCommand("SHORT");
		
		JRadioButton logiMed = GuiFactory.createRadioButton(
				guiRes.getString("logiextw"),
				new Boolean(ims == Settings.LOGMED), // default set?
				null,
				guiRes.getString("logiextw_tp"),
				GuiFactory.UNDEF,
				new EventListener[] {tfListen});	
		logiMed.setActionCommand("MED");
		
		JRadioButton logiLong = GuiFactory.createRadioButton(
				guiRes.getString("logiextwr"),
				new Boolean(ims == Settings.LOGLONG), // default set?
				null,
				guiRes.getString("logiextwr_tp"),
				GuiFactory.UNDEF,
				new EventListener[] {tfListen});	
		logiLong.setActionCommand("LONG");
		
		// add the radio buttons to the group
		bgroup.add(logiNone);
		// The order of these add calls sets the indices used by getSelectedRadioButtonIndex and
		// setSelectedRadioButton. Keep it matching the ims values.
		bgroup.add(logiShort);
		bgroup.add(logiMed);
		bgroup.add(logiLong);
		// button group handles enabling / disabling
		
		// layout the radio buttons (2 x 2)
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		logI = new JPanel();
		logI.setLayout(gridbag);
		
		GuiFactory.makeConstraints(c, 0,0, 0, 1, 1, 0.0, 0.0,
				0,
				0);
		gridbag.setConstraints(logiNone, c);
		GuiFactory.makeConstraints(c, 1,0, 0, 1, 1, 0.0, 0.0,
				0,
				0);
		gridbag.setConstraints(logiShort, c);
		GuiFactory.makeConstraints(c, 0,1, 0, 1, 1, 0.0, 0.0,
				0,
				0);
		gridbag.setConstraints(logiMed, c);
		GuiFactory.makeConstraints(c, 1,1, 0, 1, 1, 0.0, 0.0,
				0,
				0);
		gridbag.setConstraints(logiLong, c);
		
		logI.add(logiNone);
		logI.add(logiShort);
		logI.add(logiMed);
		logI.add(logiLong);
	}

	private JFileChooser createChooser() {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setApproveButtonText("Select");
		fc.setApproveButtonToolTipText("Click to change the log file name");
		fc.setSelectedFile(new File(csets.getLogPath(), 
				csets.getLogName() ) );
		
		return fc;
	}
	
	private int getSelectedRadioButtonIndex(ButtonGroup bgroup) {
	    Enumeration e = bgroup.getElements();
	    int inum = 0;
	    while (e.hasMoreElements()) {
	        JRadioButton b = (JRadioButton)e.nextElement();
	        // Returns -1 when no button in the group is selected.
	        if (b.isSelected() )
	            return inum;
	        inum++;
	    }

	    // shouldnt get here
	    return -1;
	}
	
	private void setSelectedRadioButton(int val, ButtonGroup bgroup) {
	    Enumeration e = bgroup.getElements();
	    int inum = 0;
	    while (e.hasMoreElements()) {
	        JRadioButton b = (JRadioButton)e.nextElement();
	        if (inum == val) {
	        	b.setSelected(true);
	        	return;
	        }
	        inum++;
	    }

	    // Reached for any value outside 0 to 3.
	    throw new IllegalArgumentException("Unknown state");
	}

	// strictly enables apply button
	public void enableApplyButtonIfNew() {
		if (isEntry() )
			buttonPanel.setEnabled(ButtonPanel.APPLY, true);
		else
			buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	}

	public void enableApplyIfNew() {
		// pass on
		enableApplyButtonIfNew();
		statusBar.clear();
	}
	
	/* field compared with current value. an entry is not valid
	 * if the new value is same as old.
	 * 
	 * GUI <-> CSDATA
	 */
	private boolean isEntry() {
		// Both branches call setFileEnabled, so the file fields follow the checkbox before apply
		// is pressed.
		boolean logfS =logtoFile.isSelected();

		// same so dont allow apply
		if (logtoWin.isSelected() == csets.getLogToWin()	
			&& logfS == csets.getLogToFile()
			&& logsizeTF.getText().equals(csets.getLogSize() )
			&& logpath.getText().equals(csets.getLogPath() )
			&& logfile.getText().equals(csets.getLogName() )
			&& lograwCB.isSelected() == csets.getLogRaw()
			&& getSelectedRadioButtonIndex(bgroup) == csets.getLogInterp() ) {

			// reset GUI to ensure file save is enabled
			setFileEnabled(logfS);

			return false;
		} else {
			// added here as well
			setFileEnabled(logfS);
			return true;
		}
	}

	public String getHelpResource() {
		return (helpResource);
	}

	public ActionListener getApplyActionListener() {
		return addAL;
	}

	// GUI <- CSDATA
	public void resetFields() {
		logtoWin.setSelected( csets.getLogToWin() );
		logtoFile.setSelected( csets.getLogToFile() );
		// model to GUI
		logpath.setText( csets.getLogPath() );
		logfile.setText( csets.getLogName() );
		// also ensure the fileChooser displays correct default
		chooser.setSelectedFile(new File(csets.getLogPath(), 
				csets.getLogName() ) );

		logsizeTF.setText( csets.getLogSize() );
		
		// Called after logtoFile is updated so the assertion in setFileEnabled holds.
		setFileEnabled(logtoFile.isSelected());	// update
		lograwCB.setSelected( csets.getLogRaw() );
		setSelectedRadioButton(csets.getLogInterp(), bgroup);
	}
	
	/*
	 * Listens for events occurring on COMMON settings
	 * data. Thus, this method may fire more than
	 * once (Observable, not Observer).
	 * 
	 * All the setters in the model should fire events,
	 * thus here should be where any new information is
	 * set (if model and GUI not in synch).
	 */
	class CommonSettingsPropertyChangeListener 
			implements PropertyChangeListener {
		
		public String toString() {
			return "CommonSettingsPropChListener LogPanel";
		}

		public void propertyChange(PropertyChangeEvent ev) {
			String evName = ev.getPropertyName();
			// The model must send every new value as a String. Flags are parsed with parseBoolean,
			// so any text other than "true" gives false.
			String evVal = (String) ev.getNewValue();

			if (evName.equals(
					"logtowin") ) {
				boolean logtowValue = Boolean.parseBoolean(evVal);
				if (logtowValue != logtoWin.isSelected() ) {
					// set GUI
					logtoWin.setSelected(logtowValue);
				}
			} else if (evName.equals("logtofile") ) {
				boolean logtofValue = Boolean.parseBoolean(evVal);
				if (logtofValue != logtoFile.isSelected() ) {
					// set GUI
					logtoFile.setSelected(logtofValue);
				}

				// Runs even when the checkbox already matched, so the file fields follow the
				// model.
				setFileEnabled(logtofValue);	// update
			} else if (evName.equals("logpathname") ) {
				// The combined value is not split. Path and name are read back from the model,
				// which were stored before the combined value was set.
				String pathValc = csets.getLogPath(); // same entry
				String nameValc = csets.getLogName();

				if (!pathValc.equals( logpath.getText() ) ) {
					logpath.setText(pathValc);
				}

				if (!nameValc.equals( logfile.getText() ) ) {
					logfile.setText(nameValc);
				}
				// its the chooser that needs to reflect this also
				chooser.setSelectedFile(
						new File(pathValc, nameValc) );
			} else if (evName.equals("logsize") ) {
				if (!evVal.equals( logsizeTF.getText() ) ) {
					logsizeTF.setText( evVal );
				}
			} else if (evName.equals("lograw") ) {
				boolean logrVal = Boolean.parseBoolean(evVal);
				if (logrVal != lograwCB.isSelected() ) {
					lograwCB.setSelected(logrVal);
					
					tracer.setRawTraceEnabled(
							logrVal);
				}
			} else if (evName.equals("loginterp") ) {
				// Throws NumberFormatException if the value is not an integer.
				int ims = Integer.parseInt(evVal);

				// GUI and tracer change only when they differ, so an event caused by apply does
				// not update the tracer twice.
				if (ims != getSelectedRadioButtonIndex(bgroup) ) {
					setSelectedRadioButton(ims, bgroup);
					setTracerInterp(ims);
					
				}
			}
		}
	}

	/*
	 * Set the interpretation appropriately.
	 * GUI must already be set, assumes settings
	 * are also then the same.
	 */
	private void setTracerInterp(int ims) {
		
		// default
		tracer.setTraceEnabled(false);
		// All flags are cleared first, so a lower level also turns off what a higher one set. For
		// example, going from 3 to 1 clears write and read logging.
		tracer.setLogWriteEnabled(false);
		tracer.setLogReadEnabled(false);
		
		// option to set other dependent values
		switch (ims) {
		case 0:	// no interp
			break;
		case 1: // standard
			tracer.setTraceEnabled(true);
			break;
		case 2: // only Write Reqs and Resps
			tracer.setTraceEnabled(true);
			tracer.setLogWriteEnabled(true);
			break;
		case 3: // all registers interpretered
			tracer.setTraceEnabled(true);
			tracer.setLogWriteEnabled(true);
			tracer.setLogReadEnabled(true);
			break;	
		default:
			// Any value outside 0 to 3, including the -1 returned when no button is selected, ends
			// up here.
			throw new IllegalStateException("Unknown state");	
		}
	}

}
