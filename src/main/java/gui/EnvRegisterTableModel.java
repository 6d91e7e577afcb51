package gui;

import data.EnvData;
import data.Register;

import java.awt.EventQueue;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class EnvRegisterTableModel extends AbstractTableModel
{
	boolean modelEnabled = true;

	/**
	 * Determines whether the EnvRegisterTableModel is enabled to set values in the table
	 * @param enabled This <code>boolean</code> is whether the model is enabled
	 */
	void setModelEnabled(boolean enabled)
	{
		modelEnabled = enabled;
	}

	FrontEnd frontEnd;
	CommonResources cRes;
	ResourceBundle exRes;
	StatusBar statusBar;
	JFrame parent;

	SimpleDateFormat fullTime = new SimpleDateFormat("HH:mm:ss.SSS");

	// Create an array of column names.
	protected String[]
		colNames=
		{
				"Name", "Value",
				"Type", "Radix", "Statement"
			, "Updated"
		};

	/**
	 * colClasses must match colNames in length and order. Boolean makes the Statement column
	 * render as a checkbox.
	 */
	protected Class[]
		colClasses=
		{
				String.class, String.class, String.class
			, String.class, Boolean.class
			, String.class
		};

	/**
	 * Constructs the EnvRegisterTableModel
	 */
	public EnvRegisterTableModel(JFrame parent, CommonResources cRes)
	{
		this.parent = parent;
		frontEnd = (FrontEnd) parent;
		statusBar = frontEnd.getStatusBar();
		this.cRes = cRes;
		exRes = frontEnd.getExRes();
	}

	/**
	 * Get the number of columns
	 * @return This <code>int</code> is the length of colNames
	 */
	@Override
	public int getColumnCount()
	{
		return colNames.length;
	}

	/**
	 * Get the number of rows
	 * @return This <code>int</code> is the number of environment registers
	 */
	@Override
	public int getRowCount()
	{
		// The row count comes straight from EnvData, so any change to it must be announced through
		// updateRegisterTable or myFireTableDataChanged.
		return EnvData.getNumReg();
	}

	/**
	 * Returns the column name of the <code>JTable</code> table
	 * @param col This <code>int</code> is the column that needs to be returned
	 * @return This <code>String</code> is the name of that column
	 */
	@Override
	public String getColumnName(int col)
	{
		return colNames[col];
	}

	/**
	 * Gets the column class of the appropriate column based on the col value
	 * @param col This <code>int</code> is the column that needs to be returned
	 * @return This <code>Class</code> is the class of the column
	 */
	@Override
	public Class getColumnClass(int col)
	{
		return colClasses[col];
	}

	/**
	 * Gets the value of the respected cell based on the row and column
	 * @param row This <code>int</code> is the row that needs to be returned
	 * @param col This <code>int</code> is the column that needs to be returned
	 * @return This <code>object</code> is the returned Object with the needed value
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		Register reg = EnvData.getNReg(row);
		switch (col)
		{
			case 0:
				return reg.getName();
			case 1:
				return ValidApp.getValueForRadix(reg);
			case 2:
				return reg.getType();
			case 3:
				return reg.getRadix();
			case 4:
				return Boolean.valueOf(new Boolean(reg.isExpr()).toString());
			case 5:
				// getUpdated is in milliseconds. 47107042 ms since the epoch in UTC prints as
				// 13:05:07.042.
				return fullTime.format(new Date(reg.getUpdated().longValue()));
		}
		throw new IllegalArgumentException();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// The type string decides radix editing; a null type would throw NullPointerException
		// here.
		String typeVal = (String) getValueAt(row, 2);
		if (modelEnabled == true)
		{
			// When enabled, Name and Updated are read-only. Radix is locked for float32, float64,
			// int16, int32 and disc/coil, matching setValueAt forcing radix "10" for those types.
			if (col == 0 || col == 5)
			{
				return false;
			}
			else if (col == 3)
			{
				if (typeVal.equals("float32") || typeVal.equals("float64") || typeVal.equals("int16") || typeVal.equals("int32") || typeVal.equals("disc/coil"))
				{
					return false;
				}
				return true;
			}
			else
			{
				return true;
			}
		}
		else
		{
			// When disabled, only Value is editable, plus Radix for uint16 and uint32.
			if (col == 1)
			{
				return true;
			}
			else if (col == 3)
			{
				if (typeVal.equals("uint16") || typeVal.equals("uint32"))
				{
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Sets the value of the Object value to the respected cell based on the
	 * row and column
	 * @param value This <code>Object</code> is the value that needs to be set
	 * @param row This <code>int</code> is the row that needs to have a value set
	 * @param col This <code>int</code> is the column that needs to have value set
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// value must not be null.
		String valstr = value.toString();
		double pval;
		double pvaltemp;
		Register reg = EnvData.getNReg(row);
		statusBar.clear();
		switch (col)
		{
			case 1:
				// getRegVal may write into reg, so the old value is kept to skip the update event
				// when nothing changed. A failed parse returns without firing an event.
				pvaltemp = reg.getVal();
				if (!ValidApp.getRegVal(valstr, statusBar, reg, false))
				{
					return;
				}
				pval = reg.getVal();
				if (pvaltemp == pval)
					return;
				break;
			case 3:
				if (reg.getRadix().equals(value.toString()))
				{
					return;
				}
				reg.setRadix(value.toString());
				break;
			case 2:
				if (valstr.equals(reg.getType()))
				{
					return;
				}
				else
				{
					if (!ValidApp.getRegType(valstr, statusBar, reg))
					{
						return;
					}
					else if(valstr.equals("float32") || valstr.equals("float64") || valstr.equals("int16") || valstr.equals("int32") || valstr.equals("disc/coil"))
					{
						// Changing to one of these types forces radix 10, which isCellEditable
						// then keeps locked.
						reg.setRadix("10");
					}
				}
				break;
			case 4:
				break;
			default:
				throw new IllegalArgumentException();
			}
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Update table to reflect any changes
	 * @param add This <code>boolean</code> is whether the register was added
	 * @param row This <code>int</code> is the starting row to add/delete
	 * @param row2 This <code>int</code> is the ending row to add/delete
	 */
	public synchronized void updateRegisterTable(final boolean add, final int row, final int row2)
	{
		// Table events must fire on the event dispatch thread, so calls from other threads are
		// queued there. synchronized covers only the scheduling, not the later firing.
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						doEventFirings(add, row, row2);
					}
				});
		}
		else
		{
			doEventFirings(add, row, row2);
		}
	}

	/**
	 * Update table to reflect any changes and fire the event for notification
	 * @param add This <code>boolean</code> is whether the register was added
	 * @param st This <code>int</code> is the starting row
	 * @param end This <code>int</code> is the ending row
	 */
	private void doEventFirings(boolean add, int st, int end)
	{
		if (add)
		{
			// The range is inclusive: adding three rows starting at row 4 fires (4, 6).
			fireTableRowsInserted(st, end);
		}
		else
		{
			for (int i = st; i<=end;i++)
			{
				fireTableRowsDeleted(st, st);
			}
		}
	}

	/**
	 * Fires a table data changed event on the event dispatch thread
	 */
	public void myFireTableDataChanged()
	{
		// Same hop to the event dispatch thread as updateRegisterTable.
		if (!EventQueue.isDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						fireTableDataChanged();
					}
				});
		}
		else
		{
			fireTableDataChanged();
		}
	}
}
