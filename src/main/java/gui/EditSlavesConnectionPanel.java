/*
 * A Swing panel lets the user pick a packet type and a connection interface, then edit either
 * socket host and port or serial line settings, kept in step with the shared Settings object from
 * CommonResources. The constructor builds the packet combo, then createMainPanel builds the
 * selection row and a display panel. The display panel holds both the socket and serial
 * sub-panels, showing one at a time, and the interface combo swaps them. isNewEntry compares every
 * visible widget with Settings to decide whether Apply is enabled, and EditActionListener writes
 * only changed values back and pushes serial settings to a live connection.
 * CommonSettingsPropertyChangeListener copies Settings changes made elsewhere into the widgets.
 */
package gui;

import data.Settings;

import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import uk.co.norrotec.io.SerialConnection;

/**
 * Inherits cRes, buttonPanel, statusBar, ifocus and the tfListen, tfDocListen and tfPopupListen
 * fields used below from EditSlavesD.LeafSubPanel.
 */
public class EditSlavesConnectionPanel extends EditSlavesD.LeafSubPanel {

	/**
	 * Help page returned by getHelpResource when the multi flag in cRes is off.
	 */
	String helpResource = "editinterf.html";
	/**
	 * Static handle to the most recently constructed instance, assigned in the constructor.
	 */
	static EditSlavesConnectionPanel newouter;
	boolean commsPackage = false;

	ResourceBundle exRes;
	ResourceBundle guiRes;
	FrontEnd frontEnd;
	Settings commonSets;
	/**
	 * The packet combo and its label, placed in the top row of the selection panel; they must be
	 * assigned before createMainPanel runs.
	 */
	JComponent initialFocus;
	JLabel initialFocusLabel;
	
	Dimension displayPanelSize = new Dimension(450, 250);
	Dimension selectionSize = new Dimension(200, 200);
	/**
	 * Preferred size applied to the packet, interface, serial port and speed combos.
	 */
	Dimension comboSize = new Dimension(100, 20);

	/* Socket panel components */

	JLabel hostLabel;
	JLabel portLabel;
	JTextField hosttf;
	JTextField porttf;

	/* Main panel components */

	JPanel displayPanel;
	JPanel socketPanel;
	JPanel serialPanel;
	JComboBox packetcb;
	JComboBox interfacecb;
	JLabel packetLabel;
	JLabel interfaceLabel;

	/* Serial panel components */

	JComboBox portcb;
	JComboBox speedcb;
	JComboBox paritycb;
	JComboBox databcb;
	JComboBox stopbcb;
	JComboBox	rtscb;
	/**
	 * The three RTS buttons in display order: High, Flow Control, RS485.
	 */
	JRadioButton[] rt_list;
	/**
	 * One group per serial option; the text of the selected button is the value compared with and
	 * stored in Settings, so the button labels must equal the Settings strings.
	 */
	ButtonGroup p_opts;
	ButtonGroup db_opts;
	ButtonGroup sb_opts;
	ButtonGroup rt_opts;

	/* How we listen */

	ActionListener clisten;

	/**
	 * Order matters: clisten must be set before any combo or radio button is created because each
	 * is given it as a listener, and the packet combo must exist before createMainPanel lays it
	 * out.
	 */
	EditSlavesConnectionPanel(JFrame frame, String name, String title, Window window,
		CommonResources tRes) {

		super(name, title, window, tRes);
		newouter = this;
		this.frontEnd = (FrontEnd)frame;
		exRes = CommonResources.getExRes();
		guiRes = CommonResources.getGuiRes();
		commonSets = CommonResources.getCommonSettingsData();
		
		clisten = tfListen;

		// getDefaultSelection turns the stored packet type into an index among the three labels
		// and throws if it matches none of them.
		String[] packetItems = new String[3];
		packetLabel =
			new JLabel(guiRes.getString("pkttype_lab"));
		packetItems[0] = guiRes.getString("tcp");
		packetItems[1] = guiRes.getString("rtu");
		packetItems[2] = guiRes.getString("ascii");
		packetcb =
			GuiFactory.createCombo("packets",packetItems, 
			getDefaultSelection(packetItems, commonSets.getPacketType()),
			null,packetLabel, guiRes.getString("pkttype_tp"),
			KeyEvent.VK_K, new EventListener[] { clisten });
		packetcb.setPreferredSize(comboSize);
		ifocus = packetcb;
		
		initialFocus = packetcb;
		initialFocusLabel = packetLabel;

		// Apply button presses run EditActionListener, which copies the widgets into Settings.
		buttonPanel.setApplyListener(new EditActionListener());

		add(createMainPanel(), BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		
		// Only the "servemasters" property of the runtime data is watched here, by a listener that
		// is given this panel.
		CommonResources.getRuntimeData().addPropertyChangeListener("servemasters", 
			new PRunPropertyChangeListener(this, null, tRes));
		// Keeps the widgets in step when Settings is changed outside this panel.
		commonSets.addPropertyChangeListener(new CommonSettingsPropertyChangeListener());
	}

	/*** GUI Setup ***/

	JPanel createMainPanel() {

		// createDisplayPanel must run here because it also fills the socketPanel and serialPanel
		// fields that the interface listeners swap in.
		JPanel mainPanel = GuiFactory.createPanel();

		JPanel selectionPanel = createSelectionPanel();
		displayPanel = createDisplayPanel();

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		mainPanel.add(selectionPanel);
		mainPanel.add(displayPanel);

		return mainPanel;
	}

	/**
	 * Lays out the packet and interface label and combo pairs together with four empty labels that
	 * serve as filler cells in the grid.
	 */
	JPanel createSelectionPanel() {

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(gbl);

		interfaceLabel =
			new JLabel(guiRes.getString("interface_lab"));

		String[] interfaceItems = new String[2];
		interfaceItems[0] = guiRes.getString("socket");
		interfaceItems[1] = guiRes.getString("serial");
		interfacecb =
			GuiFactory.createCombo("interfaces", interfaceItems,
			getDefaultSelection(interfaceItems, commonSets.getInterfaceType()), null,
			interfaceLabel, guiRes.getString("intfctype_tp"), KeyEvent.VK_I, null);
		// Selects by the raw stored string after the index-based default; when the string is one
		// of the items this repeats the same choice.
		interfacecb.setSelectedItem(cRes.getCommonSettingsData().getInterfaceType());
		interfacecb.setPreferredSize(comboSize);
		// The listener is attached only after the initial selection is made, so building the panel
		// does not trigger a panel swap.
		interfacecb.addActionListener(new InterfaceActionListener());

		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			5, 5);
		gbl.setConstraints(initialFocusLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(initialFocus, gbc);
		JLabel emptyLabel1 = new JLabel("");
		JLabel emptyLabel2 = new JLabel("");
		JLabel emptyLabel3 = new JLabel("");
		JLabel emptyLabel4 = new JLabel("");
		GuiFactory.makeConstraints(gbc, 2, 0, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(emptyLabel1, gbc);
		GuiFactory.makeConstraints(gbc, 3, 0, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(emptyLabel2, gbc);
		GuiFactory.makeConstraints(gbc, 0, 1, 0, 1, 1, 0.5, 0.0,
			5, 5);
		gbl.setConstraints(interfaceLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 1, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(interfacecb, gbc);
		GuiFactory.makeConstraints(gbc, 2, 1, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(emptyLabel3, gbc);
		GuiFactory.makeConstraints(gbc, 3, 1, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(emptyLabel4, gbc);

		selectionPanel.add(initialFocusLabel);
		selectionPanel.add(initialFocus);
		selectionPanel.add(emptyLabel1);
		selectionPanel.add(emptyLabel2);
		selectionPanel.add(interfaceLabel);
		selectionPanel.add(interfacecb);
		selectionPanel.add(emptyLabel3);
		selectionPanel.add(emptyLabel4);

		return selectionPanel;
	}

	/**
	 * When the chosen interface differs from Settings, Serial is refused without a comms package;
	 * otherwise Apply is enabled. When it matches Settings, the other fields decide through
	 * enableApplyIfNew. The display panel is then rebuilt.
	 */
	class InterfaceActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {

			// Refreshes the shared commonSets field, which the Apply path also reads.
			commonSets = cRes.getCommonSettingsData();		

			String newInterface = (String)
				interfacecb.getSelectedItem();
			if (!commonSets.getInterfaceType().equals(newInterface)) {

				/* If Serial and no comms package fail */

				if (newInterface.equals("Serial") &&
					!cRes.isaCommsPackage()) {
					statusBar.setEMessage(exRes.getString("nocomms"));
					// Selecting Socket fires this listener again, and that second pass shows the
					// socket panel.
					interfacecb.setSelectedItem("Socket");
					return;
				}
				else
					buttonPanel.setEnabled(ButtonPanel.APPLY, true);
			}
			else
				enableApplyIfNew();

			// Removing and re-adding the child, followed by revalidate and repaint, makes Swing
			// lay out and draw the swapped sub-panel.
			displayPanel.removeAll();
			if (newInterface.equals("Socket"))
				displayPanel.add(socketPanel);
			else
				displayPanel.add(serialPanel);
			displayPanel.revalidate();
			displayPanel.repaint();
		}
	}

	/**
	 * The local displayPanel shadows the field, and the caller assigns the result. Both sub-panels
	 * are built once and kept, so switching interface keeps edits made in the hidden one.
	 */
	JPanel createDisplayPanel() {

		JPanel displayPanel = GuiFactory.createPanel();

		socketPanel = createSocketPanel();
		serialPanel = createSerialPanel();

		displayPanel.add(socketPanel);

		return displayPanel;
	}

	/**
	 * Builds the serial port and speed combos and four radio groups (parity, data bits, stop bits,
	 * RTS), each group in its own small panel, all laid out by the same GridBagLayout, which
	 * stores constraints per component.
	 */
	JPanel createSerialPanel() {

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel serialPanel = GuiFactory.createPanel();
		serialPanel.setLayout(gbl);

		/* Make the labels */

		JLabel portLabel =
			GuiFactory.createLabel(guiRes.getString("port_lab"),
			guiRes.getString("serport_tp"), GuiFactory.UNDEF);
		JLabel speedLabel =
			GuiFactory.createLabel(guiRes.getString("speed_lab"),
			guiRes.getString("speed_tp"), GuiFactory.UNDEF);
		JLabel parityLabel =
			GuiFactory.createLabel(guiRes.getString("parity_lab"),
			guiRes.getString("parity_tp"), KeyEvent.VK_A);
		JLabel databLabel =
			GuiFactory.createLabel(guiRes.getString("datab_lab"),
			guiRes.getString("datab_tp"), KeyEvent.VK_D);
		JLabel stopbLabel =
			GuiFactory.createLabel(guiRes.getString("stopb_lab"),
			guiRes.getString("stopb_tp"), KeyEvent.VK_T);
		JLabel rtsLabel =
			GuiFactory.createLabel(guiRes.getString("rts_lab"),
			guiRes.getString("rts_tp"), KeyEvent.VK_R);

		/* Create the combo boxes */

		String[] portItems = cRes.getSerialPortList();
		int initVal = 0;

		/*
		 * See if no port names available then set initVal to -1 to
		 * make sure the first item doesn't get selected
		 */

		if (portItems.length == 0)
			initVal = -1;

		/* Store the PopupMenuListener away for later use */
		
		tfPopupListen = new EditSlavesD.MyPopupMenuListener();
		portcb =
			GuiFactory.createCombo("ports", portItems,
			initVal, Boolean.TRUE, portLabel, guiRes.getString("serport_tp"),
			KeyEvent.VK_P, new EventListener[]
			{ clisten, tfDocListen, tfPopupListen });
		tfPopupListen.storeCombo(portcb);

		// Eight speed labels; getDefaultSelection throws if the stored speed is not one of them.
		String[] speedItems = new String[8];
		speedItems[0] = guiRes.getString("spd_12");
		speedItems[1] = guiRes.getString("spd_24");
		speedItems[2] = guiRes.getString("spd_48");
		speedItems[3] = guiRes.getString("spd_96");
		speedItems[4] = guiRes.getString("spd_192");
		speedItems[5] = guiRes.getString("spd_384");
		speedItems[6] = guiRes.getString("spd_576");
		speedItems[7] = guiRes.getString("spd_1152");
		speedcb =
			GuiFactory.createCombo("speeds", speedItems,
			getDefaultSelection(speedItems, commonSets.getSpeed()), Boolean.FALSE, 
			speedLabel, guiRes.getString("speed_tp"), KeyEvent.VK_S,
			new EventListener[]
			{ clisten } );
		portcb.setPreferredSize(comboSize);
		speedcb.setPreferredSize(comboSize);

		/* Create the parity radio buttons */
		
		p_opts = new ButtonGroup();
		
		// Each parity button starts selected only if the stored parity equals its literal; for
		// example, a stored "Odd" selects parityOdd alone.
		String parity = commonSets.getParity();

		JRadioButton parityNone =
			GuiFactory.createRadioButton(guiRes.getString("par_none"),
			new Boolean(parity.equals("None")), parityLabel, null, GuiFactory.UNDEF,
			new EventListener[] { clisten });
		JRadioButton parityOdd =
			GuiFactory.createRadioButton(guiRes.getString("par_odd"),
			new Boolean(parity.equals("Odd")), null, null, GuiFactory.UNDEF,
			new EventListener[] { clisten });
		JRadioButton parityEven =
			GuiFactory.createRadioButton(guiRes.getString("par_even"),
			new Boolean(parity.equals("Even")), null, null, GuiFactory.UNDEF,
			new EventListener[] { clisten });
		p_opts.add(parityNone);
		p_opts.add(parityOdd);
		p_opts.add(parityEven);

		JPanel parityPanel = new JPanel();
		parityPanel.setLayout(gbl);
		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(parityNone, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(parityOdd, gbc);
		GuiFactory.makeConstraints(gbc, 2, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(parityEven, gbc);

		parityPanel.add(parityNone);
		parityPanel.add(parityOdd);
		parityPanel.add(parityEven);

		/* Create the data bits radio buttons */
		
		String data = commonSets.getData();
		// Seven is added to the group before eight, so the group scans it first when reading or
		// setting a choice.
		db_opts = new ButtonGroup();

		JRadioButton databits8 =
			GuiFactory.createRadioButton(guiRes.getString("datab_8"),
			new Boolean(data.equals("8")), null, null, GuiFactory.UNDEF,
			new EventListener[] { clisten} );
		JRadioButton databits7 =
			GuiFactory.createRadioButton(guiRes.getString("datab_7"),
			new Boolean(data.equals("7")), databLabel, null, GuiFactory.UNDEF,
			new EventListener[] { clisten } );
		db_opts.add(databits7);
		db_opts.add(databits8);

		JPanel dataBitsPanel = new JPanel();
		dataBitsPanel.setLayout(gbl);
		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(databits7, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(databits8, gbc);

		dataBitsPanel.add(databits7);
		dataBitsPanel.add(databits8);

		/* Create the stop bit radio buttons */
		
		String stop = commonSets.getStop();
		sb_opts = new ButtonGroup();

		JRadioButton stopbit1 =
			GuiFactory.createRadioButton(guiRes.getString("stopb_1"),
			new Boolean(stop.equals("1")), stopbLabel, null, GuiFactory.UNDEF,
			new EventListener[] { clisten } );
		JRadioButton stopbit2 =
			GuiFactory.createRadioButton(guiRes.getString("stopb_2"),
			new Boolean(stop.equals("2")), null, null, GuiFactory.UNDEF,
			new EventListener[] { clisten } );
		sb_opts.add(stopbit1);
		sb_opts.add(stopbit2);

		JPanel stopBitsPanel = new JPanel();
		stopBitsPanel.setLayout(gbl);
		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(stopbit1, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(stopbit2, gbc);

		stopBitsPanel.add(stopbit1);
		stopBitsPanel.add(stopbit2);

		/* Setup RTS Panel */

		String rts = commonSets.getRTS();

		// Stored RTS values "High", "Flow Control" and "RS485" select the matching button and are
		// the only texts setRTSParamsIfConnected accepts.
		rt_opts = new ButtonGroup();

		JRadioButton rtsHigh =
			GuiFactory.createRadioButton(guiRes.getString("rts_high"),
			new Boolean(rts.equals("High")), rtsLabel, null, GuiFactory.UNDEF,
			new EventListener[]
			{ clisten } );
		JRadioButton rtsFlow =
			GuiFactory.createRadioButton(guiRes.getString("rts_flow"),
			new Boolean(rts.equals("Flow Control")), null, null, GuiFactory.UNDEF,
			new EventListener[]
			{ clisten } );
		JRadioButton rtsRS485 =
			GuiFactory.createRadioButton(guiRes.getString("rts_rs485"),
			new Boolean(rts.equals("RS485")), null, null, GuiFactory.UNDEF,
			new EventListener[]
			{ clisten } );
		rt_list = new JRadioButton[]{ rtsHigh, rtsFlow, rtsRS485 };
		rt_opts.add(rtsHigh);
		rt_opts.add(rtsFlow);
		rt_opts.add(rtsRS485);

		JPanel rtsPanel = new JPanel();
		rtsPanel.setLayout(gbl);
		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(rtsHigh, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(rtsFlow, gbc);
		GuiFactory.makeConstraints(gbc, 2, 0, 0, 1, 1, 0.5, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		gbl.setConstraints(rtsRS485, gbc);

		rtsPanel.add(rtsHigh);
		rtsPanel.add(rtsFlow);
		rtsPanel.add(rtsRS485);

		// Insets for each row of the serial grid; the left inset of 20 indents every label, and
		// the radio rows get extra top spacing.
		Insets labelInset = new Insets(0, 20, 1, 0);
		Insets packetFirstControlInset = new Insets(5, 5, 5, 0);
		Insets radioLabelInset = new Insets(10, 20, 1, 0);
		Insets radioGroupInset = new Insets(10, 0, 1, 0);
		Insets rtsLabelInset = new Insets(5, 20, 1, 0);
		Insets rtsGroupInset = new Insets(5, 0, 1, 0);
		Insets parityLabelInset = new Insets(15, 20, 1, 0);
		Insets parityGroupInset = new Insets(20, 0, 1, 0);

		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.0, 0.0,
			5, 5,
			labelInset);
		gbl.setConstraints(portLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 0, 0, 1, 1, 0.0, 0.0,
			10,
			5, packetFirstControlInset);
		gbl.setConstraints(portcb, gbc);
		GuiFactory.makeConstraints(gbc, 2, 0, 0, 1, 1, 0.0, 0.0,
			5, 5,
			labelInset);
		gbl.setConstraints(speedLabel, gbc);
		GuiFactory.makeConstraints(gbc, 3, 0, 0, 1, 1, 0.0, 0.0,
			10,
			5, packetFirstControlInset);
		gbl.setConstraints(speedcb, gbc);

		GuiFactory.makeConstraints(gbc, 0, 2, 0, 1, 1, 0.0, 0.0,
			5, 5,
			radioLabelInset);
		gbl.setConstraints(databLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 2, 0, 1, 1, 0.0, 0.0,
			5, 5,
			radioGroupInset);
		gbl.setConstraints(dataBitsPanel, gbc);
		GuiFactory.makeConstraints(gbc, 2, 2, 0, 1, 1, 0.0, 0.0,
			5, 5,
			radioLabelInset);
		gbl.setConstraints(stopbLabel, gbc);
		GuiFactory.makeConstraints(gbc, 3, 2, 0, 1, 1, 0.0, 0.0,
			5, 5,
			radioGroupInset);
		gbl.setConstraints(stopBitsPanel, gbc);

		GuiFactory.makeConstraints(gbc, 0, 3, 0, 1, 1, 0.0, 0.0,
			5, 5,
			parityLabelInset);
		gbl.setConstraints(parityLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 3, 0, 3, 1, 0.0, 0.0,
			5, 5,
			parityGroupInset);
		gbl.setConstraints(parityPanel, gbc);

		GuiFactory.makeConstraints(gbc, 0, 4, 0, 1, 1, 0.0, 0.0,
			5, 5,
			rtsLabelInset);
		gbl.setConstraints(rtsLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 4, 0, 3, 1, 0.0, 0.0,
			5, 5,
			rtsGroupInset);
		gbl.setConstraints(rtsPanel, gbc);

		// Every component that received constraints above is added here; components missing from
		// this list would not be shown.
		serialPanel.add(portLabel);
		serialPanel.add(portcb);
		serialPanel.add(speedLabel);
		serialPanel.add(speedcb);
		serialPanel.add(parityLabel);
		serialPanel.add(parityPanel);
		serialPanel.add(databLabel);
		serialPanel.add(dataBitsPanel);
		serialPanel.add(stopbLabel);
		serialPanel.add(stopBitsPanel);
		serialPanel.add(rtsLabel);
		serialPanel.add(rtsPanel);

		return serialPanel;
	}

	JPanel createSocketPanel() {

		// Reads Settings fresh from cRes instead of using the commonSets field.
		Settings commonSets = cRes.getCommonSettingsData();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel socketPanel = GuiFactory.createPanel();

		socketPanel.setLayout(gbl);

		hostLabel = new JLabel(guiRes.getString("host_lab"));
		hosttf = GuiFactory.createTextField(20,
			commonSets.getSockHost(), hostLabel, guiRes.getString("host_tp"),
			KeyEvent.VK_O, new EventListener[] { tfDocListen });
		// Both text fields report edits through tfDocListen, and the numeric socket port is shown
		// as text, so all later comparisons are string comparisons.
		portLabel = new JLabel("Port:");
		porttf =
			GuiFactory.createTextField(20, String.valueOf(commonSets.getSockPort()),
			portLabel, guiRes.getString("port_tp"), KeyEvent.VK_P,
			new EventListener[] { tfDocListen });

		GuiFactory.makeConstraints(gbc, 0, 2, 0, 1, 1, 0.5, 0.0,
			5, 5);
		gbl.setConstraints(portLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 3, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(porttf, gbc);
		GuiFactory.makeConstraints(gbc, 0, 0, 0, 1, 1, 0.5, 0.0,
			5, 5);
		gbl.setConstraints(hostLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1, 1, 0, 1, 1, 0.5, 0.5,
			5, 5);
		gbl.setConstraints(hosttf, gbc);

		socketPanel.add(portLabel);
		socketPanel.add(porttf);
		socketPanel.add(hostLabel);
		socketPanel.add(hosttf);

		return socketPanel;
	}

	/*** Overriding methods ***/
	
	public ActionListener getApplyActionListener(){ return new EditActionListener(); }

	/**
	 * A set multi flag selects the leaf help page; otherwise the default page is used.
	 */
	public String getHelpResource() {

		if (cRes.getMultiFlag())
			return "editinterfleaf.html";
		else
			return helpResource;
	}

	/**
	 * Restores every widget from Settings. Apply is disabled last, so the panel ends with Apply
	 * off whatever the listeners fired by these setters did.
	 */
	public void resetFields() {
		
		Settings commonSets = cRes.getCommonSettingsData();
		packetcb.setSelectedItem(commonSets.getPacketType());
		String newInterface = commonSets.getInterfaceType(); 
		// Changing the selection fires InterfaceActionListener, which swaps the display panel.
		interfacecb.setSelectedItem(newInterface);
		resetSocketFields();
		resetSerialFields();
		if (newInterface.equals("Socket"))
			displayPanel.add(socketPanel);
		else
			displayPanel.add(serialPanel);
		buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	}

	void resetSocketFields() {

		Settings commonSets = cRes.getCommonSettingsData();

		hosttf.setText(commonSets.getSockHost());
		porttf.setText(String.valueOf(commonSets.getSockPort()));
	}

	void resetSerialFields() {

		Settings commonSets = cRes.getCommonSettingsData();

		// Both sub-panels are reset, not only the visible one, so a later interface switch shows
		// stored values.
		portcb.setSelectedItem(commonSets.getSerPort());
		speedcb.setSelectedItem(commonSets.getSpeed());
		resetSelectedRadioButton(commonSets.getData(), db_opts);
		resetSelectedRadioButton(commonSets.getStop(), sb_opts);
		resetSelectedRadioButton(commonSets.getParity(), p_opts);
		resetSelectedRadioButton(commonSets.getRTS(), rt_opts);
	}

	/**
	 * Selects the first button whose text equals value; ButtonGroup then clears the others. A
	 * value with no matching button, such as "9" for data bits, throws.
	 */
	private void resetSelectedRadioButton(String value, ButtonGroup opts) {

		JRadioButton button;

		Enumeration e = opts.getElements();
		while(e.hasMoreElements()) {
			button = (JRadioButton)e.nextElement();
			if (button.getText().equals(value)) {
				button.setSelected(true);
				return;
			}
		}
		throw new RuntimeException("One radio button MUST be selected");
	}

	/**
	 * The packet and interface controls always follow newStatus, but only the sub-panel matching
	 * the selected interface is toggled; dir is not read.
	 */
	public void setPanelEnabled(boolean newStatus, int dir) {

		packetcb.setEnabled(newStatus);
		packetLabel.setEnabled(newStatus);
		interfacecb.setEnabled(newStatus);
		interfaceLabel.setEnabled(newStatus);

		if (interfacecb.getSelectedItem().equals("Socket"))
			setSocketPanelEnabled(newStatus);
		else
			setSerialPanelEnabled(newStatus);
	}

	private void setSocketPanelEnabled(boolean newStatus) {

		hosttf.setEnabled(newStatus);
		porttf.setEnabled(newStatus);
		hostLabel.setEnabled(newStatus);
		portLabel.setEnabled(newStatus);
	}

	/**
	 * Only the port combo is toggled on the serial side. Reaching this without a comms package
	 * throws.
	 */
	private void setSerialPanelEnabled(boolean newStatus) {

		if (!cRes.isaCommsPackage())
			throw new
				IllegalArgumentException("Serial should not be selected");

		portcb.setEnabled(newStatus);
	}
	
	/* Return the index of value in the list */
	
	private int getDefaultSelection(String[] list, String value) {

		for(int i = 0; i < list.length; i++)
			if (value.equals(list[i]))
				return i;

		throw new IllegalArgumentException("Inconsistent list item label");
	}
	
	/**
	 * Same as enableApplyIfNew, including clearing the status bar.
	 */
	public void enableApplyButtonEnabledIfNew() {
		
		enableApplyIfNew();
	}
	
	/**
	 * Same check as enableApplyIfNew, but leaves the status bar untouched.
	 */
	public void enableApplyButtonIfNew() {
		
		boolean newEntry;
		
		newEntry = isNewEntry();
		buttonPanel.setEnabled(ButtonPanel.APPLY, newEntry);
	}
	
	public void enableApplyIfNew() {

		boolean newEntry;
		
		newEntry = isNewEntry();
		buttonPanel.setEnabled(ButtonPanel.APPLY, newEntry);
		statusBar.clear();
	}
	
	/**
	 * A changed packet type or interface counts as new at once; otherwise only the fields of the
	 * selected interface are compared.
	 */
	private boolean isNewEntry() {

		Settings commonSets = cRes.getCommonSettingsData();
		String newInterface = (String) interfacecb.getSelectedItem();
		
		if (!commonSets.getPacketType().equals(packetcb.getSelectedItem()) ||
			!commonSets.getInterfaceType().equals(interfacecb.getSelectedItem()))
			return true;
		else {
			if (newInterface.equals("Serial")) {
				// The port is checked against both the editor text and the selected item, so a
				// typed but uncommitted port name also counts as a change.
				if (!commonSets.getSerPort().equals(portcb.getEditor().getItem()) ||
					!commonSets.getSerPort().equals(portcb.getSelectedItem()) ||
					!commonSets.getSpeed().equals(speedcb.getSelectedItem()) ||
					!commonSets.getData().equals(getSelectedRadioButtonText(db_opts)) ||
					!commonSets.getStop().equals(getSelectedRadioButtonText(sb_opts)) ||
					!commonSets.getParity().equals(getSelectedRadioButtonText(p_opts)) ||
					!commonSets.getRTS().equals(getSelectedRadioButtonText(rt_opts)))
					return true;
			}
			else if (!commonSets.getSockHost().equals(hosttf.getText().trim()) ||
						!String.valueOf(commonSets.getSockPort()).equals(porttf.getText().trim()))
				return true;
		}
		return false;
	}

	/*** Action Listeners ***/

	class EditActionListener implements ActionListener {

		public String toString() { return "Apply listener"; }

		/**
		 * Interface and packet are written before the socket or serial fields. If socket port
		 * validation fails, the method returns with those two already stored and Apply still
		 * enabled.
		 */
		public void actionPerformed(ActionEvent ae) {

			commonSets = cRes.getCommonSettingsData();
			String newInterface;

			newInterface = getInterface();
			getPacket();

			if (newInterface.equals("Socket")) {
				if (!setSocketFields())
					return;
			}
			else
				setSerialFields();

			buttonPanel.setEnabled(ButtonPanel.APPLY, false);
			cRes.getStatusBar().clear();
		}
	}

	/**
	 * Returns the text of the selected button, which is the value stored in Settings; throws if
	 * the group has no selection.
	 */
	private String getSelectedRadioButtonText(ButtonGroup opts) {

		JRadioButton button;
		Enumeration e = opts.getElements();

		while(e.hasMoreElements()) {
			button = (JRadioButton)e.nextElement();
			if (button.isSelected())
				return button.getText();
		}
		throw new RuntimeException("One radio button MUST be selected");
	}

	/**
	 * Like the other get methods below, this one calls a Settings setter only when the widget
	 * value differs from the stored one.
	 */
	private void getPacket() {

		String packet = (String) packetcb.getSelectedItem();
		if (!packet.equals(commonSets.getPacketType()))
			commonSets.setPacketType(packet);
	}

	private String getInterface() {

		String newInterface = (String) interfacecb.getSelectedItem();
		if (!newInterface.equals(commonSets.getInterfaceType()))
			commonSets.setInterfaceType(newInterface);
		
		return newInterface;
	}

	/**
	 * setSerPortParams takes no arguments, so all six Settings values are written before it is
	 * called; the RTS mode is then pushed separately.
	 */
	private void setSerialFields() {

		getSerPort();
		getSerSpeed();
		getSerData();
		getSerStop();
		getSerParity();
		getSerRTS();
		setParamsIfConnected();
		setRTSParamsIfConnected(getSelectedRadioButtonText(rt_opts));
	}

	/**
	 * A selected index of -1 means the text typed in the editor is not in the list; that text is
	 * used and also selected in the combo.
	 */
	private void getSerPort() {

		String serialPort = (String) portcb.getSelectedItem();
		if (portcb.getSelectedIndex() == -1) {
			serialPort = (String) portcb.getEditor().getItem();
			portcb.setSelectedItem(serialPort);
		}
		if (!serialPort.equals(commonSets.getSerPort()))
			commonSets.setSerPort(serialPort);
	}

	private void getSerSpeed() {

		String serialSpeed = (String) speedcb.getSelectedItem();
		if (!serialSpeed.equals(commonSets.getSpeed()))
			commonSets.setSpeed(serialSpeed);
	}

	private void getSerData() {

		String dataBits = getSelectedRadioButtonText(db_opts);
		if (!dataBits.equals(commonSets.getData()))
			commonSets.setData(dataBits);
	}

	private void getSerStop() {

		String stopBits = getSelectedRadioButtonText(sb_opts);
		if (!stopBits.equals(commonSets.getStop()))
			commonSets.setStop(stopBits);
	}

	private void getSerParity() {

		String parity = getSelectedRadioButtonText(p_opts);
		if (!parity.equals(commonSets.getParity()))
			commonSets.setParity(parity);
	}

	private void getSerRTS() {

		String rtsRS485 = getSelectedRadioButtonText(rt_opts);
		if (!rtsRS485.equals(commonSets.getRTS()))
			commonSets.setRTS(rtsRS485);
	}

	/**
	 * Serial parameters are pushed only when runtime data reports a connection and both the
	 * connection and its master are non-null. A failure is shown on the status bar, not thrown.
	 */
	private void setParamsIfConnected() {

		if (cRes.getRuntimeData().isConnected() &&
			(FrontEnd.getConnection() != null) &&
			(FrontEnd.getConnection().getMaster() != null)) {
			try {
				FrontEnd.getConnection().setSerPortParams();
			}
			catch (IOException ioe) {
				statusBar.setEMessage(getSMessage(ioe));
			}
		}
	}

	/**
	 * Maps the button text to the lowercase mode string for SerialConnection, for example "Flow
	 * Control" to "flow". An unknown text throws IllegalArgumentException, which the IOException
	 * handler does not catch.
	 */
	private void setRTSParamsIfConnected(String data) {

		SerialConnection connection;

		if (cRes.getRuntimeData().isConnected()) {
			connection = FrontEnd.getModbusConnection();
			try {
				if (data.equals("High"))
					connection.setRtsControl("high");
				else if (data.equals("Flow Control"))
					connection.setRtsControl("flow");
				else if (data.equals("RS485"))
					connection.setRtsControl("rs485");
				else
					throw new IllegalArgumentException();
			}
			catch (IOException ioe) {
				statusBar.setEMessage(getSMessage(ioe));
			}
		}
	}

	/**
	 * ValidApp.getSockPort checks the port text and is given the status bar; when it returns false
	 * nothing more is written. Only the host is written by this class.
	 */
	private boolean setSocketFields() {

		if (!ValidApp.getSockPort(porttf.getText().trim(),
			statusBar))
			return false;

		else {
			getHost();
			return true;
		}
	}

	public void getHost() {

		String host = hosttf.getText().trim();
		if (!commonSets.getSockHost().equals(host))
			commonSets.setSockHost(host);
	}

	/**
	 * Turns a null exception message into an empty string for the status bar.
	 */
	private String getSMessage(Exception e) {

		return (e.getMessage()==null) ? "" : e.getMessage();
	}

	/*** Models-GUI minimizing PropertyChange Listener ***/

	class CommonSettingsPropertyChangeListener implements PropertyChangeListener {

		public String toString() {
			return
				"CommonSettingsPropChListener " + "EditSlavesConnection";
		}

		/**
		 * The new value is cast to String, so every watched property, including the socket port,
		 * must be sent as a String. Each branch writes a widget only when it differs from the
		 * value, to avoid needless listener events. Unknown property names are ignored.
		 */
		public void propertyChange(PropertyChangeEvent pce) {

			String model = pce.getPropertyName();
			String data = (String)pce.getNewValue();
			
			if (model.equals("packet")) {
				if (!data.equals(packetcb.getSelectedItem()))
					packetcb.setSelectedItem(data);
				else
					return;
			}
			else if (model.equals("interface")) {
				if (!data.equals(interfacecb.getSelectedItem())) {
					// As in InterfaceActionListener, the visible sub-panel is replaced and the
					// display panel is laid out again.
					interfacecb.setSelectedItem(data);
					displayPanel.removeAll();
					if (data.equals("Socket"))
						displayPanel.add(socketPanel);
					else
						displayPanel.add(serialPanel);
					displayPanel.revalidate();
					displayPanel.repaint();
				}
				else
					return;
			}
			else if (model.equals("sockethost")) {
				if (!data.equals(hosttf.getText().trim()))
					hosttf.setText(data);
				else
					return; 				
			}
			else if (pce.getPropertyName().equals("socketport")) {
				if (!data.equals(porttf.getText().trim()))
					porttf.setText(data);
				else
					return;
			}
			else if (model.equals("serialport")) {
				if (!data.equals(portcb.getSelectedItem()))
					portcb.setSelectedItem(data);
				else
					return;
			}
			else if (model.equals("speed")) {
				if (!data.equals(speedcb.getSelectedItem()))
					speedcb.setSelectedItem(data);
				else
					return;
			}
			else if (model.equals("databits")) {
				// resetSelectedRadioButton throws if the new value matches no button text in the
				// group.
				if (!data.equals(getSelectedRadioButtonText(db_opts)))
					resetSelectedRadioButton(data, db_opts);
				else
					return;
			}
			else if (model.equals("stopbits")) {
				if (!data.equals(getSelectedRadioButtonText(sb_opts)))
					resetSelectedRadioButton(data, sb_opts);
				else
					return;
			}
			else if (model.equals("parity")) {
				if (!data.equals(getSelectedRadioButtonText(p_opts)))
					resetSelectedRadioButton(data, p_opts);
				else
					return;
			}
			else if (model.equals("rts")) {
				if (!data.equals(getSelectedRadioButtonText(rt_opts)))
					resetSelectedRadioButton(data, rt_opts);
				else
					return;
			}
		}
	}
}
