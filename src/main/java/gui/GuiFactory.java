/*
 * Static helpers that build Swing widgets with one shared pattern: check the required arguments,
 * set each optional property only when its argument is not null or UNDEF, link a JLabel to the new
 * component with setLabelFor and its displayed mnemonic, then attach listeners by their runtime
 * type. Invalid input stops with an exception instead of returning a partly configured widget. The
 * class also fills GridBagConstraints, places windows on the screen, binds a key to an Action
 * through a root pane's input and action maps, and supplies reusable Actions that close windows or
 * show help.
 */
package gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Document;

public class GuiFactory {

	/**
	 * Marker for an absent int argument, such as no column count, no selected index or no
	 * mnemonic; real mnemonics and sizes are never -1.
	 */
	static final int UNDEF=-1;
	
	/**
	 * Centres the child horizontally and places its top at sumYofInnerWindows; if the bottom would
	 * fall below the screen, it centres on parentFrame instead. For example, with a 1080-high
	 * screen, a 300-high child and sumY 900, 1200 > 1080, so it is placed relative to the parent.
	 */
	static void setLocationInWindow(JFrame parentFrame, Window child,
			double sumYofInnerWindows,double indexContainer) {
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Reads the child's current size, so it must be sized (for example packed) first; a
		// 400-wide child on a 1920-wide screen gets x = 760.
		int posx=((int)screenSize.getWidth()-child.getWidth())/2;
		if (((int)sumYofInnerWindows+child.getHeight())>screenSize.getHeight()){
			child.setLocationRelativeTo(parentFrame);
		}
		else
			child.setLocation(posx,(int) sumYofInnerWindows );
		
	
	}

	/**
	 * An empty or null options list requires selectedIndex UNDEF, and a non-empty list requires an
	 * index from 0 to length-1. The label is mandatory and is checked only after the combo is
	 * built. Editable may be null to keep the Swing default.
	 */
	static JComboBox createCombo(String name,String[] options,int selectedIndex, Boolean editable, JLabel label, 
			String toolTip, final int mnemonic,	EventListener[] listeners ){	
		final JComboBox comb;
		if ((options==null)||(options.length==0)){
			comb=new JComboBox();
			if (selectedIndex!=UNDEF){
				throw new IllegalArgumentException("No items on list to be selected");}			
		}
		else
			comb=new JComboBox(options);

		if (name!=null)
			comb.setName(name);
		if (editable!=null)
			comb.setEditable(editable);

		//No items in the list
		if ((options==null)||(options.length==0))
			;
		else if (selectedIndex>=options.length)
			throw new IllegalArgumentException("no item at index ["+
					selectedIndex+ "]in list for selection ");
		else if ((options!=null)&&(options.length>0)&&(selectedIndex==UNDEF))
			throw new IllegalArgumentException("No index for selected item " );
		// With an empty list the index is -1 here, which leaves nothing selected.
		comb.setSelectedIndex(selectedIndex);
		// An editable combo starts with blank editor text and selection, which overrides the index
		// chosen just above.
		if (editable==Boolean.TRUE){
			comb.getEditor().setItem("");
			comb.setSelectedItem("");}

		if (label ==null)
			throw new IllegalArgumentException("Need text for label");
		label.setLabelFor(comb);
		comb.setToolTipText(toolTip);
		if (mnemonic!=UNDEF)
			label.setDisplayedMnemonic(mnemonic);

		// The type checks run in order, so a listener that is both an ActionListener and a
		// PopupMenuListener is added only as an ActionListener. Any other type throws, and
		// listeners earlier in the array stay attached.
		if (listeners!=null){		
			for (int i=0;i<listeners.length;i++){			
				if (listeners[i] instanceof ActionListener)
					comb.addActionListener((ActionListener)listeners[i]);
				else if (listeners[i] instanceof PopupMenuListener)
					comb.addPopupMenuListener((PopupMenuListener)listeners[i]);
				else if (listeners[i] instanceof DocumentListener){
					// A DocumentListener goes on the editor's text document, not on the combo. The
					// cast requires the editor component to be a JTextField.
					Component component = comb.getEditor().getEditorComponent();
					Document document=((JTextField)component).getDocument();
					document.addDocumentListener((DocumentListener)listeners[i]);
				}
				else
					throw new IllegalArgumentException("Unimplemented Listener");	
			}

		}
		return comb;
	}


	/**
	 * Passing UNDEF as size uses JTextField's default column count. The label is required, and
	 * only ActionListener or DocumentListener entries are accepted; any other type throws a
	 * RuntimeException.
	 */
	static JTextField createTextField(int size, String textString, JLabel label,
			String text, int mnemonic, EventListener[] listeners){
		JTextField textField;
		if (size!=UNDEF)
			textField=new JTextField(size);
		else
			textField=new JTextField();
		if (textString!=null)
			textField.setText(textString);	

		if (label ==null)
			throw new IllegalArgumentException("Need text for label"); 
		label.setLabelFor(textField);
		textField.setToolTipText(text);
		if (mnemonic!=UNDEF) 
			label.setDisplayedMnemonic(mnemonic);
		if (listeners!=null){
			for (int i=0;i<listeners.length;i++){
				if (listeners[i] instanceof ActionListener)
					textField.addActionListener((ActionListener)listeners[i]);
				else if (listeners[i] instanceof DocumentListener){
					Document document=textField.getDocument();
					document.addDocumentListener((DocumentListener)listeners[i]);
				}
				else
					throw new RuntimeException("GuiFactory.createTextField: Illegal  listener");
			}
		}		
		return textField;
	}


	/**
	 * Here text is the check box's own caption, and the separate label is also required. Only one
	 * ActionListener is accepted.
	 */
	static JCheckBox createCheckBox(Boolean selecc,String text,
			JLabel label,String text1, int mnemonic,EventListener[]  listeners )
	{
		if (text ==null)
			throw new IllegalArgumentException("Need text for label"); 
		JCheckBox checkBox=new JCheckBox(text);
		if (selecc!=null)
			checkBox.setSelected(selecc);

		if (label ==null)
			throw new IllegalArgumentException("Need text for label"); 
		label.setLabelFor(checkBox);
		checkBox.setToolTipText(text1);
		if (mnemonic!=UNDEF)
			label.setDisplayedMnemonic(mnemonic);
		if (listeners!=null){		
			// Only the first element is type-checked and attached before the length test, so a
			// two-element array attaches its first listener and then throws. An empty array fails
			// on index 0.
			if (listeners[0] instanceof ActionListener)
				checkBox.addActionListener((ActionListener)listeners[0]);
			else throw new IllegalArgumentException("Need ActionListener");
			if (listeners.length>1)
				throw new IllegalArgumentException("More than 1 listener");
		}
		return checkBox;
	}

	/**
	 * The mnemonic goes on the button itself because no label is involved. Listener rules match
	 * createCheckBox: a null array or exactly one ActionListener.
	 */
	static JButton createButton( String text, String text1, int mnemonic, 
			EventListener[]  listeners){
		if (text ==null)
			throw new IllegalArgumentException("Need text for label"); 
		JButton button=new JButton(text);
		button.setToolTipText(text1);
		if (mnemonic!=UNDEF)
			button.setMnemonic(mnemonic);
		if (listeners!=null){
			if (listeners[0] instanceof ActionListener)
				button.addActionListener((ActionListener)listeners[0]);
			else throw new IllegalArgumentException("Need ActionListener");
			if (listeners.length>1)
				throw new IllegalArgumentException("More than 1 listener");
		}		
		return button;
	}

	/**
	 * Unlike the other factories, the label is optional here, and the mnemonic is set on the radio
	 * button rather than on the label.
	 */
	static JRadioButton createRadioButton( String text,Boolean selecc,JLabel label, 
			String text1, int mnemonic, EventListener[]  listeners){
		JRadioButton radioButton;
		if (text ==null)
			throw new IllegalArgumentException("Need text for label");
		else
			radioButton=new JRadioButton(text);
		if (selecc!=null)
			radioButton.setSelected(selecc);

		if (label !=null)
			label.setLabelFor(radioButton);
		radioButton.setToolTipText(text1);
		if (mnemonic!=UNDEF)
			radioButton.setMnemonic(mnemonic);
		if (listeners!=null){
			if (listeners[0] instanceof ActionListener)
				radioButton.addActionListener((ActionListener)listeners[0]);
			else throw new IllegalArgumentException("Need ActionListener");
			if (listeners.length>1)
				throw new IllegalArgumentException("More than 1 listener");
		}
		return radioButton;
	}


	/**
	 * Returns the exception's message, or "" when it has none, so callers can concatenate it
	 * without null checks.
	 */
	public static String getSMessage(Exception e){
		if (e.getMessage()==null)
			return "";
		else
			return e.getMessage();
	}


	static JLabel createLabel(String text,String toolTip,int mnemonic){
		if (text==null)
			throw new IllegalArgumentException("Need text for label");
		else{
			JLabel label=new JLabel(text);
			label.setToolTipText(toolTip);
			if (mnemonic!=UNDEF)
				label.setDisplayedMnemonic(mnemonic);
			return label;
		}
	}

	static JMenu createMenu(String name,int mnemonic){
		if (name==null)
			throw new IllegalArgumentException("Need text for menu");
		else{
			JMenu menu=new JMenu(name);
			if (mnemonic!=UNDEF)
				menu.setMnemonic(mnemonic);
			return menu;
		}
	}

	/**
	 * Because listeners is varargs, a call with no listeners passes an empty, non-null array and
	 * reaches the index-0 check. Exactly one ActionListener or an explicit null array is expected.
	 */
	static JMenuItem createMenuItem(String text, 
			String toolTip,int mnemonic, KeyStroke accKey, EventListener...  listeners){
		if (text ==null)
			throw new IllegalArgumentException("Need text for label");
		else{
			JMenuItem menuItem=new JMenuItem(text);
			menuItem.setToolTipText(toolTip);
			if (mnemonic!=UNDEF)
				menuItem.setMnemonic(mnemonic);
			if (accKey!=null)
				menuItem.setAccelerator(accKey);
			if (listeners!=null){
				if (listeners[0] instanceof ActionListener)
					menuItem.addActionListener((ActionListener)listeners[0]);
				else throw new IllegalArgumentException("Need ActionListener");
				if (listeners.length>1)
					throw new IllegalArgumentException("More than 1 listener");
			}
			return menuItem;
		}
	}

	/**
	 * Hides the window held in dialog. The no-argument constructor sets the 'C' mnemonic but
	 * leaves dialog null, so dialog must be assigned from this package before the action fires.
	 * The two-argument constructor sets no mnemonic.
	 */
	public static class CloseAction extends AbstractAction  {
		Window dialog;
		private final Integer mnemonic=new Integer('C');
		CloseAction(){
			super("Close");
			putValue(MNEMONIC_KEY,mnemonic);
		}

		CloseAction(String text, Window dialog){
			super(text);
			this.dialog=dialog;
		}
		//actionPerformed described in the interface. The call is done by the system when an action is detected 
		public void actionPerformed(ActionEvent e){

			// Hiding rather than disposing keeps the window and its contents, so it can be shown
			// again.
			dialog.setVisible(false);
		}
	}

	/**
	 * Shows the help resource of the given window through the shared help held by CommonResources.
	 * Only the three-argument constructor sets win and cRes. win must be a FrontEnd, or the cast
	 * throws.
	 */
	public static class HelpAction extends AbstractAction  {
		private final Integer mnemonic=new Integer('H');
		private Window win;
		private CommonResources cRes;
		HelpAction(){
			super("HelpManual");
			putValue(MNEMONIC_KEY,mnemonic);
		}

		HelpAction(String text, Window win, CommonResources cRes){
			super(text);
			this.win=win;
			this.cRes=cRes;
		}
		//actionPerformed described in the interface. The call is done by the system when an action is detected 
		public void actionPerformed(ActionEvent e){
			cRes.getHelp().setHelp(((FrontEnd)win).getHelpResource());
		}
	}

	/**
	 * Closes a dialog and then clears its inputs through ButtonPanelInterface, so the next time it
	 * is shown it starts with reset fields.
	 */
	public static class CloseAction_DP extends AbstractAction  {
		private Window dialog;
		private ButtonPanelInterface specificDialog;
		private final Integer mnemonic=new Integer('C');
		CloseAction_DP(Window dialog, ButtonPanelInterface specificDialog){
			super("Close");
			putValue(MNEMONIC_KEY,mnemonic);
			this.dialog=dialog;
			this.specificDialog=specificDialog;
		}

		//actionPerformed described in the interface. 
		//The call is done by the system when an action is detected 
		public void actionPerformed(ActionEvent e){
			dialog.setVisible(false);
			specificDialog.resetFields();
		}
	}



	static JToggleButton createToggleB(String text, String toolTip,
			Action action, String name) {
		JToggleButton button;
		if (text!=null)
			button=new JToggleButton(text);
		else
			button=new JToggleButton();
		// Not focusable, so clicking the toggle does not take keyboard focus from the component
		// that has it.
		button.setFocusable(false);
		button.setToolTipText(toolTip);
		// setAction reconfigures the button from the action's properties, such as NAME and
		// SHORT_DESCRIPTION, so it can replace the text and tool tip set above.
		if (action!=null)
			button.setAction(action);
		if (name!=null)
			button.setName(name);
		return button;
	}// createToggleB with parameters

	static JToggleButton createToggleB() {
		JToggleButton button = new JToggleButton();
		button.setFocusable(false);
		return button;
	}

	/**
	 * Binds a bare key press (no modifiers) to actionKey in the root pane's
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map. The key therefore works while any descendant has
	 * focus. For example, the escape key code with a null action makes Escape hide the window.
	 */
	static void addActionByKey(JRootPane rootPane, Window window, int typeIMap, JComponent comp,
			String actionKey, Action action) {
		InputMap iMap=rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke keyStroke=KeyStroke.getKeyStroke(typeIMap,0,false);
		if (action==null)
			action=new CloseAction("Close",window);
		iMap.put(keyStroke,actionKey);
		rootPane.getActionMap().put(actionKey,action);
		// The same action is also installed on comp, so clicking it or pressing Enter does what
		// the key does. Components of other types are left unchanged.
		if (comp instanceof AbstractButton)
			((AbstractButton)comp).setAction(action);
			else if (comp instanceof JTextField)
				((JTextField)comp).setAction(action);
				else if (comp instanceof JComboBox)
					((JComboBox)comp).setAction(action);
	}

    /**
     * Base for actions that keep several buttons, such as a menu item and a toolbar toggle,
     * showing the same selection state.
     */
    abstract static class AnAction extends AbstractAction {
       /**
        * The default ten slots are null, so setSelected works only after a full array is passed to
        * the constructor.
        */
       AbstractButton[] clist = new AbstractButton[10];//an array used to set the selections of the components that use the action 

        AnAction(String name, String shortDescription,Integer mnemonicKey,KeyStroke keyStroke,
        		AbstractButton[] components, Boolean enabled) {
            super(name);
            if (components!=null)
            	clist=components;
            if (shortDescription!=null)
            	putValue(SHORT_DESCRIPTION,shortDescription);
            if (mnemonicKey!=null)
            	putValue(MNEMONIC_KEY,mnemonicKey);
            if (keyStroke!=null)
            	putValue(ACCELERATOR_KEY,keyStroke);
            if (enabled!=null)
            	setEnabled(enabled);
    	}

        //Set de states of the components that use the action
        public void setSelected(boolean state){
        	// This only catches an explicitly passed empty array. Otherwise every element is
        	// visited, and only buttons whose state differs are changed, which avoids redundant
        	// selection events.
        	if (clist.length==0)
        		throw new IllegalStateException("No component list");
    		for (int i=0;i<clist.length;i++){
    			if (clist[i].isSelected()!=state)
    				clist[i].setSelected(state);
    			}
        }
    };

	/**
	 * Sets every position, size, weight and padding field, with 2-pixel insets on all sides and
	 * FIRST_LINE_START anchoring. The overloads differ only in whether the insets and anchor are
	 * fixed or passed in.
	 */
	static void makeConstraints(GridBagConstraints c,
			int gridx, int gridy, int fill,
			int gridwidth, int gridheight,
			double weightx,double weighty,int ipadx,int ipady){
		c.weightx=weightx;
		c.weighty=weighty;
		c.insets=new Insets(2,2,2,2);
		c.fill=fill;
		c.gridx=gridx;
		c.gridy=gridy;
		c.gridheight=gridheight;
		c.gridwidth=gridwidth;
		c.anchor=GridBagConstraints.FIRST_LINE_START;
		c.ipadx=ipadx;
		c.ipady=ipady;
	}

	static void makeConstraints(GridBagConstraints c,
			int gridx, int gridy, int fill,
			int gridwidth, int gridheight,
			double weightx,double weighty,int ipadx,int ipady,Insets insets){
		c.weightx=weightx;
		c.weighty=weighty;
		// The caller's Insets object is stored directly, so changing it later also changes these
		// constraints.
		c.insets=insets;
		c.fill=fill;
		c.gridx=gridx;
		c.gridy=gridy;
		c.gridheight=gridheight;
		c.gridwidth=gridwidth;
		// This variant anchors to WEST, not to FIRST_LINE_START as the others do by default.
		c.anchor=GridBagConstraints.WEST;
		c.ipadx=ipadx;
		c.ipady=ipady;
	}

	static void makeConstraints(GridBagConstraints c,
			int gridx, int gridy, int fill,
			int gridwidth, int gridheight,
			double weightx,double weighty,int ipadx,int ipady,int anchor){
		c.weightx=weightx;
		c.weighty=weighty;
		c.insets=new Insets(2,2,2,2);
		c.fill=fill;
		c.gridx=gridx;
		c.gridy=gridy;
		c.gridheight=gridheight;
		c.gridwidth=gridwidth;
		c.anchor=anchor;
		c.ipadx=ipadx;
		c.ipady=ipady;
	}

	static void makeConstraints(GridBagConstraints c,
			int gridx, int gridy, int fill,
			int gridwidth, int gridheight,
			double weightx,double weighty,int ipadx,int ipady,int anchor,Insets insets){
		c.weightx=weightx;
		c.weighty=weighty;
		c.insets=insets;
		c.fill=fill;
		c.gridx=gridx;
		c.gridy=gridy;
		c.gridheight=gridheight;
		c.gridwidth=gridwidth;
		c.anchor=anchor;
		c.ipadx=ipadx;
		c.ipady=ipady;
	}

	//This method is used to paint the panels without repetitions
	static JPanel createPanel() {		
		JPanel panel = new JPanel();
		// An empty border adds a 10-pixel margin on every side without drawing anything.
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		return panel; 
	}

	//This method is used to paint the panels without repetitions with margin= to the parameter
	static JPanel createPanel(int margins) {		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(margins,margins,margins,margins));
		return panel; 
	}

	/**
	 * Returns the index of the chosen option: 0 for Yes, 1 for No, or JOptionPane.CLOSED_OPTION
	 * (-1) if the dialog is closed. No gets the initial focus.
	 */
	static int createYesNoOptionPane(JDialog f, String title,String question) {
		Object[] options = {"Yes", "No"};
		int n = JOptionPane.showOptionDialog(f,
				question,title,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,
				null, //no custom icon
				options, options[1]); //default button title
		return n;

	}

}
