/*
 * Builds the main Swing menu bar (File, Settings, View, Help) and carries out the file work behind
 * its items: loading and saving settings as XML, loading bundled example simulations, and
 * importing or exporting the selected slave's registers as CSV. XML loads and CSV imports share
 * one pattern. The current state is first written to a temporary file with saveData, then the new
 * data is parsed and checked. If that fails, restoreData reloads the snapshot. After a successful
 * load, setSelections re-fires the selection properties so views and models pick up the new data.
 * A second path does the same with serialized objects, and a text-file reader drives register
 * tests.
 */
package gui;

import data.Data;
import data.EnvData;
import data.LexUnit;
import data.Register;
import data.Settings;
import data.SlaveSettings;

import error.EntryFieldException;
import error.FieldChecks;
import error.HandledException;
import error.NeedToCloseException;
import error.SimulationException;
import error.ValidException;
import error.WarnException;
import error.XMLLoadException;

import misanix.AListPropertyChangeListener;
import misanix.DRunPropertyChangeListener;
import misanix.TracePropertyChangeListener;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import mivoTix.AModbusModel;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import parser.ExprParse;
import parser.ParserTestsNew;

import uk.co.norrotec.modbus.AddressMap;
import uk.co.norrotec.modbus.BigValueFlags;
import uk.co.norrotec.registration.Registration;
import uk.co.norrotec.util.ValueException;

import util.ValidItem;

import xml.XMLParser;
import xml.XMLWriter;

/*
 * <p>
 * Main Menu Panel class; includes <code>File</code>, <code>Settings</code>,
 * <code>View</code> and <code>Help</code> items
 * </p>
 */

public class AMenuBar extends JMenuBar implements TargetComponentI {
	final SimpleDateFormat fullTime = new SimpleDateFormat("HH:mm:ss.SSS");
	final JFrame parent;
	final FrontEnd frontEnd;
	CommonResources cRes;
	SlaveSettings slaveSetsData;
	Settings csets;
	/**
	 * Set to true at the start of readTestFile and cleared by checkActualWithExpected on any
	 * mismatch; readTestFile returns it as the overall test result.
	 */
	boolean testerrorfree = true;
	AMenuBar outer;
	// JMenu
	JMenuItem load, importCSV, exportCSV, loadsims;
	/**
	 * Maps each localized display name shown in the example dialog to the file name inside the
	 * jar. It is filled by getSimsFileNames and read back by the loadsims action.
	 */
	HashMap simNames = new HashMap<String, String>(20);
	/**
	 * Display names offered by the example-selection dialog, computed once when the File menu is
	 * built.
	 */
	Object[] pvals;

	// JMenu Item
	JCheckBoxMenuItem enabletrace;
	JCheckBoxMenuItem runslaves;
	JCheckBoxMenuItem servemasters;
	JMenuItem editSlaves, viewtrace;
	StatusBar statusBar;

	AboutDialog aboutDialog;
	
	/**
	 * Temporaries filled by readAll from a serialized stream and consumed by restoreOldObjects and
	 * loadObjects; they keep the last values read.
	 */
	Settings newCommonSettings = null;
	ArrayList newSlaveSettings = null;
	ArrayList newSlaveData = null;
	ArrayList newEnvData = null;
	/**
	 * Four separate choosers, so each remembers its own directory and file. getFile links the
	 * open/save pair and the import/export pair.
	 */
	JFileChooser exportCSVChooser, importCSVChooser, loadSaveSetsChooser,saveSetsChooser;
	/**
	 * Empty until the first chooser dialog closes; that first call points all four choosers at the
	 * directory the user ended in.
	 */
	String allChooserDir = "";
	ResourceBundle exRes, guiRes;
	/**
	 * Settings file name captured just before an Open, so failure paths can restore both the name
	 * and the "setspath" property.
	 */
	String oldsetsname;

	/**
	 * Stores shared objects from CommonResources, builds the four menus in display order, then
	 * registers the property listeners that keep menu items in step with the data.
	 */
	AMenuBar(JFrame parent, CommonResources in_cRes) {
		this.parent = parent;
		frontEnd = (FrontEnd) parent;
		slaveSetsData = cRes.getSlaveSettingsData();
		cRes = in_cRes;
		outer = this;
		exRes = cRes.getExRes();
		guiRes = cRes.getGuiRes();
		statusBar = frontEnd.getStatusBar();
		csets = cRes.getCommonSettingsData();

		JMenu fileMenu = GuiFactory.createMenu(guiRes.getString("filemenu"),
				KeyEvent.VK_F);
		JMenu settingsMenu = GuiFactory.createMenu(guiRes
				.getString("setsmenu"), KeyEvent.VK_S);
		JMenu viewMenu = GuiFactory.createMenu(guiRes.getString("viewmenu"),
				KeyEvent.VK_V);
		JMenu helpMenu = GuiFactory.createMenu(guiRes.getString("helpmenu"),
				KeyEvent.VK_H);

		// These calls must come before the listener registrations below, because enabletrace,
		// runslaves, servemasters, importCSV and exportCSV are only assigned inside them and are
		// passed to the listeners.
		createFileMenuItems(fileMenu);
		createSettingsMenuItems(settingsMenu);
		createViewMenuItems(viewMenu);
		createHelpMenuItems(helpMenu);
		add(fileMenu);
		add(settingsMenu);
		add(viewMenu);
		add(helpMenu);

		// The same kind of listener is attached separately to "trace", "logtofile" and "logtowin",
		// so a change to any one of the three reaches the enabletrace item.
		cRes.getCommonSettingsData().addPropertyChangeListener("trace",
				new TracePropertyChangeListener(enabletrace, cRes));
		cRes.getCommonSettingsData().addPropertyChangeListener("logtofile",
				new TracePropertyChangeListener(enabletrace, cRes));
		cRes.getCommonSettingsData().addPropertyChangeListener("logtowin",
				new TracePropertyChangeListener(enabletrace, cRes));

		cRes.getSlaveSettingsData().addPropertyChangeListener(
				new AListPropertyChangeListener(servemasters,
						0,
						cRes.getSlaveSettingsData(), cRes));

		cRes.getSlaveSettingsData().addPropertyChangeListener(
				new AListPropertyChangeListener(runslaves,
						1,
						cRes.getSlaveSettingsData(), cRes));

		// runslaves is registered on both the slave settings and the environment data, so changes
		// in either source reach it.
		cRes.getEnvData().addPropertyChangeListener(
				new AListPropertyChangeListener(runslaves,
						1,
						cRes.getSlaveSettingsData(), cRes));

		cRes.getSlaveSettingsData().addPropertyChangeListener(
				new AListPropertyChangeListener(importCSV,
						2,
						cRes.getSlaveSettingsData(), cRes));

		cRes.getSlaveSettingsData().addPropertyChangeListener(
				new AListPropertyChangeListener(exportCSV,
						2, 
						cRes.getSlaveSettingsData(), cRes));

		cRes.getSlaveSettingsData().addPropertyChangeListener(
				new AListPropertyChangeListener(enabletrace,
						2,
						cRes.getSlaveSettingsData(), cRes));

		SlaveSettings dRunSettings = cRes.getSlaveSettingsData();

		// One listener type is attached to both common settings and runtime data, sharing the same
		// slave settings object.
		cRes.getCommonSettingsData().addPropertyChangeListener(
				new DRunPropertyChangeListener(frontEnd, this, dRunSettings,
						cRes));

		cRes.getRuntimeData().addPropertyChangeListener(
				new DRunPropertyChangeListener(frontEnd, this, dRunSettings,
						cRes));

	}

	@Override
	public String toString() { return "AMenuBar"; }
    
    /**
     * Disabling turns off load, loadsims and importCSV together. Enabling turns on load and
     * loadsims, but turns on importCSV only when the slave settings report a model number above
     * zero; otherwise importCSV keeps its current state.
     */
    public void setTargetEnabled(boolean flg) { 
        load.setEnabled(flg);
        loadsims.setEnabled(flg);
        if (flg) {
       		if (slaveSetsData.getModelNumber() > 0 ) importCSV.setEnabled(flg);
        } else {
        	importCSV.setEnabled(flg);
        }
    }
    
    /**
     * The per-name variants required by TargetComponentI do nothing for the menu bar.
     */
    public void setTargetSelection(String ignored, boolean ignored2) {}
    public void setTargetEnabled(String ignored, boolean ignored2) {}
    
	public boolean opensetsEnabled() { return load.isEnabled(); }
	public boolean loadsimsEnabled() { return loadsims.isEnabled(); }
	public boolean importEnabled() { return importCSV.isEnabled(); }

	/**
	 * The three checkbox items get no text or action here. The EditPref dialog is created once and
	 * stored in cRes, so this action and other callers share the same instance.
	 */
	private void createSettingsMenuItems(final JMenu settingsMenu) {
		enabletrace = new JCheckBoxMenuItem();
		enabletrace.setSelected(csets.getEnableTrace());
		runslaves = new JCheckBoxMenuItem();
		runslaves.setName("runslaves");
		servemasters = new JCheckBoxMenuItem();
		servemasters.setName("servemasters");
		final EditPref editPref = new EditPref(parent, cRes);
		cRes.setEditPref(editPref);
		editSlaves = GuiFactory.createMenuItem(guiRes
				.getString("setsedit_mi"), guiRes.getString("editpref_tp"),
				GuiFactory.UNDEF, KeyStroke.getKeyStroke(KeyEvent.VK_W,
						ActionEvent.CTRL_MASK), new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// Places the dialog under the main frame: x is the frame's x, and y is the
						// frame's y plus its height plus 20 pixels. A frame at (100, 50) that is
						// 600 high puts the dialog at (100, 670).
						EditPref ep = cRes.getEditPref();
						Point epLocation = parent.getLocation();
						Dimension dim = frontEnd.getSize();
						GuiFactory.setLocationInWindow(parent, editPref
								.getDialog(), epLocation.getX(), epLocation
								.getY()
								+ dim.getHeight() + 20);
						((JFrame) ep.getDialog())
								.setExtendedState(JFrame.NORMAL);
						ep.setVisible(true);
					}
				});
		settingsMenu.add(enabletrace);
		settingsMenu.add(runslaves);
		settingsMenu.add(servemasters);
		settingsMenu.add(editSlaves);
	}

	/**
	 * pvals is computed before the loadsims action is created, because that action offers it as
	 * the dialog's choices.
	 */
	private void createFileMenuItems(final JMenu fileMenu) {
		pvals = getSimsFileNames();

		load = GuiFactory.createMenuItem(guiRes.getString("fileopen_mi"), guiRes
				.getString("fileopen_tp"), GuiFactory.UNDEF,
				KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK),
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Any in-progress cell edits are reset first: in the selected slave table
						// when a slave exists, in the environment table in multi mode, and in the
						// preference tables.
						if (cRes.getSlaveSettingsData().getSlaveCount() != 0) {
							ATable at = (ATable) FrontEnd.getATable(cRes.getSlaveSettingsData().getSelectedSlaveId());
							at.resetEditingCell();
						}
						if (cRes.getMultiFlag()) {
							FrontEnd.getEnvTable().resetEditingCell();
						}
						cRes.getEditPref().resetTableEditingCells();
						frontEnd.getStatusBar().clear();
						// getFile returns null when the dialog is cancelled, which ends the action
						// with no change.
						final File f = getFile(loadSaveSetsChooser, false);
						if (f == null) return;
						// The frame is repainted and the message set before the load is queued
						// with invokeLater, so the "Loading" text can be painted before the event
						// thread is busy loading.
						frontEnd.repaintFrame();
						statusBar.setIMessage("Loading XML file ...");
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// loadXMLFile returns 0 on success and -1 on any failure; on
								// failure the old file name is put back here, and loadXMLFile
								// itself puts back "setspath".
								oldsetsname = csets.getSetsFilename();
								try {
									csets.setProperty("setspath", f.getPath());
									if (loadXMLFile(new FileInputStream(f)) != 0) {
										csets.setSetsFilename(oldsetsname);
									}
									System.gc();
								} catch (FileNotFoundException fe) {
									// The exception text is appended in brackets to the localized
									// open-error message, and the previous file name is restored.
									String em = fe.getMessage();
									if (em != "") {
										statusBar.setEMessage(exRes
												.getString("openerr")
												+ " [" + em + "]");
									} else {
										statusBar.setEMessage(exRes
												.getString("openerr"));
									}
									csets.setSetsFilename(oldsetsname);
								}
							}
						});
					}
				});

		// Save and Exit are built directly rather than through GuiFactory. Import and Export start
		// disabled and are later switched by the listeners registered in the constructor.
		JMenuItem save = new JMenuItem(guiRes.getString("filesave_mi"));
		save.setToolTipText(guiRes.getString("filesave_tp"));
		importCSV = new JMenuItem(guiRes.getString("fileimportcsv_mi"));
		importCSV.setToolTipText(guiRes.getString("fileimportcsv_tp"));
		importCSV.setEnabled(false);
		exportCSV = new JMenuItem(guiRes.getString("fileexportcsv_mi"));
		exportCSV.setToolTipText(guiRes.getString("fileexportcsv_tp"));
		exportCSV.setEnabled(false);
		loadsims = new JMenuItem(guiRes.getString("simsopen_mi"));
		loadsims.setToolTipText(guiRes.getString("simsopen_tp"));
		JMenuItem exit = new JMenuItem(guiRes.getString("fileexit_mi"));
		exit.setToolTipText(guiRes.getString("fileexit_tp"));
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.CTRL_MASK));
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));

		String openchooserTitle = cRes.getProgName() + ": "
				+ guiRes.getString("fileopen_mi");
		String savechooserTitle = cRes.getProgName() + ": "
				+ guiRes.getString("filesave_mi");
		String importchooserTitle = cRes.getProgName() + ": "
				+ guiRes.getString("fileimportcsv_mi");
		String exportchooserTitle = cRes.getProgName() + ": "
				+ guiRes.getString("fileexportcsv_mi");
		final String loadsimstitle = cRes.getProgName() + ": "
				+ guiRes.getString("simsopen_mi");

		// Each chooser gets a title prefixed with the program name and a starting directory from
		// getFileChooser.
		loadSaveSetsChooser = new JFileChooser();
		saveSetsChooser = new JFileChooser();
		importCSVChooser = new JFileChooser();
		exportCSVChooser = new JFileChooser();
		getFileChooser(openchooserTitle, loadSaveSetsChooser);
		getFileChooser(savechooserTitle, saveSetsChooser);
		getFileChooser(importchooserTitle, importCSVChooser);
		getFileChooser(exportchooserTitle, exportCSVChooser);

		loadsims.addActionListener(new ActionListener() {
			String mesg = "Please select an example simulation                               \n\n";

			@Override
			public void actionPerformed(ActionEvent e) {
				frontEnd.getStatusBar().clear();
				// showInputDialog returns the chosen display name, or null on cancel. The third
				// entry of pvals is preselected.
				Object selectedValue = JOptionPane.showInputDialog(parent,
						this.mesg, loadsimstitle, JOptionPane.PLAIN_MESSAGE,
						null, pvals, pvals[2]);
				frontEnd.repaintFrame();
				statusBar.clear();
				if (selectedValue != null) {
					statusBar.setIMessage("Loading simulation example: \""
							+ ((String) selectedValue) + "\" ... ");
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The display name is mapped back through simNames to the file name
							// inside the jar before loading.
							String simName = (String) simNames
									.get(selectedValue);
							loadSimsFile(simName);
							System.gc();
						}
					});
				}
			}
		});

		// Save writes the whole current state through saveData. A NeedToCloseException message is
		// appended to the "saveabort" text; on success the status bar is cleared.
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				frontEnd.getStatusBar().clear();
				final File f;
				if ((f = getFile(saveSetsChooser, true)) == null) return;
				statusBar.setIMessage("Saving data to XML file ...");
				frontEnd.repaintFrame();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							saveData(f);
							statusBar.clear();
						} catch (NeedToCloseException nce) {
							statusBar.setEMessage(exRes.getString("saveabort")
									+ nce.getMessage());
						}
					}
				});
			}
		});

		// Import follows the same steps as Open: it resets edits, picks a file, shows a message,
		// and defers the work with invokeLater so the message can be painted.
		importCSV.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cRes.getSlaveSettingsData().getSlaveCount() != 0) {
					ATable at = (ATable) FrontEnd.getATable(cRes.getSlaveSettingsData().getSelectedSlaveId());
					at.resetEditingCell();
				}
				cRes.getEditPref().resetTableEditingCells();
				frontEnd.getStatusBar().clear();
				final File f;
				if ((f = getFile(importCSVChooser, false)) == null) return;
				frontEnd.getStatusBar().setIMessage("Importing CSV file ... ");
				frontEnd.repaintFrame();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						importCSVFile(f);
					}
				});
			}
		});

		exportCSV.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frontEnd.getStatusBar().clear();
				final File f;
				if ((f = getFile(exportCSVChooser, true)) == null) return;
				frontEnd.getStatusBar().setIMessage("Exporting slave registers to CSV file ... ");
				frontEnd.repaintFrame();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						exportCSVFile(f);
					}
				});
			}
		});

		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Ends the JVM at once with status 0; no save prompt is shown.
				System.exit(0);
			}
		});

		fileMenu.add(load);
		fileMenu.add(save);
		fileMenu.add(importCSV);
		fileMenu.add(exportCSV);
		fileMenu.add(loadsims);
		fileMenu.add(exit);

	}

	/**
	 * Loads an example from the classpath under the sims path. resetAllSets runs before
	 * loadXMLFile, so the snapshot taken there is of the empty state, and a failed example leaves
	 * the data empty. On success the help page named after the example is shown: for
	 * "demo_tank.xml" the text between the first '_' and ".xml" gives "tank.html".
	 */
	private void loadSimsFile(String simsname) {
		statusBar.clear();
		InputStream simsistr;
		String d = cRes.getSimsPath();
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		simsistr = null;
		// The stream comes from the system class loader, so the example must be on the application
		// classpath at d + simsname.
		simsistr = cl.getResourceAsStream(d + simsname);
		resetAllSets();
		int rc = loadXMLFile(simsistr);
		if (rc == 0) {
			csets.setSetsFilename(simsname);
		} else if (rc < 0) {
			return;
		}
		String helpname = simsname.substring(simsname.indexOf("_") + 1,
				simsname.indexOf(".xml"));
		helpname = helpname + ".html";
		cRes.getHelp().setHelp(helpname);
		statusBar.clear();
		statusBar.setIMessage(guiRes.getString("simsetshelp_i"));
	}

	// Find all examples of simulation settings file in examples zip file
	private Object[] getSimsFileNames() {
		// The jar is found through the URL of a known sample resource. For a resource inside a
		// jar, URL.getFile has the form "file:/dir/app.jar!/entry", and the substring from the
		// first '/' to '!' gives "/dir/app.jar".
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		String dirPath = cRes.getSimsPath();
		String samplePath = cRes.getSimsPath() + cRes.getSimsFileSample();
		URL zipurl = cl.getResource(samplePath);
		// path of the jar holding the sample, between the protocol and '!'
		String zipFilePath = zipurl.getFile().substring(
				zipurl.getFile().indexOf('/'), zipurl.getFile().indexOf('!'));
		// URL-decoding turns escapes such as %20 back into spaces so ZipFile can open the path. If
		// UTF-8 is reported unsupported, pathDecode stays empty.
		String pathDecode = "";
		try {
			pathDecode = URLDecoder.decode(zipFilePath, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(pathDecode);
			String rs = "";
			Enumeration e = zipFile.entries();
			int maxEntries = 20;
			Object[] simFileNames = new Object[maxEntries];
			int nameCount = 0;

			int totalCount = 0;
			// Stops after 20 matching names. Only .xml entries whose path starts with the sims
			// directory count, and each name is stored without its directory part.
			while (e.hasMoreElements() & nameCount < maxEntries) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String name = entry.getName();
				if (name.startsWith(dirPath) && name.endsWith(".xml")) {
					simFileNames[nameCount] = name.substring(name.lastIndexOf('/') + 1);
					nameCount++;
				}
				totalCount++;
			}
			// No examples, or an empty jar, is treated as a setup error and thrown as
			// IllegalStateException. This runs during menu construction, so it stops the menu bar
			// from being built.
			if (nameCount == 0 || totalCount == 0)
				throw new IllegalStateException("No settings in zip file");
			// Reaching exactly maxEntries is rejected, because further example files could have
			// been skipped by the loop.
			if (nameCount == maxEntries)
				throw new IllegalStateException("May be too many settings files in zip file");
			Object[] displayNames = new Object[nameCount];
			// Each file name minus its extension is used as a key in guiRes; for "demo_tank.xml"
			// the key is "demo_tank". The localized text becomes both the display name and the
			// simNames key.
			for (int i = 0; i < nameCount && i < simFileNames.length; i++) {
				rs = guiRes.getString(((String) simFileNames[i]).substring(0,
						((String) simFileNames[i]).lastIndexOf('.')));
				simNames.put(rs, simFileNames[i]);
				displayNames[i] = rs;
			}
			return displayNames;
		} catch (ZipException ze) {
			throw new IllegalStateException(ze);
		} catch (IOException ioe) {
			throw new IllegalStateException(ioe);
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Adds one item that shows the Modbus logger held by cRes, with Ctrl+L as accelerator.
	 */
	private void createViewMenuItems(final JMenu fileMenu) {
		viewtrace = new JMenuItem(guiRes.getString("viewtrace_mi"));
		viewtrace.setToolTipText(guiRes.getString("viewtrace_tp"));
		viewtrace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
				ActionEvent.CTRL_MASK));
		viewtrace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				cRes.getModbusLogger().show();
			}
		});
		fileMenu.add(viewtrace);
	}

	private void createHelpMenuItems(final JMenu helpMenu) {
		JMenuItem faq = new JMenuItem(guiRes.getString("helpfaq_mi"));
		JMenuItem manual = new JMenuItem(guiRes.getString("helpman_mi"));
		JMenuItem sims = new JMenuItem(guiRes.getString("helpsim_mi"));
		JMenuItem about = new JMenuItem(guiRes.getString("helpabout_mi"));
		JMenuItem register = new JMenuItem(guiRes.getString("helpreg_mi"));

		GuiFactory.HelpAction ha = new GuiFactory.HelpAction(guiRes
				.getString("helpman_mi"), frontEnd, cRes);
		// F1 is bound on the frame's root pane to the same HelpAction as the manual item, so it
		// works wherever focus is in the frame.
		GuiFactory.addActionByKey(frontEnd.getRootPane(), frontEnd,
				KeyEvent.VK_F1, manual, "HELP_ACTION_KEY", ha);

		aboutDialog = new AboutDialog(parent, cRes);

		// Registration is disabled at start when the program is already registered. The callback
		// disables it again only after a successful registration, and records that in frontEnd.
		if (frontEnd.getRegistration()) register.setEnabled(false);
		register.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The program code must be a decimal integer string, because Integer.parseInt
				// throws NumberFormatException otherwise.
				int progCode = Integer.parseInt(cRes.getProgCode());
				String progVersion = cRes.getVersionNo();
				Registration.showDialog(progCode, progVersion, cRes
						.getProgName(), new Registration.Callback() {
					@Override
					public void registered(boolean reg) {
						if (reg) {
							frontEnd.setRegistration(reg);
							register.setEnabled(false);
						}
					}
				});
			}
		});
		manual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				HelpDialog hd = cRes.getHelp();
				// The manual page name is the program name in lower case plus ".html".
				hd.setHelp(cRes.getProgName().toLowerCase() + ".html");
			}
		});
		faq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				HelpDialog hd = cRes.getHelp();
				hd.setHelp("troubleshoot.html");
			}
		});
		sims.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				HelpDialog hd = cRes.getHelp();
				hd.setHelp("examples.html");
			}
		});
		about.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				aboutDialog.setVisible(true);
			}
		});
		helpMenu.add(manual);
		helpMenu.add(faq);
		helpMenu.add(sims);
		helpMenu.add(register);
		helpMenu.add(about);
	}

	/**
	 * The start directory is the configured directory when one is set, otherwise the chooser's own
	 * current directory. Only one file can be selected.
	 */
	private void getFileChooser(String title, JFileChooser chooser) {
		chooser.setDialogTitle(title);
		File dirF;
		if (!cRes.getConfigDir().equals("")) { // else assume current dir
			dirF = new File(cRes.getConfigDir());
		} else {
			dirF = chooser.getCurrentDirectory();
		}
		chooser.setCurrentDirectory(dirF);
		chooser.setMultiSelectionEnabled(false);
	}

	/**
	 * Both open and save use showOpenDialog; only the approve button text changes. After the
	 * dialog closes, the partner chooser is updated: load pairs with save, and import pairs with
	 * export.
	 */
	private File getFile(JFileChooser chooser, boolean isSaving) {
		if (isSaving) {
			chooser.setApproveButtonText("Save");
		} else {
			chooser.setApproveButtonText("Open");
		}
		int retVal = JFileChooser.CANCEL_OPTION;
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			retVal = JFileChooser.APPROVE_OPTION;
		}
		File directory = chooser.getCurrentDirectory();
		// On the first use of any chooser, all four move to the directory just used. allChooserDir
		// then holds that directory's name and is no longer empty, so later calls take the pairing
		// branch instead.
		if (allChooserDir.equals("")) {
			allChooserDir = directory.getName();
			loadSaveSetsChooser.setCurrentDirectory(directory);
			saveSetsChooser.setCurrentDirectory(directory);
			importCSVChooser.setCurrentDirectory(directory);
			exportCSVChooser.setCurrentDirectory(directory);
		} else {
			// On approval the partner preselects the same file; for example, Save defaults to the
			// settings file just opened. On cancel only the directory is shared.
			if (chooser == loadSaveSetsChooser) {
				if (retVal == JFileChooser.APPROVE_OPTION) {
					saveSetsChooser.setSelectedFile(loadSaveSetsChooser.getSelectedFile());
				} else {
					saveSetsChooser.setCurrentDirectory(directory);
				}
			} else if (chooser == saveSetsChooser) {
				if (retVal == JFileChooser.APPROVE_OPTION) {
					loadSaveSetsChooser.setSelectedFile(saveSetsChooser.getSelectedFile());
				} else {
					loadSaveSetsChooser.setCurrentDirectory(directory);
				}
			} else if (chooser == importCSVChooser) {
				if (retVal == JFileChooser.APPROVE_OPTION) {
					exportCSVChooser.setSelectedFile(importCSVChooser.getSelectedFile());
				} else {
					exportCSVChooser.setCurrentDirectory(directory);
				}
			} else if (chooser == exportCSVChooser) {
				if (retVal == JFileChooser.APPROVE_OPTION) {
					importCSVChooser.setSelectedFile(exportCSVChooser.getSelectedFile());
				} else {
					importCSVChooser.setCurrentDirectory(directory);
				}
			}
		}

		// Cancel or close returns null even though directories were synchronized above.
		if (retVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		return file;
	}

	// get selections from each slave data model then fire settings return to
	// update each slave settings list - so that modbus models and views update
	void setSelections() {

		// fireSelections changes Swing state, so it runs directly on the event thread, or is
		// queued there when called from any other thread.
		if (!EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fireSelections();
				}
			});
		} else {
			fireSelections();
		}
	}

	/**
	 * The full slave list ("loadallitems") is fired before the selected slave id, and then the
	 * selected register, so listeners receive the items before the selection that refers to them.
	 * Environment data fires its selected register only when it has a model.
	 */
	private void fireSelections() {
		String selectedSlaveIdString = "";
		String slaveListSel = "";
		String envListSel = "";
		if (slaveSetsData.getSlaveCount() != 0) {
			selectedSlaveIdString = slaveSetsData.getSelectedSlaveIdString();
			slaveListSel = cRes.getSlaveData().getSelectedRegister();
			assert (selectedSlaveIdString != null && !selectedSlaveIdString
					.equals(""));
			if (Data.getNumReg() != 0) {
				assert (slaveListSel != null && slaveListSel != "");
			}
			slaveSetsData.firePropertyChange("loadallitems", null,
					slaveSetsData.getCopyAllSlaveSettings());
			slaveSetsData.firePropertyChange("selectedlistitem", null,
					selectedSlaveIdString);
			cRes.getSlaveData().firePropertyChange("selectedlistitem", null,
					slaveListSel);

		}
		if (cRes.getEnvData().getModelNumber() != 0) {
			envListSel = cRes.getEnvData().getSelectedEnvRegister();
			assert (envListSel != null && envListSel != "");
			cRes.getEnvData().firePropertyChange("selectedlistitem", null,
					envListSel);
		}

	}

	/*
	 * Either loads complete and correct set data file; or no change to current
	 * data/view.
	 */
	public int loadXMLFile(InputStream istr) {
		// The snapshot is written first, so every failure below can restore it. Both failure paths
		// reset "setspath" to oldsetsname and call restoreData before returning -1. The finally
		// block deletes the temporary file on every path, including the early returns.
		File oldTmpFile = null;
		
		if ((oldTmpFile = createATempFile(exRes.getString("openabort"))) == null) {
			return -1;
		}
		try {
			try {
				saveData(oldTmpFile);
			} catch (NeedToCloseException nce) {
				statusBar.setEMessage(exRes.getString("openabort")
						+ exRes.getString("saveerr[") + nce.getMessage() + "]");
				return -1;
			}
			try {
				loadXMLData(istr);
			} catch (XMLLoadException e) {
				// data could not be read or parsed
				Throwable cause = e.getCause();
				String em;
				// For SAX parse errors the parser's line number is added to the message. Other
				// causes contribute only their own message.
				if (cause instanceof SAXParseException) {
					SAXParseException sax = (SAXParseException) cause;
					em = sax.getMessage() + exRes.getString("lineno")
							+ sax.getLineNumber() + "] ";
				} else {
					em = cause.getMessage();
				}
				csets.setProperty("setspath", oldsetsname);
				restoreData(oldTmpFile);
				statusBar.setEMessage(exRes.getString("restoresets") + "[" + em + "]");
				return -1;
			} catch (NeedToCloseException nce) {
				csets.setProperty("setspath", oldsetsname);
				// transfer failure, restore old set information
				restoreData(oldTmpFile);
				String em;
				if ((em = nce.getMessage()) != "") {
					statusBar.setEMessage(exRes.getString("restoresets") + "[" + em + "]");
				}
				return -1;
			}

			// Views are refreshed from the new data before the status bar is cleared.
			setSelections();
			statusBar.clear();
		} finally {
			if (oldTmpFile != null) oldTmpFile.delete();
		}
		return 0;
	}

	// open tmp file to be used to store old data temporarily
	File createATempFile(String openAbort) {
		File oldtmpfile = null;
		try {
			// The suffix "tmp" has no leading dot, so the name simply ends in "tmp". On failure
			// the caller-supplied abort text is shown and null returned, which callers treat as
			// "do nothing".
			oldtmpfile = File.createTempFile("oldsettings_" + "modsim", "tmp");
		} catch (IOException ioe) {
			String s1 = openAbort
					+ exRes.getString("createerr[") + ioe.getMessage() + "]";
			statusBar.setEMessage(s1);
			return null;
		}
		return oldtmpfile;
	}

	/*
	 * Remove old data e.g. no slaves, no env. data and generate new (blank)
	 * common settings.
	 */
	private void resetAllSets() {
		// Slaves and environment properties are deleted only when present. A new, blank Settings
		// object then replaces the common settings.
		if (slaveSetsData.getModelNumber() != 0) slaveSetsData.delAllSlaves();
		if (cRes.getEnvData().getModelNumber() != 0) cRes.getEnvData().delAllProps();
		cRes.setNewSettings(new Settings());
	}

	/*
	 * Restore old environment data from temporary file, into view and
	 * associated modbus models.
	 */
	void restoreData(File file) {
		// Clears everything, then reloads the snapshot file through the same loadXMLData path as a
		// normal load. If the restore itself fails, the error is shown and the data stays as
		// resetAllSets left it.
		resetAllSets();
		try {
			FileInputStream istr;
			try {
				istr = new FileInputStream(file);
			} catch (FileNotFoundException fe) {
				// The FileNotFoundException is wrapped with initCause, so the catch below can
				// report it through getCause like a parse error.
				XMLLoadException ne = new XMLLoadException(fe.getMessage());
				ne.initCause(fe);
				throw ne;
			}
			loadXMLData(istr);
		} catch (XMLLoadException e) {
			String r = e.getCause().getMessage();
			statusBar.setEMessage(exRes.getString("restoreerr")
					+ "[" + r + "]");
			return;
		} catch (NeedToCloseException nce) {
			String em;
			if ((em = nce.getMessage()) != "") {
				statusBar.setEMessage(exRes.getString("restoreerr")
						+ "[" + em + "]");
			}
			return;
		}
		setSelections();
	}

	// export registers to the target CSV file
	private void exportCSVFile(File target) {

		try {
			exportCSVData(target);
			try {
				// Waits two seconds before clearing the status bar, which keeps the export message
				// visible for that time.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			statusBar.clear();
		} catch (NeedToCloseException nce) {
			statusBar.setEMessage(exRes.getString("exportCSVabort")
					+ nce.getMessage());
		}
	}

	/**
	 * Writes a header and then one row per register, with every field in double quotes. Only the
	 * name has its inner quotes doubled. An empty register set is rejected before the file is
	 * opened, so no empty file is created.
	 */
	private void exportCSVData(File target) throws NeedToCloseException {
		if (Data.getNumReg() == 0) {
			throw new NeedToCloseException("No registers to export");
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(target)));
		} catch (IOException ioe) {
			throw new NeedToCloseException(ioe.getMessage());
		}
		try {
			out.println("\"Address\",\"Name\",\"Type\",\"Radix\",\"Value\",\"RW\",\"Statement\"");
			Register item = null;
			for (int i = 0; i < Data.getNumReg(); i++) {
				item = Data.getNReg(i);
				String radixValue = "";
				// Integer types print with their fraction cut off: int16, disc/coil and int32 are
				// cast to int (12.7 gives "12"), and uint16/uint32 are cast to long so values
				// above the int range print whole. Other types print as a double, such as "1.5".
				if (item.getType().equals("int16")
						|| item.getType().equals("disc/coil")
						|| item.getType().equals("int32")) {
					radixValue = String.valueOf((int) item.getVal());
				} else if (item.getType().equals("uint16")) {
					radixValue = String.valueOf((long) item.getVal());
				} else if (item.getType().equals("uint32")) {
					radixValue = String.valueOf((long) item.getVal());
				} else {
					radixValue = String.valueOf(item.getVal());
				}
				out.println("\"" + String.valueOf(item.getAddress()) + "\","
						+ "\"" + getEscapedName(item.getName()) + "\","
						+ "\"" + item.getType() + "\","
						+ "\"" + item.getRadix() + "\","
						+ "\"" + radixValue + "\","
						+ "\"" + item.isWriteable() + "\","
						+ "\"" + item.getExpr() + "\"");
			}
			out.flush();
		} finally {
			// The writer is closed even when a row fails, which also flushes anything buffered.
			if (out != null) out.close();
		}
		return;
	}

	/*
	 * Double each quotation mark in a name, for CSV output.
	 */
	private String getEscapedName(String el) {
		StringBuilder strb = new StringBuilder("");
		for (int i = 0; i < el.length(); i++) {
			// For example, a"b becomes a""b, and a name without quotes is copied unchanged.
			if (el.charAt(i) == '"') {
				strb.append('"');
				strb.append(el.charAt(i));
			} else {
				strb.append(el.charAt(i));
			}
		}
		return strb.toString();
	}

	/**
	 * Uses the same snapshot-and-restore pattern as loadXMLFile. Import errors are shown, the
	 * snapshot is reloaded, and the temporary file is deleted in every case.
	 */
	private void importCSVFile(File target) {
		File oldTmpFile = null;
		if ((oldTmpFile = createATempFile(exRes.getString("openabort"))) == null) {
			return;
		}
		try {
			try {
				saveData(oldTmpFile);
			} catch (NeedToCloseException nce) {
				statusBar.setEMessage(exRes.getString("openabort")
						+ exRes.getString("saveerr[") + nce.getMessage() + "]");
				return;
			}
			try {
				importCSVData(target);
			} catch (NeedToCloseException nce) {
				statusBar.setEMessage(exRes.getString("importCSVabort")
						+ nce.getMessage());
				restoreData(oldTmpFile);
				return;
			}

			setSelections();
			frontEnd.getStatusBar().clear();
		} finally {
			if (oldTmpFile != null) oldTmpFile.delete();
		}
	}

	/**
	 * Builds a single Data.Slave for the currently selected slave id and fills it from the CSV
	 * file. The registers are sorted, checked for duplicates, stored through checkRegs, and the
	 * Modbus models are refreshed.
	 */
	private void importCSVData(File target) throws NeedToCloseException {
		Data.Slave newData = new Data.Slave();
		newData.setSlaveId(cRes.getSlaveSettingsData().getSelectedSlaveId());
		ArrayList slavelist = new ArrayList();
		slavelist.add(newData);
		try {
			BufferedReader br = new BufferedReader(new FileReader(target));
			try {
				ArrayList vline = new ArrayList();
				String line = null;
				// The header is read with readLine, so a header cannot contain a quoted line
				// break, unlike the data records.
				if ((line = br.readLine()) == null) {
					throw new NeedToCloseException(exRes.getString("csvheaders"));
				}
				String trimmedLine = line.trim();
				ArrayList headers = parseHeaders(line.trim());
				line = null;
				boolean addaflag = false;
				int linecount = 1;
				while ((line = readVLine(br)) != null) {
					String trimmedVLine = line.trim();
					vline = parseLine(headers, trimmedVLine, linecount, trimmedLine);
					if (vline.size() != 0) {
						// A blank record gives an empty list and is skipped. Every other record
						// must have exactly one value per header.
						if (vline.size() != headers.size()) {
							throw new NeedToCloseException("In line ["
									+ (linecount + 1) + "]"
									+ exRes.getString("csvvalues"));
						}
						Register item = createReg(headers, vline, trimmedVLine, linecount);
						addaflag = true;
						newData.setRegister(item);
					}
					linecount++;
				}
				if (!addaflag) {
					throw new NeedToCloseException(exRes.getString("csvnoregs"));
				}
				// Registers are stored in file order and sorted only after all records are read,
				// so rows may appear in any address order.
				newData.sortRegs();
				newData.anyDupReg();
				checkRegs(null, null, slavelist);
				try {
					updateSlaveModbusModels();
				} catch (ValueException ve) {
					throw new NeedToCloseException(ve.getMessage());
				}
			} catch (IOException ioe) {
				throw new NeedToCloseException(ioe.getMessage(), ioe);
			} catch (EntryFieldException efe) {
				throw new NeedToCloseException(efe.getMessage(), efe);
			} finally {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
		} catch (FileNotFoundException fe) {
			throw new NeedToCloseException(fe.getMessage(), fe);
		}
	}

	// reads one CSV record; a newline inside quotes does not end the record
	String readVLine(BufferedReader br) throws IOException {
		StringBuilder strbld = new StringBuilder();
		int ch;
		int dblquotes = 0;
		// The record keeps its own '\n' and any '\r'; callers trim it. For 1,"a<newline>b",x the
		// first newline follows one quote, an odd count, so reading continues to the next newline.
		while ((ch = br.read()) != -1) {
			strbld.append((char) ch);
			if (ch == '"') {
				dblquotes++;
			} else if (ch == '\n' && dblquotes % 2 == 0) {
				break; // assuming only one entry per line
			}
		}
		// null means end of file with nothing read. A final record without a newline is still
		// returned.
		if (ch == -1 && strbld.length() == 0) {
			return null;
		}
		return strbld.toString();
	}

	/**
	 * Splits the header with parseColumns and unquotes each name. Every name must be non-empty,
	 * and one must be exactly "Address" (case-sensitive), because each register needs an address.
	 */
	private ArrayList parseHeaders(String s) throws NeedToCloseException {
		ArrayList cols = new ArrayList();
		String nxt = null;
		boolean addr = false, empty = false;
		if (s.length() == 0) { // no header, insist
			throw new NeedToCloseException(exRes.getString("csvheaders"));
		}
		cols = parseColumns(s, 0);
		int i;
		for (i = 0; i < cols.size(); i++) {
			nxt = (String) cols.get(i);
			nxt = parseEscaped(nxt, 0);
			if (nxt.equals("")) {
				throw new NeedToCloseException(exRes.getString("csvnoheader"));
			}
			cols.set(i, nxt);
			if (nxt.length() == 0) {
				empty = true;
				break;
			} else if (nxt.equals("Address")) {
				addr = true;
			}
		}
		if (empty) {
			throw new NeedToCloseException(exRes.getString("csvnoheader")
					+ ": [" + (i + 1) + "]");
		} else if (!addr) { // missing Address
			throw new NeedToCloseException(exRes.getString("csvheaders"));
		}
		return cols;
	}

	/**
	 * An empty record returns an empty list, which the caller skips. Each value is unquoted, and
	 * an empty value in the Address column is rejected. Column count is checked by the caller.
	 */
	private ArrayList parseLine(ArrayList headers, String thisline, int linecount, 
			String trimmedLine)	throws NeedToCloseException {
		ArrayList cols = new ArrayList();
		String nxt = null;
		if (thisline.length() == 0) { // empty line
			return cols;
		}
		cols = parseColumns(thisline, linecount);
		for (int i = 0; i < cols.size(); i++) {
			nxt = (String) cols.get(i);
			nxt = parseEscaped(nxt, linecount);
			if (nxt.length() == 0) {
				// if there is no address throw an exception
				if (i < headers.size() && headers.get(i).equals("Address")) {
					throw new NeedToCloseException("Line [" + (linecount + 1)
							+ "] "
							+ exRes.getString("csvnoregaddr"));
				}
			}
			cols.set(i, nxt);
		}
		return cols;
	}

	// check for following problems in a line:
	// a) leading quote of string not closed, e.g. <"abc, de>;
	// b) leading quote of string followed by character before separator, e.g.
	// <"abc"d,>;
	// c) quote mark before trailing quote, character <w> that is not a quote or
	// a separator, e.g. <d"w f">;
	// d) trailing quotation mark is not first character nor following a
	// separator, or preceeding another quotation mark, e.g. <dfg", "rgr">;
	// etc.
	// leading and trailing spaces are stripped off.
	private ArrayList parseColumns(String s, int linecount)
			throws NeedToCloseException {
		ArrayList cols = new ArrayList();
		String nxt = new String();
		// Works by cutting off one column at a time. After each separator, s2 becomes the rest of
		// the line and i goes back to 0. Quoted columns keep their quotes here; parseEscaped
		// removes them later.
		String s2 = s.trim();
		int i = 0, sep = -1;
		boolean endsquotes = false;
		while (i < s2.length()) {
			char ch = s2.charAt(i);
			while (Character.isWhitespace(ch)) {
				i++;
				ch = s2.charAt(i);
			}
			// A comma at the current position means the column is empty, as in "a,,b".
			if (ch == ',') { // column terminator
				nxt = ""; // indicate empty column
				cols.add(nxt);
				sep = i;
			} else if (ch == '"') {
				// whitespace already ignored and csv dupe escaped quotes inside
				// cell handled
				int quotesep = 0; // counter of separators passed while
				// searching for the closing quote
				endsquotes = false;
				int lastindex = 0;
				// Tries successive commas as the end of the quoted column until the text before
				// one of them ends in a real closing quote. In "a,b",c the first comma gives "a,
				// which is rejected, and the second gives "a,b", which is accepted.
				for (sep = 0; sep < s2.length(); sep++) {
					// test if string is terminated between this separator and
					// the next
					sep = nextSepar(s2, sep, quotesep);
					if (sep == -1) {
						nxt = s2.trim(); // reach end of string without
						// terminating match
						lastindex = nxt.length() - 1;
						endsquotes = true;
					} else {
						quotesep++; // find next instance of ','
						nxt = s2.substring(0, sep).trim();
						lastindex = nxt.length() - 1;
					}
					if (validQuotedColumn(s2, nxt, sep, lastindex)) {
						cols.add(nxt);
						break;
					} else if (endsquotes) {
						throw new NeedToCloseException("Line ["
								+ (linecount + 1) + "] "
								+ exRes.getString("csvnocloseq"));
					}
				}
			} else {
				// An unquoted column runs to the next comma, or to the end of the line when there
				// is none.
				sep = s2.indexOf(",");
				if (sep == -1) { // last column in row - done
					nxt = s2.trim();
					cols.add(nxt);
					break;
				} else {
					nxt = s2.substring(0, sep).trim();
					cols.add(nxt);
				}
			}
			if (sep == -1 || endsquotes) { // last column
				break;
			} else {
				// A trailing separator adds one empty last column, so "a," gives the two columns
				// "a" and "".
				if (sep + 1 >= s2.length()) { // separator is last character
					if (cols.size() == 0) { // multi-line cell, so insist match
						// can be found before end of line
						throw new NeedToCloseException(
								"Line [" + (linecount + 1) + "] "
										+ exRes.getString("csvnocloseq"));
					} else if (!nxt.equals(cols.get(cols.size() - 1))) { 
						// multi-line cell, so insist match
						// can be found before end of line
						throw new NeedToCloseException(
								"Line [" + (linecount + 1) + "] "
										+ exRes.getString("csvnocloseq"));
					} else {
						char lastchar = s2.charAt(s2.length() - 1);
						if (lastchar == ',') {
							cols.add("");
						}
						break; // ignore trailing separator (column/comma)
					}
				} else {
					s2 = s2.substring(sep + 1);
				}
				i = 0;
			}
		}
		return cols;
	}

	boolean validQuotedColumn(String s, String nxt, int sep, int lastindex) {
		// A one-character candidate cannot be both the opening and the closing quote.
		if (lastindex == 0) {
			return false;
		}
		// endquote not preceded by another quote
		else if (nxt.charAt(lastindex) == '"'
				&& nxt.charAt(lastindex - 1) != '"') {
			return true;
		} else if (nxt.charAt(lastindex) == '"') {
			// last quote is preceded by quotes; step backwards counting them
			// to decide whether the last quote closes the column
			lastindex--;
			// Counts the quotes in the run before the final quote. For "a""" there are two before
			// the last, an escaped pair, so the last quote closes the column. For "a"" there is
			// one, so the last two quotes are an escaped pair and the column is still open.
			int nquotes = 0;
			while (lastindex >= 0 && nxt.charAt(lastindex) == '"') {
				// if last index is 0, there is an even number of quotes only if
				// this string is the initial quoted string of the line
				if (lastindex == 0) {
					nquotes++;
					break;
				}
				lastindex--;
				nquotes++;
			}
			int rem = nquotes % 2;
			// When the run reaches the start of the column, the opening quote is part of the
			// count. So "" (an empty quoted value) counts one quote before the last, giving an odd
			// count, and is accepted.
			if (lastindex == 0 || lastindex == trimStartString(s)) {
				if (rem != 0) {
					return true;
				}
				return false;
			} else {
				if (rem != 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the index in s of the first comma at or after start, or -1 when there is none.
	 * parseColumns passes the position just after the previous try so each try moves forward.
	 */
	int nextSepar(String s, int start, int nskip) {
		int sep = -1;
		int skippedseps = 0;
		while (skippedseps <= nskip) {
			sep = s.substring(start).indexOf(",");
			if (sep == -1) {
				start = sep;
				break;
			}
			start += sep;
			skippedseps++;
		}
		return start;
	}

	/**
	 * Returns the index of the first non-whitespace character; callers pass strings that contain
	 * some.
	 */
	int trimStartString(String s) {
		int i = 0;
		char ch = s.charAt(i);
		while (Character.isWhitespace(ch)) {
			i++;
			ch = s.charAt(i);
		}
		return i;
	}

	private String parseEscaped(String s, int linecount)
			throws NeedToCloseException {
		char ch = 0;
		int len;
		boolean notescaped = true;
		boolean lastWasQuote = false;
		// remove quotes, if necessary
		String s1 = s;
		StringBuilder result = new StringBuilder(s.length());
		if ((len = s1.length()) == 0) {
			return s1;
		}
		// A value that both starts and ends with a quote is treated as quoted: its outer quotes
		// are removed, and "" or a lone " gives an empty string.
		if (s1.charAt(0) == '"' && s1.charAt(len - 1) == '"') {
			if (len <= 2)
				return "";
			else
				notescaped = false;
			s1 = s1.substring(1, len - 1);
			len = s1.length();
		}
		// Unquoted values may contain neither quotes nor commas. Inside quoted values, a doubled
		// quote becomes one quote, commas are kept, and a single quote followed by another
		// character is rejected; so "a""b" becomes a"b.
		for (int i = 0; i < len; i++) {
			ch = s1.charAt(i);
			if (notescaped) {
				if (ch == '"' || ch == ',') {
					throw new NeedToCloseException("Line [" + (linecount + 1)
							+ "] - " + exRes.getString("csvillegalch") + ": ["
							+ s1 + "]");
				}
				result.append(ch);
				continue;
			}
			else if (ch == '"' && lastWasQuote) { // if last character was quote
				// this is an escaped quote
				result.append(ch);
				lastWasQuote = false;
			} else if (ch == '"' && !lastWasQuote) {
				lastWasQuote = true;
			} else if (lastWasQuote) { // illegal
				throw new NeedToCloseException("Invalid line"
						+ " [" + (linecount + 1) + "]"
						+ " : Unescaped char in col [" + s1 + "]");
			} else if (ch == ',') {
				result.append(ch);
			}

			else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	/*
	 * Create register from values read in from a line of the file, according to
	 * headers.
	 */
	private Register createReg(ArrayList headers, ArrayList cols, String line,
			int linecount) throws NeedToCloseException {
		// Sets register fields by header name. Headers with other names are ignored, and empty
		// values keep the Register defaults, except Statement, where empty sets an empty
		// expression. The Value column is only stored raw here and is fully checked by setRegVal
		// after all columns, so its position relative to Type and Radix does not matter.
		Register item = new Register();
		String val = "";
		for (int i = 0; i < cols.size(); i++) {
			String nxt = (String) cols.get(i);
			String header = (String) headers.get(i);
			assert (nxt.equals("") && header.equals("Address")) == false;
			try {
				if (header.equals("Address")) {
					item.setAddress(ValidApp.validRegAddr(nxt));
				} else if (header.equals("Name")) {
					if (!nxt.equals("")) {
						// no verification at present
						item.setName(nxt);
					}
				} else if (header.equals("Type")) {
					if (!nxt.equals("")) {
						ValidItem.validType(nxt);
						item.setType(nxt.intern());
					}
				} else if (header.equals("Radix")) {
					if (!nxt.equals("")) {
						ValidItem.validRadix(nxt);
						item.setRadix(nxt.intern());
					}
				} else if (header.equals("Value")) {
					if (!nxt.equals("")) {
						item.setVal(ValidItem.parseStrAsDouble(nxt));
					}
					val = nxt;
				} else if (header.equals("RW")) {
					if (!nxt.equals("")) {
						item.setWriteable(ValidItem.validBool(nxt));
					}
				} else if (header.equals("Statement")) {
					// A statement is parsed for the selected slave. A WarnException still accepts
					// it and takes the root node from ExprParse instead, and the stored expression
					// text comes from cRes.getSlaveExprStr.
					LexUnit exp = null;
					if (nxt.equals("")) {
						item.setExpr(nxt.intern());
					}
					if (!nxt.equals("")) {
						try {
							exp = ValidApp.validRegExpr(nxt, cRes
									.getSlaveSettingsData().getSelectedSlaveId());
						} catch (WarnException e) {
							exp = ExprParse.getRootNode();
						}
						item.setExpr(cRes.getSlaveExprStr(nxt));
					}
					item.setRoot(exp);
				}
			} catch (ValidException e) {
				throw new NeedToCloseException("Line [ " + (linecount + 1)
						+ "]: [" + e.getMessage() + "]");
			}
		}
		try {
			setRegVal(val, item);
		} catch (ValidException ve) {
			throw new NeedToCloseException("Line [ " + (linecount + 1) + "] "
					+ ve.getMessage());
		}
		return item;
	}

	// TODO method used both by editor and this method; create a common method
	void setRegVal(String gval, Register currentReg)
			throws ValidException {
		// Checks that the type fits the register, that the current value is in range for its
		// radix, and that the radix and type go together. getValueForRadix signals a bad
		// combination with IllegalArgumentException. gval is then re-parsed as decimal and
		// replaces the value.
		double currentval = currentReg.getVal();
		ValidApp.validRegType(currentReg.getType(), currentReg);
		FieldChecks.checkRangeForDecRadix(
				currentval, currentReg.getType(), Integer.parseInt(currentReg
						.getRadix()));
		try {
			ValidApp.getValueForRadix(currentReg);
		} catch (IllegalArgumentException e) {
			throw new ValidException("Invalid radix or type, or radix invalid for type");
		}
		double newval = ValidApp.validRegVal(gval, currentReg, "10");
		currentReg.setVal(newval);
	}

	/*
	 * Write the current settings and registers to the target file as XML.
	 */
	void saveData(File target) throws NeedToCloseException {
		// The XML is written by XMLWriter using the DTD path from cRes. Open and SAX errors become
		// NeedToCloseException, and the writer is closed on every path.
		String dtdpath = cRes.getDTDPath();
		PrintWriter out = null;
		try {
			try {
				out = new PrintWriter(new BufferedWriter(new FileWriter(target)));
			} catch (IOException ioe) {
				throw new NeedToCloseException(ioe.getMessage());
			}
			XMLWriter xmlout;
			try {
				xmlout = new XMLWriter(dtdpath, out, cRes);
				xmlout.writeXMLDocument();
				out.flush();
			} catch (SAXException se) {
				throw new NeedToCloseException(se.getMessage());
			}
		} finally {
			if (out != null) { out.close(); }
		}
	}

	/*
	 * Check that the environment data file is consistent and complete at the
	 * highest level i.e. that slave Ids of slave settings are consistent and
	 * ordered, and same for slave registers; all regs are preceeded by slave
	 * ids.
	 */
	private void loadXMLData(InputStream istr) 
	throws XMLLoadException, NeedToCloseException {
		// XMLParser serves as DTD, content and error handler, so it collects the parsed objects
		// read below. Parse and I/O errors become XMLLoadException with the original cause kept
		// for loadXMLFile's message.
		XMLReader parser = cRes.getXMLReader();
		XMLParser xmlparser = new XMLParser(cRes);
		try {
			parser.setDTDHandler(xmlparser);
			parser.setContentHandler(xmlparser);
			parser.setErrorHandler(xmlparser);
			parser.parse(new InputSource(
					new BufferedReader(new InputStreamReader(istr))));

		} catch (SAXException e) {
			throw new XMLLoadException(e.getMessage(), e);
		} catch (IOException ioe) {
			throw new XMLLoadException(ioe.getMessage(), ioe);
		}
		// The parser must deliver common settings, slave registers and slave settings, plus
		// environment registers in multi mode; if any is missing an IllegalStateException is
		// thrown.
		Settings commonSets = xmlparser.getCommonSets();
		ArrayList slaveRegisters = xmlparser.getSlaveRegisters();
		ArrayList slaveSettings = xmlparser.getSlaveSettings();
		ArrayList envRegisters = xmlparser.getEnvRegisters();

		if (commonSets == null
				|| slaveRegisters == null
				|| slaveSettings == null
				|| (cRes.getMultiFlag() && envRegisters == null)) {
			throw new IllegalStateException(exRes.getString("illgparse"));
		}

		// In single-slave mode a file may hold at most one slave. When one slave already exists
		// and one is loaded, the loaded register and settings ids must both equal the current
		// slave id.
		if (!cRes.getMultiFlag()) {
			if (slaveRegisters.size() > 1 || slaveSettings.size() > 1) {
				throw new NeedToCloseException(exRes.getString("extraslaves"));
			}
			int slavenum = cRes.getSlaveSettingsData().getSlaveCount();
			if (slavenum > 0 && slaveSettings.size() == 1) {
				assert (slavenum == 1);
				assert (slaveRegisters.size() <= 1);
				assert (slaveSettings.size() <= 1);
				short currslavid = cRes.getSlaveSettingsData().getSelectedSlaveId();
				short loadedregsslaveid = ((Data.Slave) slaveRegisters.get(0)).getSlaveId();
				short loadedsetssllavid = ((Settings) slaveSettings.get(0)).getSlaveId();
				if (currslavid != loadedregsslaveid
						|| currslavid != loadedsetssllavid) {
					throw new NeedToCloseException(exRes.getString("extraslave"));
				}
			}
		}

		// These steps change live state as they go: checkSettings may install common settings,
		// checkRegs stores slave data, and checkSettingsAndRegs merges settings. A later failure
		// therefore depends on the caller reloading the snapshot.
		checkSettings(null, null, commonSets, slaveSettings);
		try {
			checkConsistentSlaveIds(slaveRegisters, slaveSettings);
			checkOrderSlaveIds(slaveRegisters, slaveSettings);
			checkOrderRegs(slaveRegisters);
			checkRegs(null, null, slaveRegisters);
			checkSettingsAndRegs(null, null, slaveSettings);
			if (cRes.getMultiFlag()) checkOrderEnvRegs(envRegisters);
			if (cRes.getMultiFlag()) checkEnvData(null, null, envRegisters);
		} catch (NeedToCloseException nce) {
			// "EOF" is not treated as an error
			if (!nce.getMessage().equals("EOF")) {
				throw nce;
			}
		}
	}

	/**
	 * The register list and the settings list must have the same length, and entries at the same
	 * index must have the same slave id.
	 */
	private void checkConsistentSlaveIds(ArrayList regs, ArrayList settings)
			throws NeedToCloseException {
		if (regs.size() != settings.size()) {
			throw new NeedToCloseException(exRes.getString("slavenum_incon"));
		}
		for (int i = 0; i < regs.size(); i++) {
			if (((Data.Slave) regs.get(i)).getSlaveId() != ((Settings) settings.get(i)).getSlaveId()) {
				throw new NeedToCloseException(exRes.getString("slaveid_incon"));
			}
		}
	}

	/**
	 * Slave ids must be strictly ascending in both lists: 1,3,3 fails as a duplicate of 3, and 3,1
	 * fails as out of order.
	 */
	private void checkOrderSlaveIds(ArrayList regs, ArrayList settings)
			throws NeedToCloseException {
		short prevslaveid = 0, newslaveid;
		if (regs.size() > 0) {
			prevslaveid = ((Data.Slave) regs.get(0)).getSlaveId();
		}
		for (int i = 1; i < regs.size(); i++) {
			newslaveid = ((Data.Slave) regs.get(i)).getSlaveId();
			if (newslaveid < prevslaveid) {
				throw new NeedToCloseException(exRes.getString("slaveid_order[")
						+ prevslaveid + "] [" + newslaveid + "]");
			} else if (newslaveid == prevslaveid) {
				throw new NeedToCloseException(exRes.getString("slaveid_dup[")
						+ prevslaveid + "] ");
			}
			prevslaveid = newslaveid;
		}
		if (settings.size() > 0) {
			prevslaveid = ((Settings) settings.get(0)).getSlaveId();
		}
		for (int i = 1; i < settings.size(); i++) {
			newslaveid = ((Settings) settings.get(i)).getSlaveId();
			if (newslaveid < prevslaveid) {
				throw new NeedToCloseException(exRes.getString("slaveid_order[")
						+ prevslaveid + "] [" + newslaveid + "]");
			} else if (newslaveid == prevslaveid) {
				throw new NeedToCloseException(exRes.getString("slaveid_dup") + prevslaveid + "] ");
			}
			prevslaveid = newslaveid;
		}
	}

	/**
	 * Within each slave, register addresses must be strictly ascending, so duplicates and reversed
	 * pairs are rejected with the slave id in the message.
	 */
	private void checkOrderRegs(ArrayList regs) throws NeedToCloseException {
		for (int i = 0; i < regs.size(); i++) {
			Data.Slave slaveReg = (Data.Slave) regs.get(i);
			int slaveRegsLen = slaveReg.getRegCount();
			int prevregid = 0, newregid;
			if (slaveRegsLen > 0) {
				prevregid = slaveReg.getRegAtIndex(0).getAddress();
			}
			for (int j = 1; j < slaveRegsLen; j++) {
				newregid = slaveReg.getRegAtIndex(j).getAddress();
				if (newregid < prevregid) {
					throw new NeedToCloseException(exRes.getString("slave[")
							+ slaveReg.getSlaveId() + "] " + exRes.getString("regid_order[")
							+ prevregid + "] [" + newregid + "]");
				} else if (newregid == prevregid) {
					throw new NeedToCloseException(exRes.getString("slave[")
							+ slaveReg.getSlaveId() + "] "
							+ exRes.getString("regid_dup[") + prevregid + "]");
				}
				prevregid = newregid;
			}
		}
	}

	/**
	 * Environment register names must be strictly ascending by String.compareTo, which is
	 * case-sensitive: "Temp" sorts before "pressure" because 'T' (84) is below 'p' (112).
	 */
	private void checkOrderEnvRegs(ArrayList regs) throws NeedToCloseException {
		String prevescaped = "", newescaped = "";
		if (regs.size() > 0) {
			prevescaped = ((Register) regs.get(0)).getName();
		}
		for (int i = 1; i < regs.size(); i++) {
			newescaped = ((Register) regs.get(i)).getName();
			if (newescaped.compareTo(prevescaped) < 0) {
				throw new NeedToCloseException(exRes.getString("eregid_order[")
						+ prevescaped + "] [" + newescaped + "]");
			} else if (newescaped.compareTo(prevescaped) == 0) {
				throw new NeedToCloseException(exRes.getString("eregid_dup[")
						+ prevescaped + "]");
			}
			prevescaped = newescaped;
		}
	}

	/**
	 * Hands the list straight to EnvData.storeRegs.
	 */
	private void checkEnvData(File target, String which,
			ArrayList listofprops) {
		EnvData.storeRegs(listofprops);
	}

	/**
	 * Hands the slave list straight to Data.storeSlaves.
	 */
	private void checkRegs(File target, String which, ArrayList regs) {
		Data.storeSlaves(regs);
	}

	private void checkSettings(File target, String which, Settings commonSettings, ArrayList slaveSettings) {
		// Trace stays enabled only when logging goes to the window or a file, and a slave exists
		// either in the loaded list or in current data. Otherwise "enabletrace" is forced to false
		// and runtime logging turned off.
		if (commonSettings.getLogToWin() || commonSettings.getLogToFile()) {
			if (slaveSettings.size() <= 0
					&& slaveSetsData.getSlaveCount() <= 0) {
				commonSettings.setProperty("enabletrace", new Boolean(false));
				cRes.getRuntimeData().setLogging(false);
			} else { // trace can be enabled when there is a slave
				cRes.getRuntimeData().setLogging(Boolean.parseBoolean(commonSettings.getProperty("enabletrace")));
			}
		} else {
			commonSettings.setProperty("enabletrace", new Boolean(false));
			cRes.getRuntimeData().setLogging(false);
		}
		// An empty log path falls back to the configuration directory, and an empty log name to
		// the default from cRes.
		if (commonSettings.getLogPath().equals("")) {
			commonSettings
					.setProperty("logpath", cRes.getConfigDir());
		}
		if (commonSettings.getLogName().equals("")) {
			commonSettings.setProperty("logfile", cRes.getLogName());
		}
		String setsInterfaceType = commonSettings.getInterfaceType();
		// Without the comms package the interface is forced to Socket/TCP, with a warning if the
		// file asked for Serial. Only when the package is present are the common settings
		// installed here through setNewSettings.
		if (!cRes.isaCommsPackage()) {
			commonSettings.setProperty("interfacetype", "Socket");
			commonSettings.setProperty("packettype", "TCP");
			if (setsInterfaceType.equals("Serial")) {
				statusBar.setWMessage(exRes.getString("nocommspkg"));
			}
		} else {
			cRes.setNewSettings(commonSettings);
		}
	}

	/**
	 * All loaded slave settings are merged in one call, and only then are the Modbus models
	 * updated from the merged data.
	 */
	private void checkSettingsAndRegs(File target, String which, ArrayList slaveSettings)
	throws NeedToCloseException {
		slaveSetsData.mergeAllSlaveSettings(slaveSettings); // pass back all
		// slaves together
		try {
			updateSlaveModbusModels();
		} catch (ValueException ve) {
			throw new NeedToCloseException(ve.getMessage());
		}
	}

	/**
	 * For each slave, copies the id, the base and size of the four address maps, and the byte-swap
	 * flag into its model, then has the model check them. The big-value flags are checked before
	 * they are set.
	 */
	void updateSlaveModbusModels() throws ValueException {
		Settings sets = null;
		try {
			for (int i = 0; i < slaveSetsData.getSlaveCount(); i++) {
				sets = slaveSetsData.getSlaveSettings(i); // current internal data
				slaveSetsData.getModbusSlave(i).setSlaveId(sets.getSlaveId());
				AModbusModel model = slaveSetsData.getAModbusModelN(i);
				AddressMap addrBounds = model.getAddressMap();
				addrBounds.getCoilMap().setBase(sets.getCBase());
				addrBounds.getCoilMap().setSize(sets.getCSize());
				addrBounds.getDiscreteInputMap().setBase(sets.getDBase());
				addrBounds.getDiscreteInputMap().setSize(sets.getDSize());
				addrBounds.getInputRegisterMap().setBase(sets.getIBase());
				addrBounds.getInputRegisterMap().setSize(sets.getISize());
				addrBounds.getHoldingRegisterMap().setBase(sets.getHBase());
				addrBounds.getHoldingRegisterMap().setSize(sets.getHSize());
				addrBounds.setByteSwap(sets.getByteSwap());
				model.checkAddressMap(addrBounds);
				BigValueFlags bigvalue = new BigValueFlags(sets.getLittleEndian(),
						sets.getWordRegs(), sets.getWordCount());
				model.checkBigValueFlags(bigvalue);
				model.setBigValueFlags(bigvalue);
			}
		} catch (ValueException ve) {
			// The slave being processed when the error occurred is selected, and its id is
			// prefixed to the message so the user sees which slave failed.
			if (sets != null) {
				short slaveid = sets.getSlaveId();
				slaveSetsData.setSelectedSlaveId(String.valueOf(slaveid));
				throw new ValueException(exRes.getString("slave[") + slaveid + "] " + ve.getMessage());
			}
		}
	}

	/**
	 * Accessors that hand the checkbox and menu items to other classes.
	 */
	JCheckBoxMenuItem getETraceC() {
		return enabletrace;
	}

	JMenuItem getRunSlavesC() {
		return runslaves;
	}

	JMenuItem getServeMastersC() {
		return servemasters;
	}

	JMenuItem getVTraceC() {
		return viewtrace;
	}

	// methods used to load serialized objects
	private ObjectInputStream getInputSt(File file, String msg)
			throws NeedToCloseException {
		// Used by the serialized-object path. Open failures are shown in the status bar first,
		// then turned into NeedToCloseException.
		ObjectInputStream objectStream;
		try {
			objectStream = new ObjectInputStream(new FileInputStream(file));
		} catch (IOException ioe) {
			reportMessage(file, msg, "Can't open file: ", getSMessage(ioe));
			throw new NeedToCloseException("Error");
		}
		return objectStream;
	}

	// methods to serialize objects
	private ObjectOutputStream getOutputSt(File file, String msg)
			throws NeedToCloseException {
		ObjectOutputStream objectStream;
		try {
			objectStream = new ObjectOutputStream(new FileOutputStream(file));
		} catch (IOException ioe) {
			reportMessage(file, msg, "Can't open file: ", getSMessage(ioe));
			throw new NeedToCloseException("");
		}
		return objectStream;
	}

	/**
	 * Shows the flag prefix (F1, F2 or F3 from readAll) with a format error, then aborts with an
	 * empty-message NeedToCloseException.
	 */
	private void DoException(Exception e, String flag, File file, String msg)
			throws NeedToCloseException {
		String em = getSMessage(e);
		reportMessage(file, msg, flag + "Incorrect file format: ", em);
		throw new NeedToCloseException("");
	}

	/**
	 * A null message becomes a single space, so string building never meets null.
	 */
	private String getSMessage(Exception e) {
		return (e.getMessage() == null) ? " " : e.getMessage();
	}

	void writeAnObject(File file, String msg, ObjectOutputStream str, Object o) 
		throws NeedToCloseException {
		try {
			str.writeObject(o);
		} catch (IOException ioe) {
			reportMessage(file, msg, "Error writing to file: ", "");
			throw new NeedToCloseException("");
		}
	}

	/**
	 * Only msg2 and the file name reach the status bar; msg1 and msg3 are not shown.
	 */
	void reportMessage(File file, String msg1, String msg2, String msg3) {
		String e1 = msg2;
		if (file != null) {
			e1 = msg2 + file.toString();
		}
		statusBar.setEMessage(e1);
	}

	/**
	 * The flag picks which stream type to cast to. null is ignored, and close errors are
	 * swallowed.
	 */
	void closeFile(Object next, boolean input) {
		try {
			if (next != null) {
				if (input) {
					((ObjectInputStream) next).close();
				} else {
					((ObjectOutputStream) next).close();
				}
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Writes four objects in a fixed order: common settings, all slave settings, all slave data,
	 * then environment data. readAll reads them back in that same order.
	 */
	private void saveObjects(String msg, JFileChooser chooser) {
		ObjectOutputStream st = null;
		File file;
		if ((file = getFile(chooser, true)) == null) {
			return;
		}
		try {
			st = getOutputSt(file, msg);
			writeAll(file, cRes.getProgName() + ": Saving Settings/Registers", st);
			st.flush();
		} catch (IOException ioe) {
			reportMessage(file, msg, "Error writing to file: ", getSMessage(ioe));
		} catch (NeedToCloseException nce) {
		} finally {
			closeFile(st, false);
		}
	}

	private void writeAll(File file, String msg, ObjectOutputStream st)
			throws NeedToCloseException {
		writeAnObject(file, msg, st, cRes.getCommonSettingsData()); // write common
		// settings
		writeAnObject(file, msg, st, slaveSetsData.getAllSlaveSettings()); // write all
		// slave settings
		writeAnObject(file, msg, st, Data.getAllSlaveData()); // write all slave data
		writeAnObject(file, msg, st, EnvData.getEnvData()); // write env data
	}

	/*
	 * The file is a set of four objects; each is read into a temporary
	 * variable. If reading fails, the temporary variables are discarded.
	 */
	private void readAll(File file, String msg1, ObjectInputStream str)
			throws NeedToCloseException {
		// Reads the four objects into the newXxx fields. An EOFException becomes a
		// NeedToCloseException with message "EOF", which callers treat as a normal end. Class,
		// cast and I/O errors go through DoException with prefixes F1, F2 and F3.
		Settings sets = null;
		try {
			newCommonSettings = (Settings) str.readObject();
			newSlaveSettings = (ArrayList) str.readObject();
			newSlaveData = (ArrayList) str.readObject();
			newEnvData = (ArrayList) str.readObject();
			for (int i = 0; i < newSlaveSettings.size(); i++) {
				sets = (Settings) newSlaveSettings.get(i);
				// TODO no checks at present
			}
		} 
		// following exceptions reported, and abort, since object is being read directly off disk
		catch (EOFException e) {
			throw new NeedToCloseException("EOF");
		} catch (ClassNotFoundException e) {
			DoException(e, "F1: ", file, msg1);
		} catch (ClassCastException e) {
			DoException(e, "F2: ", file, msg1);
		} catch (IOException e) {
			DoException(e, "F3: ", file, msg1);
		}
	}

	/**
	 * The serialized counterpart of loadXMLFile: it snapshots the current objects, loads the
	 * chosen file, and restores the snapshot when loading fails. On success it checks every slave
	 * model and refreshes the views.
	 */
	private void loadAllObjects() {
		String msg = cRes.getProgName() + ": Loading Settings/Registers";
		File oldtmp = null;
		try {
			oldtmp = File.createTempFile("oldsettings", "tmp");
		} catch (IOException ioe) {
			return;
		}
		try {
			saveOldObjects(oldtmp);
		} catch (HandledException he) {
			return;
		}
		if (!loadObjects(msg, loadSaveSetsChooser)) {
			restoreOldObjects(oldtmp);
		} else {
			checkAllSlavesConsistency(oldtmp);
			setSelections();
		}
	}

	/**
	 * Failures are reported where they occur and then signalled by one HandledException, thrown
	 * from finally only after the stream is closed.
	 */
	void saveOldObjects(File oldtmph) throws HandledException {
		ObjectOutputStream saveos = null;
		String msg = cRes.getProgName() + ": Error";
		boolean retsignal = false;
		try {
			saveos = getOutputSt(oldtmph, msg);
			writeAll(oldtmph, msg, saveos);
			saveos.flush();
		} catch (IOException ioe) {
			reportMessage(oldtmph, msg, "Error writing to temporary file: ",
					getSMessage(ioe));
			retsignal = true;
		} catch (NeedToCloseException nce) {
			retsignal = true;
		} finally {
			closeFile(saveos, false);
			if (retsignal) {
				throw new HandledException("");
			}
		}
	}

	/**
	 * Replaces all slaves from the snapshot. Settings and data lists are paired by index, so they
	 * must have the same length and order. Common settings and environment data are installed too.
	 */
	void restoreOldObjects(File oldtmph) {
		ObjectInputStream objectStream = null;
		String msg = cRes.getProgName()
				+ ": Restoring  Settings/Registers from temporary file";
		try {
			objectStream = getInputSt(oldtmph, msg);
			readAll(oldtmph, msg, objectStream);
			slaveSetsData.delAllSlaves();
			cRes.setNewSettings(newCommonSettings);
			for (int i = 0; i < newSlaveSettings.size(); i++) {
				slaveSetsData.addCheckedSlave((Settings) newSlaveSettings.get(i),
						(Data.Slave) newSlaveData.get(i));
			}
			EnvData.setEnvData(newEnvData);
			closeFile(objectStream, true);
		} catch (NeedToCloseException nce) { 
			closeFile(objectStream, true);
			if (nce.getMessage().equals("EOF")) {
			}
		}
	}

	/**
	 * Returns true when the chooser is cancelled or the stream ends with "EOF", so neither case
	 * triggers a restore. The checks run in the same order as in loadXMLData.
	 */
	private boolean loadObjects(String msg, JFileChooser chooser) {
		File file;
		ObjectInputStream objectstream = null;
		boolean ret = true;
		if (cRes.getSlaveSettingsData().getSlaveCount() == 0) {
		}

		if ((file = getFile(chooser, false)) == null) {

			return ret;
		}
		try {
			objectstream = getInputSt(file, msg);
			readAll(file, msg, objectstream);
			checkSettings(file, msg, newCommonSettings, newSlaveSettings);
			checkRegs(file, msg, newSlaveData);
			checkSettingsAndRegs(file, msg, newSlaveSettings);
			checkEnvData(file, msg, newEnvData);
		} catch (NeedToCloseException nce) {
			if (nce.getMessage().equals("EOF")) {
			} else {
				ret = false;
			}
		} finally {
			closeFile(objectstream, true);
		}
		return ret;
	}

	/**
	 * Each slave model runs its own checkModel. The first ValueException shows a warning and
	 * restores the snapshot, and the loop then goes on with the remaining slaves.
	 */
	void checkAllSlavesConsistency(File oldtmph) {
		for (int i = 0; i < slaveSetsData.getSlaveCount(); i++) {
			checkConsistency(oldtmph, i);
		}
	}

	void checkConsistency(File oldtmph, int whichidx) {
		AModbusModel abm;
		try {
			abm = slaveSetsData.getAModbusModelN(whichidx);
			abm.checkModel();
			return;
		} catch (ValueException ve) {
			statusBar.setWMessage(ve.getMessage());
			restoreOldObjects(oldtmph);
			return;
		}
	}

	// Following code is used when unit-testing, only.
	// Requires a full set up, including model and file, etc.
	// ParserTestsNew.testOKReg stores values.
	public boolean readTestFile(String filename, boolean isvalueversion) {
		System.out.println("TEST- FILE [" + filename + "]:");
		// Reads a test file in which each line holds up to seven ':'-separated fields: address,
		// name, value, type, radix, RW and statement. A line where any field starts with '$' is
		// skipped. Each line becomes a register, and results are printed to standard output.
		try {
			testerrorfree = true;
			File file = new File(filename);
			FileInputStream istr = new FileInputStream(file);
			int ch;
			int i2;
			while ((ch = istr.read()) != -1) {
				Register item = new Register();
				boolean cont = false;
				i2 = 0;
				String[] lar = new String[7];
				while (true) { // skip comment
					if (ch == '$') {
						cont = true; // TODO comments not currently used
					}
					lar[i2] = "";
					while (ch != ':' && ch != '\n' && ch != -1) {
						lar[i2] += (char) ch;
						ch = istr.read();
					}
					if (ch == '\n' || ch == -1) {
						break;
					}
					i2++;
					ch = istr.read();
				}
				if (cont) {
					continue;
				}
				// A negative result from storeRegs stops reading further lines, but the
				// consistency check and result still follow.
				if (storeRegs(file, lar, item, isvalueversion) < 0) {
					break;
				}
			}
			try {
				istr.close();
			} catch (IOException e) {
			}

			checkConsistency(file, 0);
			return testerrorfree;
		}

		catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Address, name, type, radix and RW are stored first; value comes after them so it is checked
	 * against the final type and radix, and the statement comes last.
	 */
	int storeRegs(File file, String[] lar, Register item, boolean isvalueversion) {
		for (int i = 0; i < 6; i++) {
			if (i == 2) {
				continue;
			}
			if (storeProperty(lar[i], i, item, isvalueversion) < 0) {
				return -1;
			}
		}
		storeProperty(lar[2], 2, item, isvalueversion);
		storeProperty(lar[6], 6, item, isvalueversion);
		try {
			storeAReg(file, item);
		} catch (NeedToCloseException nce) {
			return -1;
		}
		return 0;
	}

	/**
	 * Adds the register to Data; an EntryFieldException becomes an empty-message
	 * NeedToCloseException, which storeRegs turns into -1.
	 */
	private void storeAReg(File file, Register item)
			throws NeedToCloseException {
		try {
			Data.addReg(item, true);
		} catch (EntryFieldException efe) {
			throw new NeedToCloseException("");
		}
	}

	/**
	 * Mirrors createReg for one test field and prints each field as it goes. A validation error
	 * returns -1; errors from evaluating a statement are printed as NOTOK and do not stop the
	 * test.
	 */
	int storeProperty(String nxt, int arrayindex, Register item, boolean isvalueversion) {
		try {
			if (arrayindex == 0) {
				System.out.print("Address [" + nxt + ":");
				item.setAddress(ValidApp.validRegAddr(nxt));
				System.out.print(nxt + ":");
			} else if (arrayindex == 1) {
				item.setName(nxt);
				System.out.print(nxt + ":");
			} else if (arrayindex == 2) {
				double val = 0.0;
				val = ValidItem.parseStrAsDouble(nxt);
				item.setVal(val);
				ValidApp.validRegType(item.getType(), item);
				FieldChecks.checkRangeForDecRadix(val, item
						.getType(), Integer.parseInt(item.getRadix()));
				try {
					ValidApp.getValueForRadix(item);
				} catch (IllegalArgumentException e) {
					throw new ValidException("Invalid radix or type, or radix invalid for type");
				}
				val = ValidApp.validRegVal(nxt, item, "10");
				item.setVal(val);
				System.out.print(nxt + ":");
			}

			else if (arrayindex == 3) {
				ValidItem.validType(nxt);
				item.setType(nxt);
				System.out.print(nxt + ":");
			} else if (arrayindex == 4) {
				ValidItem.validRadix(nxt);
				item.setRadix(nxt);
				System.out.print(nxt + ":");
			}

			else if (arrayindex == 5) {
				item.setWriteable(ValidItem.validBool(nxt));
				System.out.print(nxt + ":");
			} else if (arrayindex == 6) {
				System.out.print(nxt + ":");
				if (nxt.trim().equals("")) {
					System.out.println("");
				} else {
					short curslaveid = cRes.getSlaveSettingsData().getSelectedSlaveId();
					item.setExpr(nxt.trim());
					// The statement is parsed for the selected slave and the value recalculated
					// before the comparison. A WarnException falls back to the root node from
					// ExprParse, as createReg does.
					try {
						if (!nxt.equals("")) {
							item.setRoot(ValidApp.validRegExpr(nxt, curslaveid));
							item.recalcVal();
							if (checkActualWithExpected(item, isvalueversion) < 0)
								return -1;
						}
					} catch (WarnException e) {
						System.out.println("WarnException [" + e.getMessage() + "]");
						item.setRoot(ExprParse.getRootNode());
						try {
							item.recalcVal();
							if (checkActualWithExpected(item, isvalueversion) < 0)
								return -1;
						} catch (SimulationException e1) {
							System.out.print("NOTOK (SimulationException1) "
									+ e1.getMessage());
						}
					} catch (ValidException ve) {
						System.out.println("NOTOK (ValidException Parser): " + ve.getMessage());
					} catch (SimulationException s1) {
						System.out.print("NOTOK (SimulationException1)" + s1.getMessage());
					}
					System.out.println("");
				}
			}
		} catch (ValidException e) {
			System.out.println("Non-test error: " + e.getMessage());
			return -1;
		}
		return 0;
	}

	int checkActualWithExpected(Register item, boolean isvalueversion) {
		String val1 = "";
		// Value mode looks up the expected number in ParserTestsNew.testOKReg by address and
		// narrows it to the register type before an exact comparison. For int16, 70000.0 narrows
		// through shortValue to 4464.
		if (isvalueversion) {
			double expected = 0.0, actual = 0.0;
			Double eval = (Double) ParserTestsNew.testOKReg.get(item
					.getAddress());
			actual = item.getVal();
			if (item.getType().equals("disc/coil")) {
				expected = eval.byteValue();
			}
			if (item.getType().equals("uint16")) {
				expected = eval.longValue();
			}
			if (item.getType().equals("uint32")) {
				expected = eval.longValue();
			}

			if (item.getType().equals("int16")) {
				expected = eval.shortValue();
			} else if (item.getType().equals("int32")) {
				expected = eval.intValue();
			} else if (item.getType().equals("float32")) {
				expected = eval.floatValue();
			} else if (item.getType().equals("float64")) {
				expected = eval.doubleValue();
			}
			if (actual == expected) {
				System.out.print("TESTS:GOODRESULT: ACTUAL [" + actual
						+ "] EXPECTED [" + expected + "]");
			} else {
				System.out.print("\t\t\t\t\t: BADRESULT: ACTUAL [" + actual
						+ "] EXPECTED [" + expected + "] ");
				testerrorfree = false;
			}
		} else {
			// Name mode takes the expected text after the first '#' in the register name, or the
			// whole name when there is none. A register named "r1#42" with int16 value 42.0
			// formats as "42" and matches.
			String et = "";
			int k = item.getName().indexOf('#');
			if (k < 0)
				et = item.getName();
			else {
				et = item.getName().substring(k + 1);
			}
			// Formatting matches exportCSVData for integer types, but any other type goes through
			// float, so 2.5 prints as "2.5".
			if (item.getType().equals("int32") || item.getType().equals("int16")
					|| item.getType().equals("disc/coil")) {
				val1 = String.valueOf((int) item.getVal());
			} else if (item.getType().equals("uint16")) {
				val1 = String.valueOf((long) item.getVal());
			} else if (item.getType().equals("uint32")) {
				val1 = String.valueOf((long) item.getVal());
			} else {
				val1 = String.valueOf((float) item.getVal());
			}
			if (val1.equals(et)) {
				System.out.print("GOODRESULT: ACTUAL [" + val1
						+ "] EXPECTED [" + et + "]");
			} else {
				System.out.print("\t\t\t\t\tBADRESULT: ACTUAL [" + val1
						+ "] EXPECTED [" + et + "] ");
				testerrorfree = false;
			}
		}
		// Always returns 0; a mismatch only clears testerrorfree.
		return 0;
	}
}
