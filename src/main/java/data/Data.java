/*
 * Keeps an in-memory store of slaves, each holding registers, with every field static, so all Data
 * instances share one store. Slaves stay ordered by id and each slave's registers by address,
 * because lookups use binary search. Most edits act on the slave whose id SlaveSettings reports as
 * selected, then set dataChanged and notify the front-end table model and property listeners. A
 * simulation pass recalculates expression registers slave by slave and publishes the slave in
 * progress through cyclingSlave. Lookups and error messages need cRes, which only the
 * Data(CommonResources) constructor sets.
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

public class Data implements Comparator , ModelI {

	/**
	 * Static and created by the first constructor call, so every Data instance shares one listener
	 * list, and that first instance is the event source.
	 */
	private static transient PropertyChangeSupport propertyChangeSupport = null;

	/**
	 * A slave id and its register list, which must stay sorted by address for findReg, isDupReg
	 * and addReg. The slave is also the comparator for its own registers.
	 */
	static public class Slave implements Serializable,Comparator {
		static final long serialVersionUID = 1750118676796737481L;
		public Slave() {
			regs = new ArrayList();
		}
		Slave(short id) {
			this.id = id;
			regs = new ArrayList();
		}
		
		public void setSlaveId(short id) {
			this.id = id;
		}
		public short getSlaveId() {
			return id;
		}
		public int getRegCount() {
			return regs.size();
		}
		public Register getRegAtIndex(int i) {
			return (Register)(regs.get(i));
		}
		public void setRegister(Register r) {
			regs.add(r);
		}

		/**
		 * Orders registers by address only, so two registers at the same address compare equal.
		 * For example, addresses 7 and 12 give -1. Anything that is not a Register throws
		 * ClassCastException.
		 */
		public int compare(Object o1, Object o2) throws ClassCastException {
			if (o1 instanceof Register && o2 instanceof Register) {
				int iValue1 = ((Register)o1).getAddress();
				int iValue2 = ((Register)o2).getAddress();
				if (iValue1 == iValue2) return 0;
					else
				if (iValue1 < iValue2) return -1;
					else 	return 1;
			} else
			throw new ClassCastException();
		}
		public void sortRegs() {
			Collections.sort(regs,this);
		}
		/**
		 * Only compares each address with the one before it, so duplicates are found only after
		 * sortRegs has put equal addresses next to each other.
		 */
		public void anyDupReg() throws EntryFieldException {
			int prevAddress = -1;
			for (int i=0;i<regs.size();i++) {
				int actAddress = ((Register)(regs.get(i))).getAddress();
				if (prevAddress == actAddress) throw new EntryFieldException(cRes.getExRes().getString("regid_dup[")+actAddress+"]");
				prevAddress = actAddress;
			}
		}

		/**
		 * Package-private and read directly by Data, for example slave.id in findSlave's
		 * comparator and slave.regs everywhere.
		 */
		short id;
		ArrayList regs;
	}

	 public void setSelectedRegister(String reg) {
		selectedRegister = reg;
	 }
	 public String getSelectedRegister() {
		return selectedRegister;
	 }
	/**
	 * Unlike setSelectedRegister, also fires "selectedlistitem" so listeners follow the new
	 * selection. Both setters write the same static field.
	 */
	public void setSelectedModelItem(String reg) {
		Data.selectedRegister = reg;
		cRes.getSlaveData().firePropertyChange("selectedlistitem",null,selectedRegister);
	}
	public String getSelectedModelItem() {
		return Data.selectedRegister;
	} 
	public void setProperty(String sPropName,Object Settings) {
	}
	/**
	 * Register count of the selected slave, or 0 when there is no slave or no selection.
	 */
	public int getModelNumber() {
		return getNumReg();
	}
	public ArrayList getCopyAllData() {
		return null;
	}
	public Object getCopyDataItem(String addr) {
		return null;
	}


				/**
				 * One selection shared by all instances. modelUpdate and storeSlaves reset it to
				 * "" before picking a new value.
				 */
				private static String selectedRegister = "";

	static CommonResources cRes;
	FrontEnd frontEnd;

	static private ArrayList slaves = new ArrayList();

	private static boolean dataChanged = false;

	public static void setDataChanged(boolean changed) {
		Data.dataChanged = changed;
	}
	public static boolean getDataChanged() {
		return dataChanged;
	}

	public static int getSlaveCount() {
		return slaves.size();
	}

	/**
	 * Returns the live list itself, so a caller that changes it changes the store and must keep
	 * the id order.
	 */
	public static ArrayList getAllSlaveData() {
		return slaves;
	}

	/**
	 * Returns true or throws EntryFieldException from findSlave. It never returns false.
	 */
	public static boolean isaSlave(short nId) throws EntryFieldException {
		findSlave(nId);
		return true;
	}

	// Returns the selected slave, or null if there are no slaves or none is selected
	private static Slave getSlave() {
	    // Beyond the empty-store case, an id of 0 means "nothing selected". A selected id that is
	    // missing from the store becomes an IllegalStateException rather than null.
	    assert slaves != null;  // data module initialized?
	    if (slaves.size() == 0) return null;   // slave store empty?

		short nId = SlaveSettings.getSelectedSlaveId();  // retrieve slaveID from model(slave number) 
		if (nId == 0) return null;  // no slave selected yet
		try {
			int nOffs = findSlave(nId);   // retrieve slaveID from data   
			return (Slave)(slaves.get(nOffs));
		} catch (EntryFieldException e) {
		          throw new IllegalStateException(e.getMessage(),e);
		        }
	}


	// returns the value size in bytes of each register of the given slave
	public static int[] getValueSizesForSlave(short slaveId) {
		int i;

		Slave slave = null;
		for (i=0;i<slaves.size();i++) {
			slave = (Slave)(slaves.get(i));
			if (slave.id==slaveId) break;
		}
		ListIterator l = slave.regs.listIterator();
		int tmpRegOver[] = new int[slave.regs.size()];
		String sType="";
		for (i = 0; l.hasNext(); i++) {
			sType = ((Register)l.next()).getType();
			// Byte sizes by type name: coils 0, 16-bit 2, 32-bit and float32 4, float64 8. Any
			// other name throws, so a new type must be added here.
			if (sType.equals("disc/coil")) tmpRegOver[i] = 0;
				else
			if (sType.equals("int16") || sType.equals("uint16")) tmpRegOver[i] = 2;
				else
			if (sType.equals("int32") || sType.equals("uint32")) tmpRegOver[i] = 4;
				else
			if (sType.equals("float32"))                       tmpRegOver[i] = 4;
				else
			if (sType.equals("float64"))                       tmpRegOver[i] = 8;
				else
			throw new IllegalStateException("Unknown type ["+sType+"]");
		}
		return tmpRegOver;
	}

	// returns the register addresses of the given slave
	public static int[] getAddressesForSlave(short slaveId) {
		int i;

		Slave slave = null;
		for (i=0;i<slaves.size();i++) {
			slave = (Slave)(slaves.get(i));
			if (slave.id==slaveId) break;
		}
		ListIterator l = slave.regs.listIterator();
		int tmpReg[] = new int[slave.regs.size()];
		for (i = 0; l.hasNext(); i++) {
			tmpReg[i] = ((Register)l.next()).getAddress();
		}
		return tmpReg;
	}

	// returns the register total number in selected slave
	public static int getNumReg() {
		Slave slave = null;
		slave = getSlave();
		if (slave == null) return 0;
		return slave.regs.size();
	}

	// returns the name vector that goes on the 0 columm in table
	public static ArrayList getRegids(int startRow,int endRow) {  // !!! we get startRow AND endRow here
		Slave slave = getSlave();
		if (slave==null) throw new IllegalStateException("No slaves");
		ArrayList tmpReg = slave.regs;

		ArrayList tmpReg2 = new ArrayList(tmpReg.size());
		assert (endRow < tmpReg.size());
		for (int i=startRow;i<=endRow && i < tmpReg.size();i++) {
			tmpReg2.add(String.valueOf(((Register)(tmpReg.get(i))).getAddress()));
		}
		return tmpReg2; 
	}

	// finds the register by address in the given slave, returns the reg row no as referenced into the table
	public static int getRegRowByAddrAndSlave(int nAddress,short slaveId) throws EntryFieldException {
		Slave slave = null;
		int nPosSlave = findSlave(slaveId);
		slave = (Slave)(slaves.get(nPosSlave));
		return findReg(slave,nAddress);
	}

	/**
	 * Binary search with a throwaway Slave carrying only the id, so slaves must be sorted by id.
	 * The comparator is the shared Data instance from cRes.
	 */
	private static int findSlave(short nSlaveId) throws EntryFieldException {
		int nPos;
		Slave slave = new Slave(nSlaveId);
		Data dut = cRes.getSlaveData();
		nPos = -1;

		nPos = Collections.binarySearch(slaves,slave,dut);
		if (nPos>=0) return nPos;
		throw new EntryFieldException(cRes.getExRes().getString("noslaveid")+nSlaveId+"]");
	}

	// returns the register at the given row of the selected slave
	public static Register getNReg(int row) {
		Slave slave = getSlave();
		if (slave==null) throw new IllegalStateException("No slaves");
		return (Register) (slave.regs.get(row));
	}

	// returns the register pointed by row no in current slave
	public static Register getRegByRow(int row) {

		Slave slave = getSlave();
		if (slave == null) throw new IllegalStateException("No slaves");
		try {
		  return (Register)(slave.regs.get(row));
	    } catch (IndexOutOfBoundsException e) {
		  throw e;
		}
    }

	/**
	 * While simulating, the lookup uses cyclingSlave instead of the selected slave. Outside
	 * calcRegVals that field is null, so the null check throws.
	 */
	public static Register getRegByAddr(int address) throws EntryFieldException {
        
		Slave slave;
		if(!cRes.getRuntimeData().isSimulating()){
			slave = getSlave();
		}else{
			slave = cyclingSlave;
		}
		
		if (slave == null) throw new IllegalStateException("No slaves");
		int nPos = findReg(slave,address);
		Register reg = ((Register)(slave.regs.get(nPos)));
		return reg;
	}

	// returns the row of the register with the given address in the given slave
	private static int findReg(Slave slave,int nAddress) throws EntryFieldException {
		int nPos;
		Register register = new Register();
		register.setAddress(nAddress);
		nPos = -1;
		nPos = Collections.binarySearch(slave.regs,register,slave);
		if (nPos>=0) return nPos;
		throw new EntryFieldException(cRes.getExRes().getString("noregatadd")+"$"+slave.id+"$"+nAddress+"]");
	}

	private static void isDupReg(Slave slave,Register register) throws EntryFieldException {
		int nPos;
		nPos = -1;
		nPos = Collections.binarySearch(slave.regs,register,slave);
		if (nPos>=0) 
			 throw new EntryFieldException("Address duplicates");
	}

	// Seeks for the register by address inside the slave requested
	public static Register getRegByAddrAndSlave(int nAddress,short nSlaveId) throws EntryFieldException {
		Slave slave = null;
		int nPosSlave = findSlave(nSlaveId);
		slave = (Slave)(slaves.get(nPosSlave));
		int regoffs = findReg(slave,nAddress);
		Register reg = (Register)(slave.regs.get(regoffs));
		return reg;
	}

	// orders slaves by their id
	public int compare(Object o1, Object o2) throws ClassCastException {
		if (o1 instanceof Slave && o2 instanceof Slave) {
			short nId1 = ((Slave)o1).id;
			short nId2 = ((Slave)o2).id;
			if (nId1 == nId2) return 0;
				else
			if (nId1 < nId2) return -1;
				else 	return 1;
		} else
		throw new ClassCastException();
	}

	/**
	 * The caller chooses slaveRowNo and must pick the row that keeps ids ascending, or later
	 * binary searches can miss.
	 */
	public static void addASlave(int slaveRowNo,short nNewslaveId) {
		slaves.add(slaveRowNo,new Slave(nNewslaveId));

	}
	public static void removeASlave(int nSlaveRowNo) {
		slaves.remove(nSlaveRowNo);
	}
	public static void removeAllSlaves() {
		slaves.clear();
	}

	public static void addCheckedSlave(int slaveRowNo,Slave slave) {
		slaves.add(slaveRowNo,slave);  
	}
	
	/**
	 * Merges the incoming slaves into the store by id and expects them sorted ascending. Example:
	 * stored [2,5] with incoming [1,5,7]: 1 goes in before 2, 5 merges into the stored 5, and 7
	 * matches nothing, so the tail loop appends it.
	 */
	public static void storeSlaves(ArrayList newslaves) {
		int j=0,i=0;
		Slave inSlave = null,existingSlave = null;

		if (newslaves.size()==0) { 
                }
		if (slaves.size()==0) { 
		}
		if (newslaves.size()>0 && slaves.size()>0) { 
		}

                while (i<newslaves.size()) {
                         // insert each incoming slave at its place by id, or merge it into the existing one
			inSlave = (Slave)(newslaves.get(i));
			Data.selectedRegister = "";
			for (j=0; j<slaves.size(); j++) 
				{

				existingSlave = (Slave)(slaves.get(j));
				// The first stored id above the incoming one marks its insertion point. It is also
				// registered in the slave settings.
				if (inSlave.id < existingSlave.id) 
				{
					slaves.add(j,inSlave);
					cRes.getSlaveSettingsData().addSlave(inSlave.id,true);
					i++;  //current bigger data item already inserted (id++)
					break;
				}
				else
				if (inSlave.id == existingSlave.id) 
				{

					// Selecting the merged slave before the merge makes it the selected slave, so
					// the edit is attributed to that slave.
					cRes.getSlaveSettingsData().setSelectedSlaveId(String.valueOf(inSlave.id));
					storeASlave(existingSlave,inSlave,j); 
					i++;
					cRes.getSlaveSettingsData().setSelectedSlaveId(String.valueOf(inSlave.id));
					break;
				}
                	}
			// The inner loop found no larger or equal id, so this and every later incoming slave
			// go after the current last one.
			if (j==slaves.size()) break;
		}
		for ( ; i<newslaves.size(); i++)  // continue adding to rear
		{
			// append current item from incomingslaves (id++)
			inSlave = (Slave)(newslaves.get(i));
			slaves.add(inSlave);
			cRes.getSlaveSettingsData().addSlave(inSlave.id,true);

		}
	}
	
	/**
	 * Merges two address-sorted register lists into a new sorted list, and a new register wins
	 * over an old one at the same address. Example: old [10,20,30] with new [20,25] gives [10, new
	 * 20, 25, 30].
	 */
	public static void storeASlave(Slave slave, Slave newslave,int slaveRowNo) {
		int i,h;
		ArrayList olddbregs,newdbregs;
		Object oldreg,newreg;

		olddbregs = slave.regs;newdbregs = newslave.regs;			
		ArrayList regs = new ArrayList();

		oldreg = null;newreg = null;

		// An empty incoming list returns early, leaving the slave and dataChanged untouched.
		if (newdbregs.size()==0) return;
		// With no old registers, the slave takes the incoming list object itself rather than a
		// merged copy.
		if (olddbregs.size()==0) { slave.regs = newdbregs; }
		else
		{	h=0;
			for(i = 0; i < newslave.regs.size(); i++) {		// loop over the new registers
				newreg = newdbregs.get(i);
				if (h < olddbregs.size()) {		// old registers left to merge
					while (h < olddbregs.size()) {		// copy old registers below the new address
						oldreg = olddbregs.get(h);
						// Old registers with lower addresses are copied first. An equal address
						// skips the old one, and a higher one ends the copy so the new register
						// goes in first.
						if (((Register)newreg).getAddress() >= ((Register)oldreg).getAddress()) {
							if (((Register)newreg).getAddress() == ((Register)oldreg).getAddress()) {
							         h++;
								break;
							}
							else 
							{
								regs.add(oldreg);h++;		
							}
						}
						else break; 
					}
					// the new register replaces an old one with the same address
					regs.add(newreg); 
				}
				else  
				{
		                	regs.add(newreg); 
		               }	
			}
			while (h < olddbregs.size()) {	     // when the new list reached its end leftover old items are copied to 
                	       regs.add(olddbregs.get(h));
				h++;		
			}
			slave.regs = regs;
		}
		dataChanged = true;
	}

	/**
	 * Refreshes the selected slave's table, only rows first..last when bRegToInsert is set (true
	 * for an insert, false for a removal) or the whole table otherwise. It then fires eventName
	 * and a "selectedlistitem" event carrying the new selection.
	 */
	private static void modelUpdate(String eventName, Object newValue, String sTableRow,Boolean bRegToInsert,int first,int last) {

		Slave slave = getSlave();
		if (slave==null) throw new IllegalStateException("No slaves");
		assert(bRegToInsert==null || (first!=-1 && last!=-1) );

		Data.selectedRegister = "";
	
		short nId = SlaveSettings.getSelectedSlaveId();
		assert (nId!=0);
		if (bRegToInsert!=null) 
		     FrontEnd.getAModel(nId).updateRegisterTable(bRegToInsert, first, last);    // only the affected rows are updated
		else
		     FrontEnd.getAModel(nId).fireTableDataChanged();   // full table refresh
		cRes.getSlaveData().firePropertyChange(eventName,null,newValue);
		if (slave.regs.size()>0) {
			assert (!eventName.equals("deleteall1"));
			// The selection moves to sTableRow only while the slave still has registers. Otherwise
			// it stays "" after the reset above.
			Data.selectedRegister=sTableRow;
		}
		cRes.getSlaveData().firePropertyChange("selectedlistitem",null,Data.selectedRegister);
	    }

	/**
	 * Takes a register address, not a row. An unknown address ends up as IllegalStateException,
	 * and the selection moves to the first remaining register.
	 */
	public static void delReg(int rowAddress) { 
		Slave slave = getSlave();
		Register register = null;
		int nPos = -1;

		if (slave==null) throw new IllegalStateException("No slaves, and no registers");
								
		try {
		  nPos = findReg(slave,rowAddress);
		  assert (nPos >= 0);
		  register = (Register)(slave.regs.get(nPos));
		  slave.regs.remove(nPos);
		  dataChanged = true;
		} catch (EntryFieldException e) {
		      throw new IllegalStateException(e.getMessage(),e);
		}
		String sRegstr="";
		if (slave.regs.size()>0) 
		{	
			sRegstr = String.valueOf(((Register)(slave.regs.get(0))).getAddress());
		}
		modelUpdate("deleteitem",String.valueOf(register.getAddress()),sRegstr,new Boolean(false),nPos,nPos);
	 }

public static void delAllRegs() {
		Slave slave = getSlave();
				
		if (slave==null) throw new IllegalStateException("No slaves, and no registers");
		slave.regs.clear();
		dataChanged = true;
		modelUpdate("deleteall1",null,"",null,-1,-1);   
	}


	/**
	 * Each new register is checked against the registers already stored, not against the others in
	 * the block. Then addBlockRegs stores the block.
	 */
	public static void storeBlockRegs(Register regs[]) throws EntryFieldException {
		int i,nPos;
		Slave slave = getSlave();
				
		if (slave==null) throw new IllegalStateException("No slaves");
		nPos = 0;
		for(i=0;i<regs.length;i++)	 {	
			nPos = Collections.binarySearch(slave.regs,regs[i],slave);
			if (nPos>=0)  {
				throw new EntryFieldException(cRes.getExRes().getString("dupadd")+regs[i].getAddress()+"]");      					
			}
		}
		Data.addBlockRegs(regs,null);
	}
	/**
	 * Appends the block and re-sorts. The reported rows run from regs[0]'s row for regs.length
	 * rows, so the block should start at its lowest address with no stored register inside its
	 * range. Example: stored [1,2,10] plus [3,4,5] gives rows 2..4.
	 */
	public static void addBlockRegs(Register regs[],Data dut) throws EntryFieldException {
		int i,nPos;
		Slave slave = getSlave();
				
		if (slave==null) throw new IllegalStateException("No slaves");

		for(i=0;i<regs.length;i++)	 {
			slave.regs.add(regs[i]);
		}
		Collections.sort(slave.regs,slave);
		dataChanged = true;
		int address = regs[0].getAddress();
		nPos = getRegRowByAddrAndSlave(address,slave.getSlaveId());
		int last = nPos+(regs.length-1);

		modelUpdate("addall1",getRegids(nPos,last),String.valueOf(address),new Boolean(true),nPos,last);
	}

	/**
	 * Set only inside calcRegVals and cleared again in its finally block.
	 */
	static Slave cyclingSlave = null;   // the slave currently being recalculated, used by getRegByAddr while simulating
	/**
	 * Walks the slaves in stored order and stops at the first failing expression. The finally
	 * block clears cyclingSlave on both success and failure.
	 */
	public static void calcRegVals() throws SimulationException {

		int i;

		cyclingSlave = null; 
		if (slaves.size()<1) return; 
		try {
			for (i=0;i<slaves.size();i++) {
				cyclingSlave = (Slave)(slaves.get(i));
				calcASlaveRegVals(cyclingSlave);
				}
		} finally {
			// Cleared on a failed recalculation too, so no later lookup uses a stale slave.
			cyclingSlave = null;
		}
	}
	public static void calcASlaveRegVals(Slave slave) throws SimulationException {
		Register register=null;

		ListIterator l = slave.regs.listIterator();
		if (slave.regs.size()==0) return;
		for (; l.hasNext(); ) {
			register = (Register)l.next();
			// Only registers with an expression are recalculated. A failure is rethrown with the
			// slave id and register address added, and the remaining registers are left unvisited.
			if (register.isExpr()) {
				try {
				     register.recalcVal();
				     }
				catch (SimulationException e) {
				      String sErrmsg = "Slave ["+slave.id+"]: "+cRes.getExRes().getString("exprforreg")+
				      register.getAddress()+"]:\n "+e.getMessage();
				      throw new SimulationException(sErrmsg,e);
				      }
				dataChanged = true;
			}
		}
	}	

	public static void storeFrozenRegVals() {
		int i;
		Slave slave=null;
		for (i=0;i<slaves.size();i++) {
			slave = (Slave)(slaves.get(i));
			storeASlaveFrozenRegVals(slave);
			}
	}
	/**
	 * Calls setFrozenVal on every register of the slave, whether or not it has an expression.
	 */
	public static void storeASlaveFrozenRegVals(Slave slave) {
		Register register=null;

		ListIterator l = slave.regs.listIterator();
		if (slave.regs.size()==0) return;
		for (; l.hasNext(); ) {
			register = (Register)l.next();
				register.setFrozenVal();
		}
	}

	static double frozenTimeNow,actualCycleTime;
	/**
	 * frozenTimeNow holds milliseconds and actualCycleTime holds seconds. Example: stored 1000 ms,
	 * now 1250 ms gives 0.25. A frozen call only moves the timestamp.
	 */
	public static void storeFrozenTimeNow(boolean freezed) {
	            // unless frozen, the time since the last stored timestamp becomes the actual cycle time (in seconds)
		if (!freezed) 
			actualCycleTime = (System.currentTimeMillis() - frozenTimeNow)/1000.0;
		frozenTimeNow = System.currentTimeMillis();
	}
	public static double getFrozenTimeNow() {
		return frozenTimeNow;
	}
	public static double getActualCycleTime() {
		return actualCycleTime;
	}
	public static void storeActualCycleTime(double actualCycleTime) {
		Data.actualCycleTime = actualCycleTime;
	}

  /**
   * Only the first instance creates the shared support object, and later instances reuse it.
   */
  public Data() {
    if (propertyChangeSupport==null)
      propertyChangeSupport = new PropertyChangeSupport(this);
  }
  
  public Data(CommonResources res) { 
    this();
    cRes = res;
  }

  public String toString() {
    return "Data";
  }

  /**
    Adds a <code>PropertyChangeListener</code> to this bean.
    see <code>java.beans.PropertyChangeSupport.addPropertyChangeListener(PropertyChangeListener)</code>
  */
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
    Adds a <code>PropertyChangeListener</code> to this bean.
    see <code>java.beans.PropertyChangeSupport.addPropertyChangeListener(String, PropertyChangeListener)</code>
  */
  public void addPropertyChangeListener(String propertyName, final PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  /**
    Fires a PropertyChange from this bean, on the event dispatch thread.
    see <code>java.beans.PropertyChangeSupport.firePropertyChange(PropertyChangeEvent)</code>
  */
  public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
    // Calls from other threads are queued on the event dispatch thread and return before listeners
    // run. Calls already on that thread notify listeners at once.
    if (!EventQueue.isDispatchThread())
      SwingUtilities.invokeLater(new Runnable() {public void run() { propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue); };});
    else  
      propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

	// adds a register to the selected slave, replacing one at the same address if allowed
	public static void addReg(Register reg,boolean testDupAndReplace) throws EntryFieldException {

		int nPos = 0;
		Slave slave=getSlave();

		if (slave==null) throw new IllegalStateException("No slaves");
		try {
		      nPos = Collections.binarySearch(slave.regs,reg,slave);
		if (nPos>=0) {
		    if (!testDupAndReplace)    throw new EntryFieldException("Address duplicated");
		    else                       slave.regs.remove(nPos);
		}
		     slave.regs.add(reg);
		     Collections.sort(slave.regs,slave); 

		     ListIterator l = slave.regs.listIterator();
		     for (; l.hasNext(); ) {
		     	if (((Register)(l.next())).getAddress() == reg.getAddress()) break;
		     }
		     dataChanged = true;
	    } catch (EntryFieldException e) {
	          throw e;
	        }
	}

};
