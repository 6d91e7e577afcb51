/*
 * Holds the simulator's environment registers in one static list kept sorted by name, and tells
 * views about changes through property change events. Registers are added through addReg, which
 * binary-searches with this class's own comparator and then re-sorts. They are removed through
 * delReg and bulk-loaded through storeRegs. Adding, deleting and non-empty loads end in
 * modelUpdate, which refreshes the env table model and fires the action event followed by
 * "selectedlistitem". All state is static, including the PropertyChangeSupport, so an EnvData must
 * be constructed before events are fired; static methods reach that instance through
 * CommonResources.getEnvData(). calcRegVals and storeFrozenRegVals walk the list to recompute
 * expression registers and snapshot their values.
 */
package data;

import error.EntryFieldException;
import error.SimulationException;

import gui.CommonResources;
import gui.FrontEnd;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

public class EnvData implements Comparator, Serializable, ModelI
{
    /**
     * Static list of Register objects shared by every EnvData instance; addReg and storeRegs keep
     * it ordered by name, which the binarySearch in addReg depends on.
     */
    static ArrayList envregs = new ArrayList();

    /**
     * Name of the currently selected register; modelUpdate resets it to "" and sets it again only
     * while the list is non-empty.
     */
    private static String selectedEnvRegister = "";

    public EnvData()
    {
        // The support object is static, so only the first constructed instance becomes the event
        // source; later constructions reuse it.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }

    }

    public String toString()
    {
        return "EnvData";
    }

    public void setSelectedEnvRegister(String selected)
    {
        selectedEnvRegister = selected;

    }

    public String getSelectedEnvRegister()
    {
        return selectedEnvRegister;
    }

    public void setSelectedModelItem(String selected)
    {
        // Unlike setSelectedEnvRegister, this also fires "selectedlistitem" through the shared
        // instance so listeners follow the selection.
        selectedEnvRegister = selected;
        CommonResources.getEnvData().firePropertyChange("selectedlistitem", null, selectedEnvRegister);
    }

    public String getSelectedModelItem()
    {
        return selectedEnvRegister;
    }

    public int getModelNumber()
    {
        return getNumReg();
    }

    public void setProperty(String name, Object o)
    {
    }


    public ArrayList getCopyAllData()
    {
        return null;
    }


    public Object getCopyDataItem(String id)
    {
        return null;
    }


    public static ArrayList getEnvData()
    {
        return envregs;
    }

    public static void setEnvData(ArrayList envregs)
    {
        EnvData.envregs = envregs;
    }

    public ArrayList getEnvRegids()
    {
        // Names are collected in list order, so the result is sorted by name like envregs.
        ArrayList envregids = new ArrayList(envregs.size());
        for (int i = 0; i < envregs.size(); i++) {
            envregids.add(getNReg(i).getName());
        }
        return envregids;
    }


    public static Register getNReg(int row)
    {
        return (Register) envregs.get(row);
    }

    public static Register getRegByRow(int row)
    {
        try {
            return (Register) envregs.get(row);
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Linear scan by exact, case-sensitive name; when nothing matches it throws
     * EntryFieldException with the localized "noenvname" text, the name and a closing bracket.
     */
    public static Register getRegByName(String name)
        throws EntryFieldException
    {
        String msg;
        ListIterator lit = envregs.listIterator();
        while (lit.hasNext()) {
            Register tmp = (Register) lit.next();
            if (tmp.getName().equals(name)) {
                return tmp;
            }
        }
        msg = CommonResources.getExRes().getString("noenvname") + name + "]";
        throw new EntryFieldException(msg);
    }

    /**
     * Same scan as getRegByName but returns the zero-based position, e.g. names [a, b, c] and "c"
     * give 2.
     */
    public static int getRegRowByName(String name)
        throws EntryFieldException
    {
        String msg;
        ListIterator lit = envregs.listIterator();
        int row = 0;
        while (lit.hasNext()) {
            Register tmp = (Register) lit.next();
            if (tmp.getName().equals(name)) {
                return row;
            }
            row++;
        }
        msg = CommonResources.getExRes().getString("noenvname") + name + "]";
        throw new EntryFieldException(msg);
    }

    public static int getNumReg()
    {
        assert envregs != null;
        return envregs.size();
    }


    /**
     * Orders registers by String.compareTo of their names, so ordering is case-sensitive; a
     * non-Register argument throws ClassCastException.
     */
    public int compare(Object ob1, Object ob2) throws ClassCastException
    {
        if ( (ob1 instanceof Register) && (ob2 instanceof Register)) {
            return ( (Register) ob1).getName().compareTo( ( (Register) ob2).
                getName());
        }

        throw new ClassCastException();
    }

    public static void addReg(Register reg, boolean replace)
        throws EntryFieldException
    {
        EnvData ed = CommonResources.getEnvData();
        // A non-negative index means a register with the same name already exists.
        int ind = Collections.binarySearch(envregs, reg, ed);
        if (ind >= 0) {
            if (replace) {
                // With replace set, the old register is removed first so the name stays unique
                // after the add below.
                envregs.remove(ind);
            }
            else {
                String msg = CommonResources.getExRes().getString("dupname") +
                    reg.getName() + "]";
                throw new EntryFieldException(msg);
            }
        }
        envregs.add(reg);
        // Appending then sorting puts the new register in name order, e.g. [a, c] plus b becomes
        // [a, b, c].
        Collections.sort(envregs, ed);
        Data.setDataChanged(true);
        // The row is looked up after sorting, so the table update and the selection point at the
        // register's final position.
        int row = getIndexForRegName(reg.getName());
        modelUpdate("additem", reg.getName(), reg.getName(), new Boolean(true),
                    row);
    }

    private static int getIndexForRegName(String name)
    {
        String msg;
        ListIterator lit = envregs.listIterator();
        while (lit.hasNext()) {
            Register tmp = (Register) lit.next();
            if (tmp.getName().equals(name)) {
                // After next(), previousIndex is the index of the element just returned.
                return lit.previousIndex();
            }
        }
        msg = CommonResources.getExRes().getString("noenvname") + name + "]";
        // Reached only if the name is absent; addReg calls this right after adding that name.
        throw new IllegalStateException(msg);

    }

    public static void delReg(String regname)
    {
        Register tmpreg = null;
        ListIterator lit = envregs.listIterator();
        boolean del = false;
        int ind = -1;
        while (lit.hasNext()) {
            // nextIndex is read before next(), so on a match ind holds the row that was removed.
            ind = lit.nextIndex();
            tmpreg = (Register) lit.next();
            if (tmpreg.getName().equals(regname)) {
                lit.remove();
                del = true;
                Data.setDataChanged(true);
                break;
            }

        }
        assert ind != -1 && del != false;
        String sel = "";
        // After a deletion the selection moves to the first remaining register, or stays "" if the
        // list is empty.
        if (envregs.size() > 0) {
            sel = ( (Register) envregs.get(0)).getName();
        }
        // After a match, tmpreg is the removed register and ind its former row.
        modelUpdate("deleteitem", tmpreg.getName(), sel,
                    new Boolean(false), ind);

    }

    public static void delAllProps()
    {
        envregs.clear();
        // A null recurseViewUpdate with row -1 makes modelUpdate refresh the whole table; with the
        // list empty the selection stays "".
        modelUpdate("deleteall1", null, "", null, -1);
    }


    /**
     * Merges the given registers into the environment registers, keeping them sorted by name.
     * @param list registers to merge
     */
    public static void storeRegs(ArrayList list)
    {
        selectedEnvRegister = "";
        // An empty input changes no registers and only reselects the first existing register, if
        // there is one; modelUpdate is not called on this path.
        if (list.size() == 0) {
            if (envregs.size() > 0) {
                selectedEnvRegister = ( (Register) envregs.get(0)).getName();
                CommonResources.getEnvData().firePropertyChange(
                    "selectedlistitem", null, selectedEnvRegister);
            }
            return;
        }
        if (envregs.size() == 0) {
            // With no existing registers, the given list object itself becomes envregs in the
            // order it already has.
            envregs = list;
            modelUpdate("loadenv", CommonResources.getEnvData().getEnvRegids(),
                        ( (Register) envregs.get(0)).getName(), null, -1);
            return;
        }

        // Each incoming register is placed by scanning the sorted list: an equal name is replaced
        // in place, the first larger name gets it inserted before, and if every name is smaller it
        // is appended; e.g. [b, d] merged with [a, d, e] gives [a, b, d(new), e].
        for (int i = 0; i < list.size(); i++) {
            Register r1 = (Register) list.get(i);
            boolean used = false;
            for (int j = 0; j < envregs.size(); j++) {
                Register r2 = (Register) envregs.get(j);
                if (r1.getName().equals(r2.getName())) {
                    // Inserting at j pushes the old register to j+1, which the next line removes,
                    // so the new one takes its slot.
                    envregs.add(j, r1);
                    envregs.remove(j + 1);
                    used = true;
                    break;
                }
                if (r1.getName().compareTo(r2.getName()) < 0) {
                    envregs.add(j, r1);
                    used = true;
                    break;
                }
                if (r1.getName().compareTo(r2.getName()) > 0) {
                    continue;
                }
            }
            if (!used) {
                envregs.add(r1);
            }
        }
        // "loadenv" carries the full name list and selects the first register.
        modelUpdate("loadenv", CommonResources.getEnvData().getEnvRegids(),
                    ( (Register) envregs.get(0)).getName(), null, -1);
    }

    /**
     * Recomputes only registers with an expression root, in list order, and marks data changed
     * after each one. It stops at the first failure, wrapping the message with the localized
     * "exprforereg" text and the register name; registers already recomputed keep their new
     * values.
     */
    public static void calcRegVals()
        throws SimulationException
    {
        Register reg = null;
        ListIterator lit = envregs.listIterator();
        String msg;
        if (envregs.size() == 0) {
            return;
        }
        while (lit.hasNext()) {
            reg = (Register) lit.next();
            if (reg.isExpr()) {
                try {
                    reg.recalcVal();
                } catch (SimulationException e) {
                    msg = CommonResources.getExRes().getString("exprforereg") +
                        reg.getName() + "]: " + e.getMessage();
                    throw new SimulationException(msg, e);
                }
                Data.setDataChanged(true);
            }
        }
    }

    /**
     * Copies each register's current value into its frozen value; NumVar reads frozen values, so
     * expressions evaluated afterwards see this snapshot rather than values changed mid-pass.
     */
    public static void storeFrozenRegVals()
    {
        Register reg = null;
        ListIterator lit = envregs.listIterator();
        if (envregs.size() == 0) {
            return;
        }
        while (lit.hasNext()) {
            reg = (Register) lit.next();
            reg.setFrozenVal();
        }
    }


    /**
     * Refreshes the env table, then fires methodName with paramvalue, then "selectedlistitem". A
     * non-null recurseViewUpdate means a single-row update at selectrow, which the assertion
     * requires to be a real row; null means the whole table changed. The selection becomes
     * selectedenvname only if registers remain.
     */
    private static void modelUpdate(String methodName, Object paramvalue,
                                    String selectedenvname,
                                    Boolean recurseViewUpdate, int selectrow)
    {
        assert recurseViewUpdate == null || selectrow != -1;
        selectedEnvRegister = "";
        if (recurseViewUpdate != null) {
            FrontEnd.getEnvModel().updateRegisterTable(recurseViewUpdate,
                selectrow, selectrow);
        }
        else {
            FrontEnd.getEnvModel().myFireTableDataChanged();
        }

        CommonResources.getEnvData().firePropertyChange(methodName, null,
            paramvalue);
        if (envregs.size() > 0) {
            assert !methodName.equals("deleteall1");
            selectedEnvRegister = selectedenvname;
        }
        CommonResources.getEnvData().firePropertyChange("selectedlistitem",
            null, selectedEnvRegister);


    }


    /**
     * Static and transient, so it is shared by all instances and not serialized; an EnvData must
     * be constructed before any listener method is used.
     */
    private static transient PropertyChangeSupport propertyChangeSupport = null;

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
                                          PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(final String propertyName, final Object oldValue,
                                   final Object newValue)
    {
        // Events raised off the Swing event thread are queued with invokeLater, so listeners run
        // on that thread; on the event thread they are delivered at once.
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    propertyChangeSupport.firePropertyChange(propertyName,
                        oldValue, newValue);
                }
            });
        }
        else {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue,
                newValue);
        }
    }
}
