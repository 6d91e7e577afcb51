package gui;

import data.Data;
import data.Register;
import data.SlaveSettings;

import error.EntryFieldException;
import error.WarnException;

import misanix.MyListPropertyChangeListener;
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
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Panel for editing the expression attached to one register of one slave. Apply checks the trimmed
 * text with ValidApp.getRegExpr and then refreshes that register's row in the slave's table model.
 */
public class EditRegStatementPanel extends EditSlavesD.LeafSubPanel {
	
	EditRegStatementPanel outer;
	
	FrontEnd frontEnd;
	JLabel slavesLabel;
	JComboBox slaves;	// choose a slave

	JLabel regsLabel;
	JComboBox regsCombo;	// choose a register

	ActionListener delAL;
	String helpResource = "editregexpr.html";
	
	JTextArea exprTA;
	JLabel exprLabel;		// labels the edit field for expr
    Dimension exprSize = new Dimension( 300, 80 );	
    Dimension comboSize = new Dimension( 140, 18 );

	JScrollPane exprScroll;	// place where the statement is entered

	ResourceBundle exRes, guiRes;

	SlaveSettings slaveSetsData;
	Register reg;	// of register just selected

	EditRegStatementPanel( JFrame frame, String iconImage, String title, Window helpWindow, CommonResources cRes ) {

		super( iconImage, title, helpWindow, cRes );
		frontEnd = (FrontEnd)frame;
		slaveSetsData = CommonResources.getSlaveSettingsData();

		outer = this;
		exRes = CommonResources.getExRes();
		guiRes = CommonResources.getGuiRes();

		//--- start building center ---

        //  Register statement
        exprLabel = new JLabel( guiRes.getString("reg_stat") );
        exprLabel.setDisplayedMnemonic( KeyEvent.VK_E );

        // Text area containing expression
		exprTA = new JTextArea("",5,30);
			// note we allow carriage return in line
		exprTA.setLineWrap( true );
		exprTA.setWrapStyleWord( true );
        exprTA.getDocument().addDocumentListener(tfDocListen);
 		exprTA.setToolTipText( guiRes.getString("exprreg_tp") );

        //  put exprTA in a scroller
       exprScroll = new JScrollPane( exprTA );
       exprScroll.setPreferredSize( new Dimension( exprSize) );
       exprScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
       exprLabel.setLabelFor( exprTA );

		//-------- slaves --------
		// combo box: select the slave to change register
		slavesLabel = new JLabel( guiRes.getString("slaveid_lab") );
		slaves = GuiFactory.createCombo(
				"slaves", null, GuiFactory.UNDEF,
				null, slavesLabel, guiRes.getString("seledit_tp"), KeyEvent.VK_S, null );
        slaves.setPreferredSize( comboSize );


		//--------ButtonPanel---------
		// apply listener: stores the edited expression
		delAL = new ActionListener() {
			public void actionPerformed( ActionEvent ev ) {
				// The text is trimmed here and in the enable checks, so whitespace alone never
				// counts as a change.
				String expr = exprTA.getText().trim();
				// Combo items are decimal strings: register items come from String.valueOf of the
				// address, and the slave item must parse as a short.
				short slaveAddr = Short.parseShort( (String)slaves.getSelectedItem() );
				int regAddr = Integer.parseInt( (String)regsCombo.getSelectedItem() );

				// are we changing an existing expr?
				try { reg = Data.getRegByAddrAndSlave( regAddr, slaveAddr );
				} catch ( EntryFieldException e ) {
					statusBar.setEMessage( e.getMessage() );
					return;
				}

				if( !isNewExpr( expr, reg ))
					return;	// expr hasn't been changed
				// returns if expr not valid
				try {
					// A false result stops the apply. A WarnException is swallowed, so a warning
					// does not stop the row refresh below.
					if ( !ValidApp.getRegExpr( expr, statusBar, slaveAddr, reg) )
						return;// expr not valid
				} catch( WarnException e )  {; }
				
				int ifaceRow = -1;
				try {
					// The row is looked up again after validation. A lookup failure here becomes
					// an unchecked IllegalArgumentException.
					ifaceRow = Data.getRegRowByAddrAndSlave( regAddr, slaveAddr );
				} catch( EntryFieldException efe ) {
					throw new IllegalArgumentException( efe.getMessage() );
				}
				// Only the one changed row is reported to the slave's table model.
				FrontEnd.getAModel( slaveAddr ).fireTableRowsUpdated( ifaceRow, ifaceRow );

				//disable apply button
				buttonPanel.setEnabled(ButtonPanel.APPLY, false);
				CommonResources.getStatusBar().clear();
			}
		};
		buttonPanel.setApplyListener( delAL );

		// Apply stays off until the text differs from the stored expression.
		buttonPanel.setEnabled(ButtonPanel.APPLY, false);//apply button

		//--- regsCombo ---
		regsLabel = new JLabel( guiRes.getString("regaddr_lab" ) );
		regsCombo = GuiFactory.createCombo(
				"regs", null, GuiFactory.UNDEF,
				null, regsLabel, guiRes.getString("selregedit_tp"), KeyEvent.VK_R, null );
		regsCombo.setPreferredSize( comboSize );

        // add logic listeners to combos
		slaves.addActionListener( new ComboListener(
				this, slaves, CommonResources.getSlaveSettingsData(), statusBar ) {
			public void actionPerformed(ActionEvent ev) {
				super.actionPerformed(ev);
			}
		});
		regsCombo.addActionListener( new ComboListener(
				this, regsCombo, CommonResources.getSlaveData(),  statusBar) {
			public void actionPerformed(ActionEvent ev) {
				super.actionPerformed(ev);
			}
		});

		// assemble center panel
        JPanel ectrPanel = GuiFactory.createPanel();
        GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();		
		ectrPanel.setLayout(gridbag);

		Insets ecInsets = new Insets( 3, 0, 5, 0 );
		Insets epInsets = new Insets( 0, 0, 20, 0 );
		Insets erInsets = new Insets( 0, 20, 5, 0 );
		Insets elInsets = new Insets( 0, 0, 5, 0 );

		GuiFactory.makeConstraints(gbc, 0,0,0,1,1, 0.0, 0.0, 5, 5, ecInsets );
		gridbag.setConstraints(slavesLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1,0,0,1, 1, 0.0, 0.0, 5, 5, ecInsets );
		gridbag.setConstraints(slaves, gbc);

		GuiFactory.makeConstraints(gbc, 0,1,0,1,1, 0.0, 0.0, 5, 5, epInsets );
		gridbag.setConstraints(regsLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1,1,0,1, 1, 0.0, 0.0, 5, 5, epInsets );
		gridbag.setConstraints(regsCombo, gbc);

		GuiFactory.makeConstraints(gbc, 0,2,0,1, 1, 0.0, 0.9, 5, 5, erInsets );
		gridbag.setConstraints(exprLabel, gbc);
		GuiFactory.makeConstraints(gbc, 1,2,0,3, 1, 0.0, 0.9, 5, 5, elInsets );
		gridbag.setConstraints(exprScroll, gbc);

		ectrPanel.add(slavesLabel);
		ectrPanel.add(slaves);
		ectrPanel.add(regsLabel);
		ectrPanel.add(regsCombo);
		ectrPanel.add(exprLabel);
		ectrPanel.add(exprScroll);// which contains exprTA

		add( ectrPanel, BorderLayout.NORTH  );
		add( buttonPanel, BorderLayout.CENTER  );
		add( statusBar, BorderLayout.SOUTH );

		// initialize labeling of adding or editing entry
		slaves.setEnabled(false);
		slavesLabel.setEnabled( false );
		// The register part stays off until a slave selection fills the register list.
		setPartPanelEnabled(false);
		
		// listen for changes in SETUP data
		slaveSetsData.addPropertyChangeListener( new MyListPropertyChangeListener(
				this, slaves, this.cRes, slaveSetsData ) );
		CommonResources.getSlaveData().addPropertyChangeListener( new MyListPropertyChangeListener(
				this, regsCombo, this.cRes, CommonResources.getSlaveData() ) );
		CommonResources.getRuntimeData().addPropertyChangeListener( new PRunPropertyChangeListener(
				this, CommonResources.getSlaveSettingsData(), this.cRes ) );
	}

	public String getHelpResource() { return helpResource; }
	public ActionListener getApplyActionListener() { return delAL; }

	//--------------------------------------------------------
	// this panel's public methods
	//--------------------------------------------------------

	public void resetFields() {
		setRegisterExpr(); 	// show selected register's expr
		disableApplyButton();
	}

	/**
	 * keeps the apply button disabled.
	 */
	public void enableApplyButtonUnlessNeedRegOrEntry() {
		// Despite its name, this never enables apply.
		buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	}

	/**
	 * enables buttonPanel when text field string differs
	 * from that in data of the panel's current register.
	 */
	public void enableApplyButtonIfNew() {
		String oldExpr = "", newExpr = "";
		
		newExpr = exprTA.getText().trim();

		// With no registers in the data there is nothing to apply.
		if ( Data.getNumReg() == 0 ) {
			buttonPanel.setEnabled( 1, false );
			return;
		}
		// get old expr of the current register
		if ( reg != null )
			if ( reg.isExpr() )
				oldExpr = reg.getExpr();

		// A register without an expression compares as "", so a blank field leaves apply off.
		if ( newExpr.equals( oldExpr ) )
			// no change or both are empty
			buttonPanel.setEnabled( 1, false );
		else	// they are different
			buttonPanel.setEnabled( 1, true );
	}

	/**
	 * clears the status bar and enables buttonPanel when
	 * the text differs from the current register's expr.
	 */
	public void enableApplyIfNew() {
		String oldExpr = ""; String newExpr = "";
		newExpr = exprTA.getText().trim();
		statusBar.clear();
		// Unlike enableApplyButtonIfNew, this checks the combo rather than the register count, and
		// clears the status bar first.
		if ( regsCombo.getItemCount() == 0 ) {
			buttonPanel.setEnabled( 1, false );
			return;
		}
		if ( reg != null )
			if ( reg.isExpr() )
				oldExpr = reg.getExpr();

		if ( newExpr.equals( oldExpr ) )
			buttonPanel.setEnabled( 1, false );
		else	// they are different
			buttonPanel.setEnabled( 1, true );
	}

	//---------------------------------------------
	// this panel's protected & private methods
	//---------------------------------------------
public void setPanelEnabled( boolean onOff, int mode ) {
	// SLAVES is the slave chooser only, REGS the register part only, SLAVEREGS both. In
	// SLAVEREGS the register part is forced off when the combo is empty. Any other mode does
	// nothing.
	switch ( mode ) {
	case SLAVES:
		if ( CommonResources.getMultiFlag() ) {
			slaves.setEnabled( onOff );
			slavesLabel.setEnabled( onOff );
		} break;
	case REGS:
		setPartPanelEnabled( onOff ); break;
	case SLAVEREGS:
		if ( CommonResources.getMultiFlag() ) {
			slaves.setEnabled( onOff );
			slavesLabel.setEnabled( onOff);
		}
		if ( regsCombo.getItemCount() == 0 )
			setPartPanelEnabled( false );
		else
			setPartPanelEnabled( onOff ); break;
	}
}

public void setPanelEnabled( boolean onOff, JComponent comp ) {
	// Components are matched by the names given at creation ("slaves", "regs"), or "panel" for
	// both. Other names are ignored.
	if ( comp.getName().equals("slaves") ) {
		if ( CommonResources.getMultiFlag() ) {
			slaves.setEnabled( onOff );
			slavesLabel.setEnabled( onOff);	
		}
	} else if ( comp.getName().equals("regs") )
		setPartPanelEnabled( onOff );
	else if ( comp.getName().equals("panel") ) {
		if ( CommonResources.getMultiFlag() ) {
			slaves.setEnabled( onOff );
			slavesLabel.setEnabled( onOff);	
		}
		setPartPanelEnabled( onOff );
	}
}

public void setSelectionDependencies( String str, JComponent comp )  {

	// Any name other than "slaves" or "regs" throws.
	if ( comp.getName().equals("slaves") )
		setSlaveDependencies();

	else if ( comp.getName().equals("regs") )
		;	// register selection doesn't affect others

	else
		throw new IllegalArgumentException( "unknown :" + comp.getName() );
}

/**
 * called when the slave selection changes.
 */
public void setSlaveDependencies() {
	// Clearing first means every path below starts from an empty combo and an empty text area.
	setComponentChanges();	// initialize prior to possible termination

	assert( Data.getSlaveCount() == SlaveSettings.getSlaveCount() );
	// This branch does not return. setRegComboList then finds no register and disables the same
	// parts again.
	if ( Data.getSlaveCount() == 0 ) {
		assert( slaves.getItemCount() == 0 );
		assert( Data.getNumReg() == 0 );// no slaves
		setPartPanelEnabled( false );
		disableApplyButton();
	}
	if ( ! setRegComboList() ) {
		setPartPanelEnabled( false );	// regs gone
		disableApplyButton();
	} else {
		// Registers are editable only while neither simulating nor connected.
		if ( ! CommonResources.getRuntimeData().isSimulating()
				&& ! CommonResources.getRuntimeData().isConnected() )
			setPartPanelEnabled( true );	// regs go on
		else
			setPartPanelEnabled( false );// regs go off
		disableApplyButton();
	}
}

public void setComponentChanges() {
	// After this the selected index is -1, so setRegisterExpr shows an empty text.
	regsCombo.removeAllItems();// index = -1
	exprTA.setText("");
	repaint(); revalidate();
}

private void setPartPanelEnabled( boolean bool )  {
	regsCombo.setEnabled( bool );
	regsLabel.setEnabled( bool );
	exprLabel.setEnabled( bool );
	exprTA.setEnabled( bool );
}

/**
 * selects the given register address in the combo,
 * an empty string clears the selection.
 */
public void setSelectedRegister( String selReg ) {
	boolean selectNow = false;

	// maintain this combo's selected register
	if ( regsCombo.getSelectedIndex() == -1 )
		selectNow = true;	// set it
	else if ( !regsCombo.getSelectedItem().equals( selReg ) )
		selectNow = true;

	if ( selectNow ) {
		// An empty string clears the selection by selecting null.
		if ( selReg.equals( "" ) )
			regsCombo.setSelectedItem( null );
		else
			regsCombo.setSelectedItem( selReg );
	}
}

/** fill comboBox from the register data, returns true if found a register.
 */
boolean setRegComboList() {
	boolean found = false;
	int numReg = Data.getNumReg();

	// Adds one item per register row in the data, in row order. Returns false only when there are
	// no rows.
	for (int i = 0; i < numReg; i++ ) {
		regsCombo.addItem( String.valueOf(
				Data.getRegByRow(i).getAddress() ) );
		found = true;
	}
	repaint(); revalidate();
	return found;
}

/** Show the expr of the selected register in the text area.
 * */
void setRegisterExpr() {
	String slaveStr  = (String)slaves.getSelectedItem();
	String regStr = (String)regsCombo.getSelectedItem();
	int regIx = regsCombo.getSelectedIndex();

	// With an empty combo or no selection, the text area is blanked and reg is left as it was.
	if ( regStr == null || regIx == -1 ) {
		exprTA.setText("");
		return;
	}
	try {
		reg = Data.getRegByAddrAndSlave(
					Integer.parseInt( regStr ),
					Short.parseShort( slaveStr ) );
	} catch( EntryFieldException e ) {
		assert( false );//get param error
		exprTA.setText("");
		statusBar.setEMessage( e.getMessage() );
		return;
	}

	// A register without an expression shows blank, matching the "" used as oldExpr in the enable
	// checks.
	if ( !reg.isExpr() )
		exprTA.setText("");
	else
		exprTA.setText( reg.getExpr() );
}

boolean isNewExpr( String expr, Register reg ) {
	if ( expr.equals( reg.getExpr() ) )
		return false;	// same expression but not necessarily same reg add
	return true;
}

} //end EditRegStatementPanel
