package gui;

import data.EnvData;
import data.Register;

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

/**
* This is the panel to edit register expressions in the environment register table.
* You select the register name from a combo box, and type in the expression in the
* text area provided, then either you can press "Apply" to change the expression of this
* register in the table, or "Close". If there is an error in the expression and you press
* "Apply", this dialog will not go away.
*/
public class EditEnvRegStatementPanel extends EditSlavesD.LeafSubPanel {
    ResourceBundle exRes;//expression resources

    FrontEnd frontEnd;
    JLabel regsLabel;
    /**
     * Combobox containing the environment register names, above the register expression
     */
    JComboBox regsCombo;

    ActionListener delAL;//apply button listener

    String helpResource="editeregexpr.html";
    int row, col;
    String exprText="";
    Register reg;
    JTextArea exprTA;//this is the expression text area
    JLabel exprLabel;//just the label
    TextAreaEditor tae;
    Dimension exprSize=new Dimension(300, 80);
    Dimension comboSize=new Dimension(140, 18);
    JScrollPane exprScroll;
    EditEnvRegStatementPanel outer;

    /**
    * The constructor for this panel
    */
    EditEnvRegStatementPanel(JFrame parent, String name, String labelText, Window dialog, CommonResources cRes){
        super(name, labelText, dialog, cRes);
        frontEnd=(FrontEnd)parent;
        outer=this;

        exRes=cRes.getExRes();//expressions

        exprLabel=new JLabel(guiRes.getString("reg_stat"));
        exprLabel.setDisplayedMnemonic(KeyEvent.VK_E);

        exprTA=new JTextArea("", 5, 30);
        exprTA.setLineWrap(true);
        exprTA.setWrapStyleWord(true);
        exprTA.getDocument().addDocumentListener(tfDocListen);
        exprTA.setToolTipText(guiRes.getString("exprereg_tp"));

        exprLabel.setLabelFor(exprTA);

        exprScroll=new JScrollPane(exprTA);
        // The scroll pane gets its own copy of exprSize, 300 by 80.
        exprScroll.setPreferredSize(new Dimension(exprSize));
        // With line wrap on, a permanent vertical bar keeps the text width from changing as the
        // text grows past the visible lines.
        exprScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        regsLabel=new JLabel("Property Name:");
        regsCombo=GuiFactory.createCombo("regs", null, GuiFactory.UNDEF, null, regsLabel, guiRes.getString("seleregedit_tp"),
                                   KeyEvent.VK_P, null);
        regsCombo.setPreferredSize(comboSize);

        // Apply handler. It looks up the register selected in the combo and does nothing if the
        // trimmed text equals its stored expression. Otherwise it validates the text, and only if
        // validation passes does it refresh that register's table row and disable Apply.
        delAL=new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String s=exprTA.getText().trim();
                String selected=(String)regsCombo.getSelectedItem();
                try{
                    reg=EnvData.getRegByName(selected);
                }
                catch(EntryFieldException efe){
                    statusBar.setEMessage(efe.getMessage());
                    return;
                }

                // The text is trimmed first, so edits that only add leading or trailing whitespace
                // count as no change.
                if(!isNewExpr(s, reg)){//if no change then don't do anything
                    return;
                }
                try{
                    // A false result leaves the text in place and returns before the table
                    // refresh, so the panel stays open for correction.
                    if(!ValidApp.getRegExpr(s, statusBar, (short)0, reg)){//if error, return
                        return;
                    }
                }
                catch(WarnException we){}
                int regrow;
                try{
                    // The register was just found by this same name, so a failed row lookup is
                    // raised as an IllegalStateException rather than passed over.
                    regrow=EnvData.getRegRowByName(reg.getName());
                }
                catch(EntryFieldException efe){
                	throw new IllegalStateException(efe.getMessage(), efe);
                }

                // Only the one row holding this register is redrawn.
                FrontEnd.getEnvModel().fireTableRowsUpdated(regrow, regrow);

                // After a successful apply, Apply stays off until the text changes again.
                buttonPanel.setEnabled(ButtonPanel.APPLY, false);
                CommonResources.getStatusBar().clear();
            }
        };

        buttonPanel.setApplyListener(delAL);

        buttonPanel.setEnabled(ButtonPanel.APPLY, false);//initially no change so needs to be disabled

        regsCombo.addActionListener(new ComboListener(this, regsCombo, cRes.getEnvData(), statusBar){
            public void actionPerformed(ActionEvent e){
                super.actionPerformed(e);
            }
        });

        JPanel listPanel=GuiFactory.createPanel();

        GridBagLayout gridbag=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        listPanel.setLayout(gridbag);

        Insets insets1=new Insets(0, 0, 20, 0);
        Insets insets2=new Insets(0, 20, 5, 0);
        Insets insets3=new Insets(0, 0, 5, 0);

        GuiFactory.makeConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0, 5,
                          5, insets1);
        gridbag.setConstraints(regsLabel, c);
        GuiFactory.makeConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0, 5,
                          5, insets1);
        gridbag.setConstraints(regsCombo, c);

        GuiFactory.makeConstraints(c, 0, 1, 0, 1, 1, 0.0, 0.9, 5,
                                                    5, insets2);
        gridbag.setConstraints(exprLabel, c);
        GuiFactory.makeConstraints(c, 1, 1, 0, 3, 1, 0.0, 0.9, 5,
                                                     5, insets3);
        gridbag.setConstraints(exprScroll, c);

        listPanel.add(regsLabel);
        listPanel.add(regsCombo);
        listPanel.add(exprLabel);
        listPanel.add(exprScroll);

        add(listPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        setPanelEnabled(false, REGS);//initially no registers, therefore no expressions, so can't edit expr
        // The same four components as the int overload; the component argument is ignored.
        setPanelEnabled(false, null);
        cRes.getEnvData().addPropertyChangeListener(new MyListPropertyChangeListener(this, regsCombo, this.cRes,
                                                                        cRes.getEnvData(), 1));
        cRes.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this,
                                                                                      cRes.getEnvData(), this.cRes));
    }

    public String getHelpResource(){
        return helpResource;
    }

    public ActionListener getApplyActionListener(){
        return delAL;
    }

    /**
    * Does clearing of data in fields
    */
    public void resetFields(){
        // The text area is refilled before Apply is disabled, so Apply ends up disabled after a
        // reset.
        setRegisterExpr();
        disableApplyButton();
    }

    /**
    * This is overriden because there are more components to deal with
    */
    public void setPanelEnabled(boolean b, int mode){
            regsCombo.setEnabled(b);
            regsLabel.setEnabled(b);
            exprLabel.setEnabled(b);
            exprTA.setEnabled(b);
     }

    /**
    * <code>mode</code> does not apply here
    */
    public void setPanelEnabled(boolean b, JComponent mode){
            regsCombo.setEnabled(b);
            regsLabel.setEnabled(b);
            exprLabel.setEnabled(b);
            exprTA.setEnabled(b);
     }

    /**
    * Keeps the apply button disabled.
    */
    public void enableApplyButtonUnlessNeedRegOrEntry(){
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
    }

    /**
     * Apply is enabled only when the trimmed text differs from the current register's expression.
     * A register with no expression compares as "", so empty text keeps Apply off. With no
     * registers in the combo, Apply stays off whatever was typed.
     */
    public void enableApplyIfNew(){
        String val="";
        String expr=exprTA.getText().trim();

        statusBar.clear();

        if(regsCombo.getItemCount() == 0){
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);
            statusBar.clear();
            return;
        }

        if(reg != null){
            if(reg.isExpr()){
                val=reg.getExpr();
            }

        }

        if(expr.equals(val)){
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        }
        else{
            buttonPanel.setEnabled(ButtonPanel.APPLY, true);
        }
    }

    /**
     * Same rule as enableApplyIfNew.
     */
    public void enableApplyButtonIfNew(){
        String val="";
        String expr=exprTA.getText().trim();

        statusBar.clear();
        if(regsCombo.getItemCount() == 0){
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);
            return;
        }

        if(reg != null){
            if(reg.isExpr()){
                val=reg.getExpr();
            }

        }

        if(expr.equals(val)){
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        }
        else{
            buttonPanel.setEnabled(ButtonPanel.APPLY, true);
        }
    }

    /**
    * This method sets the name of a selected register in this register combo box
    * which will result in the corresponding expression for this register being selected.
    * It is assumed the selected register name is in this list of register names.
    * An empty name clears the selection.
    */
    public void setSelectedRegister(String regName){
        boolean selectNull=false;

        if(regsCombo.getSelectedIndex() == -1){
            selectNull=true;
        }
        else{
            // The combo is only changed when regName differs from the current selection or nothing
            // is selected.
            if(! (regsCombo.getSelectedItem()).equals(regName)){
                selectNull=true;
            }
        }

        if(selectNull){
            // regName must not be null. "" clears the selection, which leaves the selected index
            // at -1.
            if(regName.equals("")){
                regsCombo.setSelectedItem(null);
            }
            else{
                regsCombo.setSelectedItem(regName);
            }
        }
    }

    /**
    * This fills in the text area with the expression corresponding to the
    * register name selected in the combo box.
    */
    void setRegisterExpr(){
        String s=(String)regsCombo.getSelectedItem();
        int sel=regsCombo.getSelectedIndex();
        // A null item or index -1 both mean no selection, and the text area is emptied.
        if(s==null || sel==-1){
            exprTA.setText("");
        }
        else{
            try{
                reg=EnvData.getRegByName(s);
            }
            catch(EntryFieldException efe){
                assert(false);//register name must exist
                exprTA.setText("");
                statusBar.setEMessage(efe.getMessage());
                return;
            }

            // A register without an expression shows empty text, matching the "" that the
            // enable-Apply methods compare against.
            if(! reg.isExpr()){
                exprTA.setText("");
            }
            else{
                exprTA.setText(reg.getExpr());
            }
        }
    }

    /**
     * Exact string comparison; the caller passes already-trimmed text, and the stored expression
     * is compared as is.
     */
    boolean isNewExpr(String newVal, Register r){
        if(newVal.equals(r.getExpr())){
            return false;
        }
        return true;
    }
}
