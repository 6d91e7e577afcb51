package gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * A cell editor which uses a button as its editing component and holds a Boolean value.
 */
public class TextAreaEditor extends DefaultCellEditor
{
    Boolean isExpr;

    /**
     * Constructs a new TextAreaEditor.
     *
     * @param b Button used as the editing component.
     */
    public TextAreaEditor(JButton b)
    {
        // DefaultCellEditor has no button constructor, so it is built around a throwaway check
        // box. editorComponent is then replaced with the button below.
        super(new JCheckBox());

        editorComponent = b;
        setClickCountToStart(1);

        // Clicking the button stops editing immediately
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ending the edit makes the table read getCellEditorValue. One click commits
                // isExpr as last set by getTableCellEditorComponent or setExpr.
                fireEditingStopped();
            }
        });
    }

    /**
     * Notifies listeners that editing has stopped.
     */
    protected void fireEditingStopped()
    {
        super.fireEditingStopped();
    }

    /**
     * Returns the value of the cell after editing is completed.
     *
     * @return The current expression flag.
     */
    public Object getCellEditorValue()
    {
        return(isExpr);
    }

    /**
     * Returns the button component and sets the editor value to the specified value.
     *
     * @param table Current table.
     * @param value Value of cell.
     * @param isSelected Weather cell is currently selected.
     * @param row Row number.
     * @param col Column number.
     * @return The editing button.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int col)
    {
        ((JButton)editorComponent).setText(value.toString());
        // value must be a non-null Boolean: null fails on toString above, and any other type fails
        // this cast after the text is set.
        isExpr = (Boolean)value;

        return(editorComponent);
    }

    /**
     * Sets the isExpr variable to true/false.
     *
     * @param brd isExpression True/False.
     */
    public void setExpr(Boolean brd)
    {
        this.isExpr = brd;
    }
}
