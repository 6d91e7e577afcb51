package gui;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
* Most of the work is done in its panels, EditSlavesD.
*/
public class EditPref implements ButtonPanelInterface {

    private JFrame parent;
    private static FrontEnd frontEnd;
    private CommonResources cRes;
    private ResourceBundle guiRes;
    /**
     * Static, so every EditPref shares this field and each new construction replaces it.
     */
    private static Window dialog;//it is a single, permanent window, made non-visible
    private ButtonPanel closeButtonPanel;

    JPanel selectionPanel;
    final JPanel cards;
    final CardLayout cl;
    EditSlavesD simTab, serverTab, logTab;

	JPanel simPanel, serverPanel, logPanel;
    JButton simB, serverB, logB;

    final static String SIMPANEL="Edit Slave Simulation";
    final static String SERVERPANEL="Edit Server Interface to Master";
    final static String LOGPANEL="Edit Logging";

    String tabSelected=SIMPANEL;
    JPanel opanel;

    /** 
    * The parent must be the FrontEnd frame.
    *
    * Constructor
    */
    EditPref(JFrame parent, CommonResources cRes){
        this.parent=parent;
        frontEnd=(FrontEnd)parent;
        this.cRes=cRes;
        guiRes=cRes.getGuiRes();
        JFrame d=CommonDialog.createStandardJFrame(this, this.parent,
                                              guiRes.getString("epreftitle"),
                                               null, cRes);
        dialog=d;
        URL url=ClassLoader.getSystemClassLoader().getResource(cRes.getImagePath()+"wings.png");
        ImageIcon icon=new ImageIcon(url);
	    d.setIconImage(icon.getImage());

        opanel=GuiFactory.createPanel();//top most panel
        opanel.setLayout(new BoxLayout(opanel, BoxLayout.Y_AXIS));

        selectionPanel=createSelectionPanel();
        closeButtonPanel=ButtonPanel.createClosePanel(dialog, this, false);

        // Set up with the frame, resources and dialog before the three tabs are built by
        // createSimTab, createServerTab and createLogTab.
        PanelsForTabs.set(this.parent, this.cRes, dialog);

        simTab=new EditSlavesD(PanelsForTabs.createSimTab(), opanel, this, dialog,
                              this.parent, this.cRes);
        simPanel=simTab.createMainPanel();

        serverTab=new EditSlavesD(PanelsForTabs.createServerTab(), opanel, this, dialog,
                                  this.parent, this.cRes);
        serverPanel=serverTab.createMainPanel();

        logTab=new EditSlavesD(PanelsForTabs.createLogTab(), opanel, this, dialog,
                                   this.parent, this.cRes);
        logPanel=logTab.createMainPanel();

        cards = new JPanel();
        cl=new CardLayout();
        cards.setLayout(cl);
        // The card names are the same constants held in tabSelected, so cl.show and setVisible key
        // off one set of strings. The simulation card is added first, so CardLayout shows it
        // initially, matching tabSelected's starting value.
        cards.add(simPanel, SIMPANEL);
        cards.add(serverPanel, SERVERPANEL);
        cards.add(logPanel, LOGPANEL);

       
        opanel.add(selectionPanel);
        opanel.add(cards);
        opanel.add(closeButtonPanel);
        d.getContentPane().add(opanel);

        // Packed after all cards are added, so CardLayout sizes the window to the largest of the
        // three.
        d.pack();
        d.setLocationRelativeTo(this.parent);
     }

    Window getDialog(){
    	return dialog;
    }

    private JPanel createSelectionPanel(){
        selectionPanel=new JPanel();

        simB=new JButton(guiRes.getString("tab1_log"));
        serverB=new JButton(guiRes.getString("tab2_log"));
        logB=new JButton(guiRes.getString("tab3_log"));
        selectionPanel.add(simB);
        selectionPanel.add(serverB);
        selectionPanel.add(logB);

        //how this works is that this sets the current panel/card,
        //then you call the panels's setVisible, which puts it up
        simB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                tabSelected=SIMPANEL;
                cl.show(cards, tabSelected);
                // This is EditPref's own setVisible, which also shows the selected tab's panel.
                setVisible(true);
            }
        });

        serverB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                tabSelected=SERVERPANEL;
                cl.show(cards, tabSelected);
                setVisible(true);
            }
        });

        logB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                tabSelected=LOGPANEL;
                cl.show(cards, tabSelected);
                setVisible(true);
            }
        });

        return selectionPanel;
    }

    /**
    * Shows or hides the dialog together with the panel of the
    * currently selected tab.
    */
    void setVisible(boolean b){
        dialog.setVisible(b);

        // Only the currently selected tab is shown or hidden; the other two are not told.
        if(tabSelected.equals(SIMPANEL)){
            simTab.setVisible(b);
        }
        else if(tabSelected.equals(SERVERPANEL)){
            serverTab.setVisible(b);
        }
        else if(tabSelected.equals(LOGPANEL)){
            logTab.setVisible(b);
        }
    }

    /**
    * Resets the editing cells of the simulation and server tables
    */
    void resetTableEditingCells(){
        simTab.resetTableEditingCells();
        serverTab.resetTableEditingCells();
        //log tab has no table
    }

    /**
    * Whether the dialog is visible
    */
    public boolean isVisible(){
        return dialog.isVisible();
    }

    /**
     * Both row getters go to the simulation tab only.
     */
    public int getStatementRow(){
        return simTab.getStatementRow();
    }

    public int getEnvStatementRow(){
        return simTab.getEnvStatementRow();
    }

    /**
     * Always switches to the simulation tab, whatever tab was showing, moves focus to its button
     * and passes the row on to that tab.
     */
    void setVisiblePanel(int row){
        tabSelected=SIMPANEL;
        simB.requestFocusInWindow();
        cl.show(cards, tabSelected);
        simTab.setVisiblePanel(row);
    }

    public void resetFields(){
        simTab.resetFields();
        serverTab.resetFields();
        logTab.resetFields();
    }

    public String getHelpResource(){
        return null;//not needed, each has separate button panel
    }

    public ActionListener getApplyActionListener(){
        return null;//not needed, each has separate button panel
    }
}
