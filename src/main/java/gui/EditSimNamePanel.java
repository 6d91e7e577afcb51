/*
 * Edits the sim name kept in the common settings. The text field shows the stored name, and Apply
 * stays off until the trimmed text differs from it. Applying passes the text to
 * ValidApp.getSimName. The panel also registers for "simname" property changes on the common
 * settings and copies each new value into the field, so the field follows changes made outside
 * this panel.
 */
package gui;

import data.Settings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

	class EditSimNamePanel extends EditSlavesD.LeafSubPanel implements PropertyChangeListener {
		
		JTextField ifocusTF;
		JTextField simName;
		String helpResource = "editsimname.html";
			
		EditActionListener editAL;
		FrontEnd frontEnd;
		ResourceBundle exRes, guiRes;
		
	EditSimNamePanel( JFrame frame, String iconImage, String title, Window helpWin, CommonResources cRes ) {

		super( iconImage, title, helpWin, cRes );
		frontEnd = (FrontEnd)frame;
		exRes = CommonResources.getExRes();
		guiRes = CommonResources.getGuiRes();

		JLabel nameLabel = new JLabel( guiRes.getString("simname") );

		simName =  GuiFactory.createTextField(
				15, "", nameLabel, guiRes.getString( "simname_tp" ), KeyEvent.VK_S,
				new EventListener[]{ tfListen, tfDocListen }  );

		// ifocusTF and simName are the same field object, so listeners and text set through either
		// name act on one component.
		ifocusTF = simName;	// field that gets initial focus

		editAL = new EditActionListener();
		buttonPanel.setApplyListener( editAL );

		ifocusTF.addActionListener( tfListen );
    	ifocusTF.getDocument().addDocumentListener(tfDocListen);

		JPanel iCtrPanel = GuiFactory.createPanel();
		GridBagLayout iGBL = new GridBagLayout();
		GridBagConstraints iGBC = new GridBagConstraints();
		iCtrPanel.setLayout(iGBL);

		GuiFactory.makeConstraints(
				iGBC, 0, 0, 0, 1, 1, 0.0, 0.0,
				5, 5, 19 );
		iGBL.setConstraints( nameLabel, iGBC );

		GuiFactory.makeConstraints(
				iGBC, 1, 0, 0, 1, 1, 0.0, 0.0,
				5, 5, 19 );
		iGBL.setConstraints( ifocusTF, iGBC );

		iCtrPanel.add( nameLabel );
		iCtrPanel.add( ifocusTF );

		// then add panels to the main panel
		add( iCtrPanel );
		add( buttonPanel, BorderLayout.SOUTH );
		add( statusBar, BorderLayout.SOUTH );

		// listen for changes to the CommonSettings values
		Settings cSets = CommonResources.getCommonSettingsData();
		// Only "simname" events reach propertyChange, and that method depends on their new value
		// being a String.
		cSets.addPropertyChangeListener( "simname", this );
	}
	public String getHelpResource() { return helpResource; }
	public ActionListener getApplyActionListener() { return editAL; }

	/**
	 * Reloads the field from the stored name and turns Apply off, discarding any unapplied edit.
	 */
	public void resetFields() {
		Settings tmpCommons = CommonResources.getCommonSettingsData();
		ifocusTF.setText( tmpCommons.getSimName() );
		buttonPanel.setEnabled( 1, false );
	}

	/** enable buttonPanel if text field string differs
	 * from the corresponding commonSetting.
	 */
	public void enableApplyIfNew() {
		// Trailing and leading blanks are ignored: with "run1" stored, a field holding " run1 "
		// compares equal and Apply goes off.
		String oldName = String.valueOf(
				CommonResources.getCommonSettingsData().getSimName() );

		// no change
		if ( simName.getText().trim().equals(oldName) )
			buttonPanel.setEnabled( 1, false );
		else
			buttonPanel.setEnabled( 1, true );
		statusBar.clear();
	}

	class EditActionListener implements ActionListener {
		public void actionPerformed( ActionEvent ev ) {

			// Apply is disabled only when validation returns true; on failure it stays on, so the
			// user can correct the text and retry.
			if ( ValidApp.getSimName(
					simName.getText().trim(), statusBar ) )
				buttonPanel.setEnabled( 1, false );	//apply button
			CommonResources.getStatusBar().clear();
		}
	}
	// listens for changes to the common data
	public void propertyChange( PropertyChangeEvent ev ) {
		Object newVal =  ev.getNewValue();
		String name = (String)newVal;
		
		if ( ev.getPropertyName().equals( "simname" ) ) {
			// The text is written only when it differs from the trimmed field, so a field already
			// showing the name is left untouched.
			if( ! name.equals( simName.getText().trim() ) )
				simName.setText( name );
		}
	}
} //end EditSimNamePanel
