package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import uk.co.norrotec.io.SerialConnection;

/**
 * This class handles the creation of the tree of panels of the settings
 * dialog.
 */
public class EditSlavesD
{
	private JFrame parent;
	private static FrontEnd frontEnd;
	private JComponent ifocus;
	private static Window dialog;
	private String helpResource = "editsets.html";
	private JTree thetree;
	@SuppressWarnings("unused")
	private ButtonPanel closeButtonPanel;
	private JPanel panel;
	private Object[] subPanels;
	private Object[] subPanelsConnection;
	private Object[] subPanelsEditASlave;
	private Object[] subPanelsEditEnv;
	private Object[] subPanelsEditMisc;
	private CommonResources cRes;
	private ResourceBundle guiRes;
	private static final int STATEMENTPANELROW = 10;
	private static final int ENVSTATEMENTPANELROW = 15;
	private static final int BIGGESTPANELROW = 7;
	private EditPref outer;
	private Object[][] branchPanels;

	/**
	 * Constructs an <code>EditSlavesD</code> object.
	 * 
	 * @param branchPanels
	 *            This is an object of objects that will be used for the
	 *            renderer
	 * @param panel
	 *            This is the parent panel
	 * @param outer
	 *            This is the <code>EditPref</code> class which is the actual
	 *            dialog name
	 * @param dialog
	 *            This is the <code>Window</code> which is what is used to set
	 *            the <code>ownerFrame</code>
	 * @param parent
	 *            This is the <code>JFrame</code> which is the parent of the
	 *            dialog that will display these resources
	 * @param cRes
	 *            These are the common resurces
	 */
	EditSlavesD(Object[][] branchPanels, JPanel panel, EditPref outer, Window dialog, JFrame parent,
			CommonResources cRes)
	{
		this.parent = parent;
		// frontEnd and dialog are static so the static nested MyPopupMenuListener can reach
		// frontEnd; each new EditSlavesD overwrites both for every instance. parent must be a
		// FrontEnd or this cast throws ClassCastException.
		frontEnd = (FrontEnd) parent;
		this.cRes = cRes;
		guiRes = this.cRes.getGuiRes();
		this.outer = outer;
		EditSlavesD.dialog = dialog;
		this.panel = panel;
		this.branchPanels = branchPanels;
	}

	/**
	 * This is where the main panel for the dialog is created.
	 * 
	 * @return This returns the main panel with it's tree panel and display
	 *         panel
	 */
	@SuppressWarnings("static-access")
	JPanel createMainPanel()
	{
		// panel holds the treePanel and the panel that is displayed
		JPanel panel = new JPanel();
		JPanel treePanel = new JPanel();
		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout());
		treePanel.add(createTree(displayPanel));
		panel.setLayout(new BorderLayout());
		// add the tree and display panel to the big panel
		panel.add(treePanel, BorderLayout.WEST);
		panel.add(displayPanel, BorderLayout.CENTER);
		// return the big panel for dialog to display
		return panel;
	}

	/**
	 * The displayPanel is passed into this method so it can be added to the
	 * parent <code>JPanel</code> of the dialog, and is drawn on the fly, andd
	 * not built all at once
	 * 
	 * @param displayPanel
	 *            This <code>JPanel</code> is where the component panels are
	 *            shown
	 * @return This returns the tree that shows the list of panels to choose
	 *         from
	 */
	private JTree createTree(JPanel displayPanel)
	{
		// branchPanels[0][0] is the root's user object, which is why createTreeNodes starts group
		// 0 at index 1 and resetFields starts it at index 2. Every other group begins with its
		// BranchSubPanel, followed by its LeafSubPanels.
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(branchPanels[0][0]);
		for (int i = 0; i < branchPanels.length; i++)
		{
			if (i == 0)
			{
				createTreeNodes(top, branchPanels[i], true);
				continue;
			}
			createTreeNodes(top, branchPanels[i], false);
		}
		final JTree tree = new JTree(top);
		thetree = tree;
		// Expanding must come before any setSelectionRow, because row numbers count only visible
		// rows. The constants BIGGESTPANELROW, STATEMENTPANELROW and ENVSTATEMENTPANELROW index
		// the fully expanded tree with the root hidden.
		expandTree(tree);
		tree.setScrollsOnExpand(false);
		tree.setBorder(BorderFactory.createEtchedBorder());
		TreeSelectionModel tsm = tree.getSelectionModel();
		tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener()
			{
				Object oldObj = null;

				public void valueChanged(TreeSelectionEvent e)
				{
					// This is null when the selection is cleared.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
					if (node == null)
					{
						return;
					}
					Object nodeInfo = node.getUserObject();
					// A node with no children counts as a leaf, so a BranchSubPanel with no leaves
					// would reach the LeafSubPanel cast and throw ClassCastException.
					if (node.isLeaf())
					{
						((LeafSubPanel) nodeInfo).setDefaultButton();
						// Both paths record oldObj, so the next selection removes whatever is
						// shown now and displayPanel keeps only one panel in the display area.
						displayPanel(displayPanel, oldObj, nodeInfo);
						oldObj = nodeInfo;
					}
					else
					{
						displayPanel(displayPanel, oldObj, nodeInfo);
						oldObj = nodeInfo;
					}
				}
			});
		// Hiding the root shifts every row up by one. It is done before setSelectionRow so the row
		// constants match what the user sees.
		tree.setRootVisible(false);
		// Selecting a row fires the listener above, so a panel is displayed before the dialog
		// opens. When the multi flag is off the target row is one lower, for example 6 instead of
		// 7.
		tree.setSelectionRow(getBiggestPanelRow());
		ifocus = tree;
		return tree;
	}

	/**
	 * This expand the whole tree.
	 * 
	 * @param tree
	 *            This <code>JTree</code> is the one whose rows are expanded
	 */
	private void expandTree(JTree tree)
	{
		// getRowCount grows as rows expand, so the loop also reaches children revealed by earlier
		// iterations.
		for (int i = 0; i < tree.getRowCount(); i++)
		{
			tree.expandRow(i);
		}
	}

	/**
	 * This is what determines which panels show under each branch
	 * 
	 * @param top
	 *            This is the root node the branch is added to
	 * @param branchPanels
	 *            These are the branch panel followed by its leaf panels
	 * @param firstRun
	 *            This is true for the first group, whose first entry is the
	 *            root object and is skipped
	 */
	private void createTreeNodes(DefaultMutableTreeNode top, Object[] branchPanels, boolean firstRun)
	{
		DefaultMutableTreeNode dmtn = null;
		int begin = 0;
		if (firstRun)
		{
			begin = 1;
		}
		for (int i = begin; i < branchPanels.length; i++)
		{
			// Leaves attach to the most recent BranchSubPanel. A leaf before any branch makes dmtn
			// null and throws NullPointerException. Only the last branch in a group is added to
			// top, and entries of other types are ignored.
			if (branchPanels[i] instanceof EditSlavesD.BranchSubPanel)
			{
				dmtn = new DefaultMutableTreeNode(branchPanels[i]);
			}
			else if (branchPanels[i] instanceof EditSlavesD.LeafSubPanel)
			{
				dmtn.add(new DefaultMutableTreeNode(branchPanels[i]));
			}
		}
		top.add(dmtn);
	}

	/**
	 * This method determines which panel is displayed, and is called when a
	 * node is selected
	 * 
	 * @param panel
	 *            This is the display <code>JPanel</code> of the dialog that is
	 *            changed as it's contents get changed
	 * @param oldObj
	 *            This is the previous object that is on display
	 * @param whichPanel
	 *            This is the object that is to be displayed
	 */
	private void displayPanel(JPanel panel, final Object oldObj, final Object whichPanel)
	{
		final Object removePanel = oldObj;
		final JPanel pl = panel;
		if (removePanel != null)
		{
			// Every displayed object must be a JPanel. The old one is removed first because adding
			// to CENTER does not remove the previous child from the container.
			pl.remove((JPanel) removePanel);
		}
		pl.add((JPanel) whichPanel, BorderLayout.CENTER);
		// The layout refresh runs on the panel given to the constructor, not on the display panel
		// passed in here.
		this.panel.revalidate();
		this.panel.repaint();
		this.panel.setVisible(true);
	}

	/**
	 * This method is used to determine what the biggest row is, and is harder
	 * if there is a multiloop checkbox in the dialog
	 * 
	 * @return This returns the biggest row of the dialog
	 */
	private int getBiggestPanelRow()
	{
		if (!cRes.getMultiFlag())
		{
			return BIGGESTPANELROW - 1;
		}
		return BIGGESTPANELROW;
	}

	/**
	 * This is called after validation to determine which panel will be dispalyed first.
	 * @param whichPanel This is the row that needs to be selected when the dialog is first shown
	 */
	void setVisiblePanel(int whichPanel)
	{
		// The path for the row is read after setSelectionRow, so whichPanel must be a row of the
		// expanded tree with the root hidden.
		thetree.setSelectionRow(whichPanel);
		((JTree) ifocus).setSelectionPath(thetree.getPathForRow(whichPanel));
	}

	/**
	 * This function returns the row of the tree for the table panel
	 * @return This returns the row number if the tree panel is a statement panel
	 */
	public int getStatementRow()
	{
		// Same shift as getBiggestPanelRow: the table panel sits one row higher when the multi
		// flag is off, 9 instead of 10.
		if (!cRes.getMultiFlag())
		{
			return STATEMENTPANELROW-1;
		}
		return STATEMENTPANELROW;
	}

	/**
	 * This function returns the row of the tree for the environment table panel
	 * @return This returns the row number of the environment statement panel
	 */
	public int getEnvStatementRow()
	{
		return ENVSTATEMENTPANELROW;
	}

	/**
	 * This is called by the dialog when it is made visible and selects the
	 * first panel row
	 * @param vis This boolean is not used
	 */
	void setVisible(boolean vis)
	{
		((JTree) ifocus).setSelectionPath(thetree.getPathForRow(1));
	}

	/**
	 * When validation is pressed in the parent dialog, resetEditingCell() is called for each table panel
	 */
	void resetTableEditingCells()
	{
		// Every entry is checked, including the root object and branch panels; only
		// CommonTablePanel instances are reset.
		for (int i = 0; i < branchPanels.length; i++)
		{
			Object[] obj = branchPanels[i];
			for (int j = 0; j < obj.length; j++)
			{
				if (obj[j] instanceof CommonTablePanel)
				{
					((CommonTablePanel) obj[j]).resetEditingCell();
				}
			}
		}
	}

	/**
	 * resetFields() is called if the user hits the reset button
	 */
	public void resetFields()
	{
		for (int i = 0; i < branchPanels.length; i++)
		{
			Object[] obj = branchPanels[i];
			int st = 0;
			if (i == 0)
			{
				// Group 0 skips the root object and its branch panel, other groups skip their
				// branch panel. Any later BranchSubPanel is rejected, and every remaining entry
				// must be a LeafSubPanel.
				st = 2;
			}
			else
			{
				st = 1;
			}
			for (int j = st; j < obj.length; j++)
			{
				if (obj[j] instanceof EditSlavesD.BranchSubPanel)
				{
					throw new IllegalStateException("Should be a leaf, not branch");
				}
				((EditSlavesD.LeafSubPanel) obj[j]).resetFields();
			}
		}
	}

	/**
	 * This subclass is used to display an object that will be used as a parent
	 * to other leaf panels so it can be expanded or collapsed
	 */
	public static class BranchSubPanel extends JPanel
	{
		String label;

		/**
		 * This method overrides the toString() method by returning the label
		 * 
		 * @return The new toString() string
		 */
		public String toString()
		{
			// The tree shows this text as the node label.
			return label;
		}

		/**
		 * Constructs a BranchSubPanel object.
		 * 
		 * @param label
		 *            This names this branch
		 * @param longLabel
		 *            This is the long description of the branch shown in the
		 *            lower body
		 */
		BranchSubPanel(String label, String longLabel)
		{
			this.label = label;
			setBorder(BorderFactory.createRaisedBevelBorder());
			// One GridBagLayout serves both this panel and lpan. Constraints are stored per
			// component, and setConstraints copies gridc, so reusing gridc for each component is
			// fine.
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints gridc = new GridBagConstraints();
			setLayout(gridbag);
			// add a panel for the upper header
			JPanel radpanel = new JPanel();
			final Color siliver = Color.GRAY;
			radpanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, siliver));
			// add a panel for the lower body
			JPanel lpan = new JPanel();
			lpan.setLayout(gridbag);
			JLabel llab = new JLabel(longLabel);
			// add the actual label in the upper header
			JLabel rlab = new JLabel(label);
			rlab.setFont(new Font("Serif", java.awt.Font.PLAIN, 18));
			radpanel.add(rlab);
			// add all the appropriate components to describe this panel
			GuiFactory.makeConstraints(gridc, 0, 0, 0, 1, 1, 0, 0, 5, 5, 19, new Insets(2, 2, 100, 2));
			gridbag.setConstraints(llab, gridc);
			lpan.add(llab);
			GuiFactory.makeConstraints(gridc, 0, 0, 2, 1, 1, 0, 0, 5, 5, 19);
			gridbag.setConstraints(radpanel, gridc);
			GuiFactory.makeConstraints(gridc, 0, 1, 0, 1, 0, 0, .9, 5, 5, 19);
			gridbag.setConstraints(lpan, gridc);
			// add the upper and lower panels to the main body panel
			add(radpanel);
			add(lpan);
		}
	}

	/**
	 * This inner class is used to update the port list whenever it is
	 * opened
	 */
	public static class MyPopupMenuListener implements PopupMenuListener
	{
		JComboBox jc;

		MyPopupMenuListener()
		{
		}

		MyPopupMenuListener(JComboBox jc)
		{
			this.jc = jc;
		}

		public void storeCombo(JComboBox jc)
		{
			this.jc = jc;
		}

		/**
		 * This returns the name of the popup menu listener so it isn't
		 * confused with anouther popup menu listener.
		 */
		public String toString()
		{
			return "LeafSubPanel.PopupMenuListener";
		}

		public void popupMenuCanceled(PopupMenuEvent pme)
		{
			return;
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent pme)
		{
			return;
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
		{
			// jc must be set through the constructor or storeCombo before the popup opens; the
			// no-argument constructor leaves it null.
			// The editor text and the selection are saved first because removeAllItems clears
			// them. Both must be Strings or these casts throw ClassCastException.
			String sto = (String) jc.getEditor().getItem();
			String sto1 = (String) jc.getSelectedItem();

			jc.removeAllItems();
			// The list is rebuilt on every opening, so ports that appeared or vanished since the
			// last opening show up.
			String[] sl = SerialConnection.getPortNames();
			for (int i = 0; i < sl.length; i++)
			{
				jc.addItem(sl[i]);
			}
			jc.getEditor().setItem(sto);
			jc.setSelectedItem(sto1);
			return;
		}
	}

	/**
	 * Every leaf displays a different panel and what is specified in those
	 * panels that effects the actual register is called appropriately. This is
	 * the class that makes those panels appear and their corresponding buttons
	 */
	public static class LeafSubPanel extends JPanel implements ButtonPanelInterface
	{
		protected Window dialog;
		private String label;
		protected ButtonPanel buttonPanel;
		protected ActionListener tfListen;
		protected MyPopupMenuListener tfPopupListen;
		protected DocumentListener tfDocListen;
		protected StatusBar statusBar;
		protected final CommonResources cRes;
		/**
		 * These are the GUI resources
		 */
		protected final ResourceBundle guiRes;
		/**
		 * These are the exception resources
		 */
		protected final ResourceBundle exRes;
		LeafSubPanel outer;
		public static final int SLAVEREGS = 2;
		public static final int REGS = 1;
		public static final int SLAVES = 0;
		JComponent ifocus;
		String helpResource;

		/**
		 * Constructs a LeafSubPanel object.
		 * 
		 * @param label
		 *            This labels this particular leaf panel
		 * @param applyName
		 *            This is the name of the corresponding button that apply
		 *            the text fields of this panel
		 * @param dialog
		 *            This is the <code>Window</code> which is the actual dialog
		 *            opened
		 * @param cRes
		 *            These are the common resurces
		 */
		LeafSubPanel(String label, String applyName, Window dialog, CommonResources cRes)
		{
			this.cRes = cRes;
			guiRes = this.cRes.getGuiRes();
			exRes = this.cRes.getExRes();
			this.label = label;
			statusBar = new StatusBar(this.cRes);
			statusBar.setName("editsets");
			this.dialog = dialog;
			outer = this;
			setName("panel");
			setBorder(BorderFactory.createRaisedBevelBorder());
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// Every enable, disable and setDefaultButton helper below addresses this panel's Apply
			// button.
			buttonPanel = ButtonPanel.createApplyPanel(dialog, this, true);
			buttonPanel.setApplyButtonName(applyName);
			// Both listeners route edits to enableApplyIfNew, which subclasses override to decide
			// whether Apply lights up.
			tfListen = new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						enableApplyIfNew();
					}
				};

			tfDocListen = new DocumentListener()
				{
					public String toString()
					{
						return "LeafSubPanel.DocumentListener";
					}

					// Left empty because changedUpdate reports attribute changes, not text
					// changes.
					public void changedUpdate(DocumentEvent e)
					{
					}

					public void insertUpdate(DocumentEvent e)
					{
						enableApplyIfNew();
					}

					public void removeUpdate(DocumentEvent e)
					{
						enableApplyIfNew();
					}
				};
		}

		public String toString()
		{
			return label;
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 */
		public void enableApplyIfNew()
		{
		}

		/**
		 * This is more of an explicit overriding method if previous condition
		 * needed to be check before enableing the apply button and was then
		 * overridden again. This method forces a button enabling.
		 */
		public void enableApplyButtonIfNew()
		{
			buttonPanel.setEnabled(ButtonPanel.APPLY, true);
		}

		/**
		 * This method forces a button enabling
		 */
		public void enableApplyButtonUnlessNeedRegOrEntry()
		{
			buttonPanel.setEnabled(ButtonPanel.APPLY, true);
		}

		/**
		 * This method forces a button enabling
		 */
		public void enableApplyButton()
		{
			buttonPanel.setEnabled(ButtonPanel.APPLY, true);
		}

		/**
		 * This method forces a button disabling
		 */
		public void disableApplyButton()
		{
			buttonPanel.setEnabled(ButtonPanel.APPLY, false);
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 * @param enabled This boolean is whether the component is enabled or not
		 * @param whichPanel The panel the setting applies to
		 */
		public void setPanelEnabled(boolean enabled, int whichPanel)
		{
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 */
		public void setPanelEnabled(boolean enabled, JComponent whichPanel)
		{
		}
		
		
		public void setSelectionDependencies(String table, JComponent source){
			
		}

		void setDefaultButton()
		{
			buttonPanel.setDefaultButton(ButtonPanel.APPLY);
		}

		public JComponent getIFocus()
		{
			return ifocus;
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 */
		public void resetFields()
		{
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 */
		public String getHelpResource()
		{
			return null;
		}

		/**
		 * This method does nothing and is overridden by subclasses
		 */
		public ActionListener getApplyActionListener()
		{
			return null;
		}
	}
}
