/*
 * Builds the simulator's main window and drives its run, connect and trace toggles. The
 * constructor pulls resources from CommonResources and builds the tabbed register tables, plus an
 * environment table in multi mode. It chains a window logger and a file logger into a Tracer, then
 * lays out the tool bar, split pane and status bar, and registers property listeners. Each toggle
 * action is shared by a tool-bar button and a menu button. Run starts or interrupts a CycleThread;
 * serve opens or closes a socket or serial link; trace switches logging. Much state is static and
 * is only set by the constructor, so the static getters see null until a FrontEnd exists.
 */
package gui;

import data.CycleThread;
import data.RuntimeData;
import data.SlaveSettings;

import misanix.DDRunPropertyChangeListener;
import misanix.DMyListPropertyChangeListener_Tabpanes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.management.MemoryPoolMXBean;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import modsim.ModSim;

import newsocket.SocketClient;
import newsocket.SocketServer;

import serial.SerialComms;
import serial.SerialCommsIn;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.modbus.Tracer;
import uk.co.norrotec.util.ValueException;

import util.FileLogger;
import util.GenericLogger;
import util.MemoryMonitor;

@SuppressWarnings({"ConstantIfStatement",
	"MagicNumber"
})
/** The main application window.
* 
*/
public class FrontEnd extends JFrame
	implements ComponentMakerI, TargetComponentI, PropertyChangeListener
	{
	// Formats a time of day to the millisecond, for example 14:03:07.250.
	final SimpleDateFormat						fullTime =
		new SimpleDateFormat("HH:mm:ss.SSS");
	// Final, so it must be assigned exactly once; the constructor does so near its end from
	// MemoryMonitor.getHeapPool().
	final MemoryPoolMXBean						heappool;
	// Holds a 100000-character buffer. On an OutOfMemoryError the exception handler nulls this
	// before System.gc(), which makes the buffer collectable and gives the error dialog room to be
	// built.
	public static StringBuffer					memReserve			= new StringBuffer(
																100000);

	// The default frame size of 800 by 450 is used for setSize, windowSize and the horizontal
	// centring.
	int											wwidth				= 800;
	int											wheight				= 450;

	// A static reference to the most recently constructed frame; inner classes and the EDT
	// exception handler use it as the dialog parent and to reach the status bar.
	static FrontEnd								outer;
	// When this is "Slave", setSockConnect takes the server role; any other value makes it a
	// socket client.
	private String								end;
	private static AMenuBar						menuBar;
	private AToolBar							toolBar;
	private StatusBar							statusBar;
	private static EditSlavesD					editslaves;
	private static CommonTabbedPane				ctabPane;
	private static JTabbedPane					tabPane;
	private static JSplitPane					splitPane;
	private static Dimension					tabPaneMinSize;
	private static EnvTable						envtable;
	// Only created when the multi flag is set; otherwise it stays null, and getEnvModel returns
	// null.
	private static EnvRegisterTableModel		envmodel;		//unique
	private static JScrollPane					envscrollPane;
	private static ArrayList					slaveTableModels;	//register map list
	private static JToggleButton				runslaves;
	private static Dimension					windowSize;

	private static boolean						registration;

	private SlaveSettings						slaveSetsData;

	private boolean								commsPackage		= false;

	// Volatile, so a write made through setInterruptedFlag or setSockConnect is seen by any thread
	// that reads it through getInterruptedFlag.
	private volatile static boolean				interruptedFlag;
	private static SerialComms					connection;	//Transport server connection
	private static SerialCommsIn				connectedT;			//Transport client connection

	private static SocketServer					connectedS;			//Transport server connection
	private static SocketClient					connectedC;			//Transport client connection

	static SerialConnection						modbusConnection;

	final CommonResources						cRes;
	static ResourceBundle						exRes;
	static ResourceBundle						guiRes;
	RuntimeData									runtimeData;

	String										simTitle;
	String										slaveTitle;
	JPanel										bottomPanel;
	JPanel										verybottomPanel;

	public FrontEnd(String end, final CommonResources cRes)
		{
		this.cRes = cRes;
		exRes = this.cRes.getExRes();
		guiRes = this.cRes.getGuiRes();
		runtimeData = this.cRes.getRuntimeData();

		this.end = end;
		Dimension screenSize;
		int screenWidth;
		// Assigned before anything else is built, because the anonymous handlers and the actions
		// refer to outer rather than to this.
		outer = this; //this is how we refer to the outer class below

		setTitle(this.cRes.getProgName() + guiRes.getString("frontendtitle"));
		// Static, so each new frame clears any interrupt left by an earlier server stop.
		interruptedFlag = false;

		statusBar = new StatusBar("", new Dimension(wwidth, 40), this.cRes);
		statusBar.setName("maindialog");
		// The status bar is stored in cRes before the tables, help, loggers and bars, each of
		// which is handed cRes, are constructed.
		this.cRes.setStatusBar(statusBar);

		// Multi mode adds an environment register table shown in the lower half of the split pane.
		if (this.cRes.getMultiFlag())
			{
			this.envmodel = new EnvRegisterTableModel(this, this.cRes);
			this.envtable = new EnvTable(this.envmodel, this, this.cRes);
			this.envscrollPane = new JScrollPane(this.envtable);
			}
		//TabbedPane management
		ctabPane = new CommonTabbedPane(this, this.cRes, this.cRes.getSlaveSettingsData());
		tabPane = ctabPane.getTabPane(); //tab pane

		HelpDialog help = new HelpDialog(this, ModSim.class, this.cRes);
		this.cRes.setHelp(help);

		final WindowLogger modbusLogger = new WindowLogger(this, this.cRes);
		this.cRes.setModbusLogger(modbusLogger);

		// Set up logging

		final FileLogger file = new FileLogger(this.cRes);
		// GenericLogger receives both the window logger and the file logger; the Tracer wraps it
		// and is published through cRes.
		final GenericLogger logger = new GenericLogger(this, this.cRes, modbusLogger,
			file);

		final Tracer trace = new Tracer(logger);
		this.cRes.setTracer(trace);

		final Container contentPane = this.getContentPane();

		// Construct bottomPanel
		bottomPanel = new JPanel();

		final Border lowerEmptyBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);

		this.slaveSetsData = this.cRes.getSlaveSettingsData();
		simTitle = this.cRes.getCommonSettingsData().getSimName();

		// Must run before the border is made, because it sets the slaveTitle field that the border
		// text reads.
		makeSlaveTitle(this.slaveSetsData.getSelectedSlaveIdString());

		// createPanelTitle inserts its own space, so a sim name of "Pump" gives a title such as
		// "Pump.  " followed by the slave title, with two spaces.
		this.bottomPanel.setBorder(this.createPanelTitle(lowerEmptyBorder, simTitle + ". ",
			slaveTitle));

		this.bottomPanel.setLayout(new BoxLayout(this.bottomPanel, BoxLayout.Y_AXIS));
		if (this.cRes.getMultiFlag())
			{
			// Construct verybottomPanel
			this.verybottomPanel = new JPanel();

			this.verybottomPanel.setLayout(new BoxLayout(this.verybottomPanel,
				BoxLayout.Y_AXIS));
			this.verybottomPanel.setBorder(this.createPanelTitle(lowerEmptyBorder, simTitle
				+ ". ", guiRes.getString("envtable")));
			}

		this.bottomPanel.add(this.tabPane);
		if (this.cRes.getMultiFlag())
			{
			this.verybottomPanel.add(this.envscrollPane);
			}

		this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The top pane takes 70% of any extra height on resize and the bottom pane takes 30%.
		this.splitPane.setResizeWeight(0.7);
		// populate it with components in preferred order
		this.splitPane.setTopComponent(this.bottomPanel);
		// Without multi mode the split pane's bottom stays empty.
		if (this.cRes.getMultiFlag())
			{
			this.splitPane.setBottomComponent(this.verybottomPanel);
			}

		// Menu bar and tool bar
		this.menuBar = new AMenuBar(this, this.cRes);
		this.setJMenuBar(this.menuBar);
		this.cRes.setMenuBar(this.menuBar);

		this.toolBar = new AToolBar(this, this.cRes);

		// One action instance is bound to both the tool-bar toggle and the menu toggle, and it
		// receives the same array, so both controls share one text, tooltip, accelerator and
		// selected state.
		final AbstractButton[] t_buts =
			{ this.toolBar.getETraceC(), this.menuBar.getETraceC() };
		final TraceAction traceAction =
			new TraceAction(guiRes.getString("trace"), guiRes
				.getString("enabletrace_tp"), null, KeyStroke.getKeyStroke(
				KeyEvent.VK_T, ActionEvent.CTRL_MASK), t_buts, new Boolean(false));

		for (int butctr = 0; butctr < t_buts.length; butctr++)
			{
			// setAction reconfigures each button from the action, so the Ctrl+T accelerator and
			// the label come from the resource bundle.
			t_buts[butctr].setAction(traceAction);
			}

		// The run toggles use Ctrl+R and the serve toggles use Ctrl+I, set up in the same way as
		// trace.
		this.runslaves = this.toolBar.getRunSlavesC();
		final AbstractButton[] rs_buts =
			{ this.toolBar.getRunSlavesC(), this.menuBar.getRunSlavesC() };
		final RunslavesAction runslavesAction =
			new RunslavesAction(guiRes.getString("runsim"), guiRes
				.getString("runsim_tp"), null, KeyStroke.getKeyStroke(KeyEvent.VK_R,
				ActionEvent.CTRL_MASK), rs_buts, new Boolean(false));

		for (int butctr = 0; butctr < rs_buts.length; butctr++)
			{
			rs_buts[butctr].setAction(runslavesAction);
			}

		final AbstractButton[] sm_buts =
			{ this.toolBar.getServeMastersC(), this.menuBar.getServeMastersC() };
		final ServemastersAction servemastersAction =
			new ServemastersAction(guiRes.getString("servem"), guiRes
				.getString("servem_tp"), null, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				ActionEvent.CTRL_MASK), sm_buts, new Boolean(false));
		for (int butctr = 0; butctr < sm_buts.length; butctr++)
			{
			sm_buts[butctr].setAction(servemastersAction);
			}

		contentPane.add(this.toolBar.getToolBar(), BorderLayout.PAGE_START);

		contentPane.add(this.splitPane, BorderLayout.CENTER);

		contentPane.add(this.statusBar, BorderLayout.SOUTH);

		// Size the frame
		this.windowSize = new Dimension(this.wwidth, this.wheight);
		// windowSize keeps the initial size for getWindowSize; it is not updated when the user
		// resizes.
		this.setSize(this.wwidth, this.wheight);

		// Evaluate screen dimensions
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenWidth = (int) screenSize.getWidth();

		// Position frame centred horizontally at the top of the screen
		this.setLocation((screenWidth - this.wwidth) / 2, 0);

		// Make program taskbar icon
		final ClassLoader loader = FrontEnd.class.getClassLoader();
		final String imageRef =
			this.cRes.getImagePath() + "wings.png";
		// The icon is loaded from the image path in cRes through the class loader, so it is found
		// on the classpath rather than the file system.
		final URL imgURL = loader.getResource(imageRef);
		final ImageIcon image1 = new ImageIcon(imgURL);
		final Image image2 = image1.getImage();
		this.setIconImage(image2);

		// Changes to the slave list go to a listener that maintains the tab pane, and runtime data
		// changes go to DDRunPropertyChangeListener.
		this.slaveSetsData.addPropertyChangeListener(new DMyListPropertyChangeListener_Tabpanes(
			this, ctabPane));

		this.cRes.getRuntimeData().addPropertyChangeListener(
			new DDRunPropertyChangeListener(this, this, this.cRes.getSlaveSettingsData(), this.cRes));

		// This frame listens only to "simname" and "selectedlistitem", the two names that
		// propertyChange matches.
		this.cRes.getCommonSettingsData().addPropertyChangeListener("simname",
			this);
		this.cRes.getSlaveSettingsData().addPropertyChangeListener(
			"selectedlistitem", this);
		// Define the uncaught exception handler for the event dispatch thread
		
		SwingUtilities.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				Thread.currentThread()
					.setUncaughtExceptionHandler(
						new MyThreadUncaughtExceptionHandler(outer));
				}
			});
		

		// Memory Monitor
		this.heappool = MemoryMonitor.getHeapPool();
		// The memory monitor runs on its own thread, started as the last step of construction.
		final Thread thr = new Thread(new MemoryMonitor());
		thr.start();

	}

	class MyThreadUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler
		{
		FrontEnd	frontEnd;

		MyThreadUncaughtExceptionHandler(FrontEnd frontEnd)
			{
			this.frontEnd = frontEnd;
			}

		@Override
		public String toString()
			{
			return "MyThreadUncaughtExceptionHandler";
			}

		@Override
		public void uncaughtException(Thread th, Throwable thex)
			{
			final String message;

			// For a maximum heap of 268435456 bytes, dividing by 1048576 puts "256M)]" at the end
			// of the message.
			if (thex instanceof OutOfMemoryError)
				{
				memReserve = null;
				System.gc();
				message = exRes.getString("shutdown")
					+ exRes.getString("outofmem")
					+ Runtime.getRuntime().maxMemory() / 1048576 + "M)]";
				}
			else
				{
				// Any other throwable is reported by its toString, and its stack trace goes to
				// standard error.
				message = exRes.getString("shutdown") + thex.toString();
				thex.printStackTrace();
				}
			// Show the error on the event dispatch thread, then exit

			SwingUtilities.invokeLater(new Runnable()
				{
				@Override
				public void run()
					{
					JOptionPane.showMessageDialog(outer, message, MyThreadUncaughtExceptionHandler.this.frontEnd.cRes
						.getProgName() + ": System Error", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
					}
				});
			}
		}

	@Override
	public String toString()
		{
		return "(FrontEnd)";
		}

	Dimension getWindowSize()
		{
		return windowSize;
		}

	public StatusBar getStatusBar()
		{
		return this.statusBar;
		}

	public String getHelpResource()
		{
		// A program name of "ModSim" gives "modsim.html".
		return this.cRes.getProgName().toLowerCase() + ".html";
		}

	private Border createPanelTitle(Border lowerEmptyBorder, String simTitle,
		String headTitle)
		{

		TitledBorder subTitle = null;
		// The title sits on an empty border with a 3-pixel top inset, left-justified, in the
		// default font (null) and blue.
		subTitle = BorderFactory.createTitledBorder(lowerEmptyBorder,
				simTitle + " " + headTitle,
				TitledBorder.LEFT,
				TitledBorder.DEFAULT_JUSTIFICATION,
				null, Color.BLUE);

		return subTitle;
		}

	// Listen to property changes
	@Override
	public void propertyChange(PropertyChangeEvent pe)
		{
		// The cast assumes both watched properties carry String values; any other type throws
		// ClassCastException.
		final String peString = (String) pe.getNewValue();

		final Border lowerEmptyBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);
		if (pe.getPropertyName().equals("simname"))
			{
			// Rebuilds both border titles only when the new name differs from the trimmed current
			// one; the slave title is remade as well, so the slave name is looked up again.
			if (!peString.equals(simTitle.trim()))
				{
				simTitle = peString;
				makeSlaveTitle(this.slaveSetsData.getSelectedSlaveIdString());
				this.bottomPanel.setBorder(this.createPanelTitle(lowerEmptyBorder, simTitle
					+ ". ", slaveTitle));
				if (this.cRes.getMultiFlag())
					{
					this.verybottomPanel
						.setBorder(this.createPanelTitle(lowerEmptyBorder, simTitle
							+ ". ", guiRes.getString("envtable")));
					}
				}
			}
		else if (pe.getPropertyName().equals("selectedlistitem"))
			{
			// The slave border is redrawn only when the new value differs from the trimmed title
			// text currently shown.
			if (!peString.equals(slaveTitle.trim()))
				{
				makeSlaveTitle(peString);
				this.bottomPanel.setBorder(this.createPanelTitle(lowerEmptyBorder, simTitle
					+ ". ", slaveTitle));
				}
			}
		}

	private void makeSlaveTitle(String peString)
		{
		// The name is looked up even when the id is empty, but it is only used in multi mode with
		// a non-empty id.
		final String slaveName = this.cRes.getSlaveSettingsData().getNameForSlaveId(peString);
		slaveTitle = guiRes.getString("slavetable");

		// With id "3" and slave name "Boiler", multi mode appends "3: Boiler" to the "slavetable"
		// resource text, and single mode appends just "3". An empty id leaves the bare resource
		// text.
		if (!peString.equals(""))
			{
			if (this.cRes.getMultiFlag())
				slaveTitle = slaveTitle + peString + ": "
					+ slaveName;
			else
				slaveTitle = slaveTitle + peString;
			}
		}

	public static RegisterTableModel getAModel(short listIx)
		{
		// Expects the tab for this id to be a JScrollPane wrapping an ATable, as makeComponent
		// builds it. A missing tab throws IllegalStateException with the id and "]" appended to
		// the message.
		final JScrollPane acomp = (JScrollPane) ctabPane
				.getTabComponentForId(String.valueOf(listIx));
		if (acomp != null)
			{
			final ATable atable = (ATable) acomp.getViewport()
					.getView();
			return atable.getTableModel();
			}
		throw new IllegalStateException(exRes.getString("noslaveid")
			+ listIx + "]");
		}

	public static JTable getATable(short listIx)
		{
		final JScrollPane acomp = (JScrollPane) ctabPane
				.getTabComponentForId(String.valueOf(listIx));
		if (acomp != null)
			{
			return (JTable) acomp.getViewport().getView();
			}
		throw new IllegalStateException(exRes.getString("noslaveid")
			+ listIx + "]");
		}

	public static EnvRegisterTableModel getEnvModel()
		{
		return envmodel;
		}

	public static EnvTable getEnvTable()
		{
		return envtable;
		}

	public static void setEnvRegisterValues()
		{
		// Repaints every environment row. With zero rows the range becomes 0 to -1.
		envmodel.fireTableRowsUpdated(0, envmodel.getRowCount() - 1);
		}

	public void setRegisterValues(boolean isSim)
		{
		final short temp = this.slaveSetsData.getSelectedSlaveId();

		// Checked only when assertions are enabled; a zero id otherwise goes on to the tab lookup.
		assert temp != 0;

		// The tab lookup runs twice, once for the model and once for its row count.
		getAModel(temp).fireTableRowsUpdated(0,
			getAModel(temp).getRowCount() - 1);
		}

	@Override
	public Component makeComponent(String listIx_s)
		{
		Component panel = null;
		RegisterTableModel regmodel = null;
		ATable atable;

		// Parses the slave id, so "5" gives 5; a non-numeric string throws NumberFormatException.
		// The new model is wrapped in an ATable inside a scroll pane.
		regmodel = new RegisterTableModel(this, Short.parseShort(listIx_s),
			this.cRes);
		atable = new ATable(regmodel, outer, this.cRes);
		panel = new JScrollPane(atable);
		return panel;
		}

	@Override
	public void updateComponent(Component ptable)
		{
		((ATable) ((JScrollPane)ptable).getViewport().getView()).getTableModel()
			.updateAllRegisterTable();
		}

	public static boolean getRegistration()
		{
		return registration;
		}

	public static void setRegistration(boolean _registration)
		{
		registration = _registration;
		}

	public ResourceBundle getExRes()
		{
		return exRes;
		}

	public static boolean getInterruptedFlag()
		{
		return interruptedFlag;
		}

	public static void setInterruptedFlag(boolean _interruptedFlag)
		{
		interruptedFlag = _interruptedFlag;
		}

	public static SerialComms getConnection()
		{
		return connection;
		}

	public static void setConnection(SerialComms connection)
		{
		FrontEnd.connection = connection;
		}

	public static void setConnectedT(SerialCommsIn connectedT)
		{
		FrontEnd.connectedT = connectedT;
		}

	public static SerialCommsIn getConnectedT()
		{
		return connectedT;
		}

	public static SerialConnection getModbusConnection()
		{
		return modbusConnection;
		}

	public static void setModbusConnection(SerialConnection _modbusConnection)
		{
		modbusConnection = _modbusConnection;
		}

	// Synchronized on the frame, so a start and a stop cannot interleave. The server path marks
	// the runtime as connected at once; the client path does not set that flag here.
	synchronized void setSockConnect(boolean selected)
		{
		if (selected)
			{
			if (this.end.equals("Slave"))
				{
				connectedS = new SocketServer(this.end, this, this.cRes);
				this.cRes.getRuntimeData().setConnected(true);
				connectedS.setDaemon(true);
				connectedS.start();
				}
			else
				{
				connectedC = new SocketClient(this.end, this, this.cRes);
				connectedC.setDaemon(true);
				connectedC.start();
				}
			}
		else
			{
			if (this.end.equals("Slave"))
				{
				// The server is stopped by setting the shared flag and interrupting it, and its
				// reference is kept; the client is interrupted and its reference dropped.
				interruptedFlag = true;
				connectedS.interrupt();
				}
			else
				{
				connectedC.interrupt();
				connectedC = null;
				}
			}

		}

	// Only clears the four static references; it does not interrupt or close any thread or port.
	public static void resetConnections()
		{
		connection = null;
		//Transport client connection
		connectedT = null;
		connectedS = null;
		connectedC = null;
		}	

	@Override
	public void setTargetSelection(String target, boolean targetState)
		{
		// Keeps the paired tool-bar and menu toggles in step with state changed elsewhere.
		if (target.equals("runslaves"))
			{
			toolBar.getRunSlavesC().setSelected(targetState);
			menuBar.getRunSlavesC().setSelected(targetState);
			}
		else if (target.equals("servemasters"))
			{
			toolBar.getServeMastersC().setSelected(targetState);
			menuBar.getServeMastersC().setSelected(targetState);
			// Turning serve off clears the interrupt flag and drops every connection reference.
			if (targetState == false)
				{
				FrontEnd.interruptedFlag = targetState;
				resetConnections();
				}
			}
		}

	@Override
	public void setTargetEnabled(boolean targetState)
		{
		}

	@Override
	public void setTargetEnabled(String target, boolean targetState)
		{
		// With assertions enabled this accepts only enabling; a false value fails here.
		assert targetState;
		if (target.equals("runslaves"))
			{
			toolBar.getRunSlavesC().setEnabled(targetState);
			menuBar.getRunSlavesC().setEnabled(targetState);
			}
		else if (target.equals("servemasters"))
			{
			toolBar.getServeMastersC().setEnabled(targetState);
			menuBar.getServeMastersC().setEnabled(targetState);
			}
		}

	/** Button listeners */
	@SuppressWarnings("hiding")
	class RunslavesAction extends GuiFactory.AnAction
		{
		/**
		 * Holds the thread started by the last run selection, which deselection interrupts.
		 */
		CycleThread	cycleThread			= null;

		RunslavesAction(String text, String desc, Integer mnemonic,
			KeyStroke accel, AbstractButton[] comps, Boolean selected)
			{
			super(text, desc, mnemonic, accel, comps, selected);
			}

		@Override
		public String toString()
			{
			return "\n>>>>" + "FrontEnd" + "."
				+ "RunSlavesAction listener" + "<<<<<<";
			}

		@Override
		public void actionPerformed(ActionEvent actionEvent)
			{
			boolean selected = ((AbstractButton) actionEvent.getSource()).isSelected();
			// Copies the clicked button's state onto the action, and from there to its paired
			// button.
			this.setSelected(selected);
			if (selected)
				{
				// A new cycle thread is started only if the runtime is not already simulating, so
				// repeated selects do not start a second thread.
				if (runtimeData.isSimulating() != selected)
					{
					runtimeData.setSimulating(selected);
					this.cycleThread = new CycleThread(FrontEnd.this, cRes);
					cycleThread.setDaemon(true);
					cycleThread.start();
					}
				outer.statusBar.clear();
				}
			else
				{
				// Disabling the action also disables both bound buttons in Swing, before the cycle
				// thread is interrupted.
				setEnabled(selected);
				this.cycleThread.interrupt();
				}
			}
		}

	class ServemastersAction extends GuiFactory.AnAction
		{
		ServemastersAction(String text, String desc, Integer mnemonic,
			KeyStroke accel, AbstractButton[] comps, Boolean selected)
			{
			super(text, desc, mnemonic, accel, comps, selected);
			}

		@Override
		public String toString()
			{
			return ">>>>FrontEnd.ServemastersAction listener<<<<<<";
			}

		@Override
		public void actionPerformed(ActionEvent actionEvent)
			{
			boolean ltest;
			boolean selected =
				((AbstractButton) actionEvent.getSource()).isSelected();
			this.setSelected(selected);
			if (selected)
				{
				try {
					// Validates the slave settings before any connection. On a ValueException the
					// message goes to the status bar, the toggle is cleared and nothing connects.
					slaveSetsData.checkModel();
					}
				catch (ValueException vex)
					{
					statusBar.setEMessage(vex.getMessage());
					ltest = false;
					this.setSelected(ltest);
					return;
					}
				}
			if (selected == false)
				setEnabled(selected);
			// Returns when the connection state already matches the request, for example when
			// serve is selected while a link is already up.
			if (cRes.getRuntimeData().isConnected() == selected)
				return; //may already have connected

			if (selected)
				outer.statusBar.clear();

			
			// An interface type of "Socket" uses the socket threads; any other type goes through
			// MakeSerialConnect, whose IOException ends the handler without a message.
			if (cRes.getCommonSettingsData().getInterfaceType().equals("Socket"))
				setSockConnect(selected);					
			else 
				{
				MakeSerialConnect msc = new MakeSerialConnect(outer, cRes);
				try {
					msc.setSerConnect(selected);
				} catch (IOException e) {
					return;
				}
				}
			}
		}

	/**
	 * Action to carry out the TraceAction menu selection.
	 */

	@SuppressWarnings("hiding")
	class TraceAction extends GuiFactory.AnAction
		{
		TraceAction(String text, String desc, Integer mnemonic,
			KeyStroke accel, AbstractButton[] comps, Boolean selected)
			{
			super(text, desc, mnemonic, accel, comps, selected);
			}

		@Override
		public String toString()
			{
			return "TraceAction";
			}

		@Override
		public void actionPerformed(ActionEvent actionEvent)
			{
			boolean selected =
				((AbstractButton) actionEvent.getSource()).isSelected();
			this.setSelected(selected);
			// Switches logging in the runtime data and also stores the trace setting in the common
			// settings.
			cRes.getRuntimeData().setLogging(selected);
			cRes.getCommonSettingsData().setEnableTrace(selected);
			}
		}

	void repaintFrame()
		{
		// Paints at once through getGraphics instead of queueing a repaint; the Graphics object is
		// disposed afterwards because this method created it.
		Graphics g = this.getGraphics();
		this.paint(g);
		g.dispose();
		}

	}
