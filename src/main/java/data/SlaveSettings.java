/*
 * Keeps the program's Modbus slaves in static lists ordered by slave id: slaveSettings,
 * slaveModbusModels and modbusSlaves are index-parallel, and a ModbusMultiSlave holds the slaves
 * that answer requests. Add and delete find an index by binary search or a scan, then insert or
 * remove at that same index in each list and in Data, and fire property changes so the list view
 * can follow. Selection is a static id string; setSelectedSlaveId also resets the register
 * selection in cRes's slave data. Events are filtered to a fixed set of names and delivered on the
 * Swing event thread. Because the state is static, every instance shares it, and each new instance
 * replaces the models, the slaves and the multi slave but keeps slaveSettings.
 */
package data;

import error.HandledException;

import gui.CommonResources;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import mivoTix.AModbusModel;

import uk.co.norrotec.modbus.AddressMap;
import uk.co.norrotec.modbus.BigValueFlags;
import uk.co.norrotec.modbus.ModbusMultiSlave;
import uk.co.norrotec.modbus.ModbusSlave;
import uk.co.norrotec.util.ValueException;

public class SlaveSettings implements ModelI, Comparator{
	SlaveSettings outer = this;
	//-- Slave collections
	private static PropertyChangeSupport propertyChangeSupport;
	/**
	 * Raw list of Settings kept sorted by ascending slave id; every binarySearch below depends on
	 * that order.
	 */
	private static ArrayList slaveSettings = new ArrayList();

	/*have to parallel Data's collections of Output, registers and .. */
	private static ArrayList <ModbusSlave>modbusSlaves;
	/**
	 * Entry i is the model of modbusSlaves entry i.
	 */
	private static ArrayList <AModbusModel> slaveModbusModels;
	static ModbusMultiSlave modbusMultiSlave;
	private static String selectedSlaveId;//is the current updown selection, set on selecting an item
	
	CommonResources cRes;
	//-----------------------------------------
	public SlaveSettings(CommonResources c){
		cRes = c;
		// Created only once, so listeners registered through an earlier instance still receive
		// events fired by later instances.
		if(propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		
		//modbusMultiSlave to hold all ModbusSlaves centrally
		modbusMultiSlave = new ModbusMultiSlave();	
		//keep slave ordered into modbusSlaves, slaveModbusModels
		modbusSlaves = new ArrayList<ModbusSlave>();// at same index ModbusSlaves[i] has model slaveModelModbus[i],
		slaveModbusModels = new ArrayList<AModbusModel>();
		
		SlaveSettings.selectedSlaveId = "";
	}
	//-----------------------------------------
	public String toString(){
		return "SlaveSettings";
	}
	//-----------------------------------------
	public static int getSlaveCount() {
		return slaveSettings.size(); 
	}
	//----------------------
	public boolean isASlave(String id){
		// A string that is not a number in short range makes Short.parseShort throw
		// NumberFormatException.
		return isSlaveId(Short.parseShort(id));
	}
	//-----------------------------------------
	public boolean isSlaveId(short val){
		Settings tempSettings = new Settings();
		tempSettings.setSlaveId(val);
		// The probe carries only the id, which is all compare reads; a non-negative result means
		// the id is present.
		int slaveSettingN = Collections.binarySearch(SlaveSettings.slaveSettings,tempSettings, this);
		return slaveSettingN >= 0 ? true : false;
	}
	//-----------------------------------------
	public static Settings getSlaveSettings(int n) {
		// The assert runs only with assertions enabled; otherwise a bad index throws from get.
		assert n < slaveSettings.size();
		return (Settings) slaveSettings.get(n); 
	}
	//-----------------------------------------
	public String[] getSlaveIds(){
		
		String[] slaveIds = new String [slaveSettings.size()];
		for(int i = 0; i < SlaveSettings.slaveSettings.size(); i++)
			slaveIds[i] = String.valueOf(((Settings)slaveSettings.get(i)).getSlaveId());
		return slaveIds;
	}
	//-----------------------------------------
	public static  ArrayList getAllSlaveSettings() {
		// Returns the live shared list, so changes made through it also change the slave set and
		// can leave the parallel lists out of step.
		return slaveSettings;  
	}
	//-----------------------------------------
	public List getAllSlaveSettingsRO() {
		// The view cannot be changed, but it still reflects later adds and deletes.
		return Collections.unmodifiableList(slaveSettings);  
	}
	//----------------------------------------
	public ArrayList getCopyAllSlaveSettings( ){
		// An empty set yields null rather than an empty list.
		if(slaveSettings.size() == 0) return null;
		ArrayList copySlaveSettings = new ArrayList(slaveSettings.size());
		for(int i= 0; i<slaveSettings.size();i++){
			Settings newSets = new Settings();
			copySlaveSettings.add(((Settings)slaveSettings.get(i)).copySlaveSets(newSets));
		}
		return copySlaveSettings;
	}
	//-----------------------------------------
	public void mergeAllSlaveSettings(ArrayList b){
		//note there can be less slaves master side
		int bs = 0;
		// The cursor bs is not reset between entries of b, so b must be sorted by id like
		// slaveSettings; slaves [1,3,5] and b [3,5] match 3 at bs=1, then 5 at bs=2 after the scan
		// resumes from 1. Each match replaces the stored Settings with b's object, in place.
		boolean dUp = false;
		ArrayList <Settings> copySlaveSettings = b;
		ArrayList <Settings> slaveSettings = SlaveSettings.slaveSettings;
		for(int i= 0; i<copySlaveSettings.size();i++){
			Settings settingsB = copySlaveSettings.get(i);
			for(; bs<slaveSettings.size(); bs++){
				Settings settingsM = slaveSettings.get(bs);
				if(settingsB.getSlaveId() == settingsM.getSlaveId()){
					slaveSettings.add(bs, settingsB);
					slaveSettings.remove(bs+1);
					dUp = true;
					break;
				}
			}
			// Checks, when assertions are on, that every id in b was found among the current
			// slaves.
			assert dUp == true;
			dUp = false;
		}
	}
	//-----------------------------------------
	//-----------------------------------------
	public void setAllSlaveSettings(ArrayList as) {
		/*on load, need to have settings in place first*/
		SlaveSettings.slaveSettings = null;
		// setModbusMultiSlave reads modbusSlaves by the same index, so it needs at least as many
		// slaves as entries in as.
		SlaveSettings.slaveSettings = as;
		setModbusMultiSlave();	
	}
	//-----------------------------------------
	public void setModbusMultiSlave(){
		// Only slaves whose Settings report connected go into the multi slave; index i of
		// slaveSettings picks modbusSlaves entry i.
		List<ModbusSlave> slaves = new ArrayList <ModbusSlave>();
		for (int i = 0; i < SlaveSettings.slaveSettings.size(); i++) {
			if(((Settings)SlaveSettings.slaveSettings.get(i)).getSlaveConnected()){
				slaves.add(modbusSlaves.get(i)); 	
			}
		}

		// ModbusMultiSlave.handleRequest holds the same lock, so no request sees the list between
		// clear and add.
		synchronized(SlaveSettings.modbusMultiSlave){
			SlaveSettings.modbusMultiSlave.clear();
			SlaveSettings.modbusMultiSlave.add(slaves);
		}	
	}
	
	//for selecting as add, or delete 
	//-----------------------------------------
	public void addSlave (short slaveId, boolean linkMove){
		Settings tempSettings = new Settings();
		tempSettings.setSlaveId(slaveId);
		
		//insertion index into slaveSettings terminated at -(insertion index + 1)  
		int slaveSettingN = Collections.binarySearch(SlaveSettings.slaveSettings,tempSettings, this);
		//call make slave for data
		makeSlave(slaveId, linkMove, -(slaveSettingN + 1));
		Data.setDataChanged(true);
	} 

	//-----------------------------------------
	public void makeSlave (short slaveId, boolean linkMove, int slaveSettingsNewSlave){	
		Settings tempSettings = new Settings();
		tempSettings.setSlaveId(slaveId);

		BigValueFlags bvf = new BigValueFlags();
		AddressMap am = new AddressMap();
		// Each new slave starts with its own empty flags and address map.
		AModbusModel abus = new AModbusModel(bvf, am, slaveId);

		ModbusSlave modbusSlave = new ModbusSlave(abus, tempSettings.getSlaveId()); 	
		SlaveSettings.modbusMultiSlave.add(modbusSlave);

		// Inserting at the same index in all three lists keeps settings, model and slave aligned.
		SlaveSettings.slaveSettings.add(slaveSettingsNewSlave, tempSettings); 
		SlaveSettings.slaveModbusModels.add(slaveSettingsNewSlave, abus);
		SlaveSettings.modbusSlaves.add(slaveSettingsNewSlave, modbusSlave);	
		
		//have Data come in after slave setup
		if(!linkMove){
			Data.addASlave(slaveSettingsNewSlave, slaveId);
		}	
		// Cleared before the add event, so listeners handling it see no selection.
		SlaveSettings.selectedSlaveId = "";
		
		//do prop change gui to change selection
		fireSlaveSettingChanges("add", tempSettings);
		SlaveSettings.selectedSlaveId = Short.toString(slaveId);
		// setSelectedSlaveId finds old and new equal here and passes null as old, so the selection
		// event still fires.
		this.setSelectedSlaveId(SlaveSettings.selectedSlaveId);
	}
	//----------------------------
	public void delAllSlaves(){
		// Calling this with no slaves throws.
		if(SlaveSettings.slaveSettings.size() == 0)
			throw new IllegalStateException("No slaves to delete");
		
		//remove all slaves 
		SlaveSettings.slaveSettings.clear();
		SlaveSettings.slaveModbusModels.clear();
		SlaveSettings.modbusSlaves.clear();
		SlaveSettings.modbusMultiSlave.clear();

		//delete all slaves 
		Data.removeAllSlaves();

		// The empty selection is stored first; setSelectedSlaveId then fires with null as old
		// value.
		SlaveSettings.selectedSlaveId = "";
		fireSlaveSettingChanges("deleteall",null);
		this.setSelectedSlaveId(SlaveSettings.selectedSlaveId);
		
		Data.setDataChanged(true);
	} 
	/**
	 * evt becomes the event name and must be "delete" or "deleteall", or fireSlaveSettingChanges
	 * throws after the slave is already removed.
	 */
	public void delSlave(String evt, short sId, boolean linkMove){
		Settings tempSettings = new Settings();
		tempSettings.setSlaveId(sId);
		
		//get index of slave in slaveSettings
		int slaveSettingsIndx = Collections.binarySearch(SlaveSettings.slaveSettings,tempSettings, this);
		if(slaveSettingsIndx >= 0){
 			//remove slaves
			Settings deletedSlaveSettings = (Settings) SlaveSettings.slaveSettings.get(slaveSettingsIndx);
			
			SlaveSettings.slaveSettings.remove(slaveSettingsIndx);
			SlaveSettings.slaveModbusModels.remove(slaveSettingsIndx);
			// Data's slave is removed at the same index, keeping Data parallel to these lists.
			Data.removeASlave(slaveSettingsIndx);
			SlaveSettings.modbusMultiSlave.remove(SlaveSettings.modbusSlaves.get(slaveSettingsIndx));

			SlaveSettings.modbusSlaves.remove(slaveSettingsIndx);

			SlaveSettings.selectedSlaveId = "";
			fireSlaveSettingChanges(evt, deletedSlaveSettings);
			SlaveSettings.selectedSlaveId = chooseSelection(slaveSettingsIndx);
			this.setSelectedSlaveId(SlaveSettings.selectedSlaveId);
		}
		else throw new IllegalStateException("No slave [" + sId+ "] to delete"); 
		
		Data.setDataChanged(true);
	} 

	/**
	 * Picks the slave just before the removed index, or the new first slave when index 0 was
	 * removed; empty string when no slaves remain. With ids [2,5,9], deleting 5 leaves [2,9] and
	 * selects "2"; deleting 2 leaves [5,9] and selects "5".
	 */
	private String chooseSelection(int slaveSettingsIndx){
		String selected = "";
		if(SlaveSettings.slaveSettings.size() >= 1){
			if(slaveSettingsIndx != 0)
				selected = String.valueOf(((Settings) SlaveSettings.slaveSettings.get(slaveSettingsIndx-1)).getSlaveId());
			else
				selected = String.valueOf(((Settings) SlaveSettings.slaveSettings.get(slaveSettingsIndx)).getSlaveId());			

		}
		else if(SlaveSettings.slaveSettings.size() == 0)
			selected = "";/* ie delete following down movement unaffected */
		return selected;
	}
	
	//for selecting as add, or delete 
	//-----------------------------------------
	public void addCheckedSlave (Settings newBarSettings, Data.Slave slave){	
		// Unlike addSlave, the insertion point comes from a linear scan, and an id already present
		// is inserted after its equals rather than failing.
		boolean dUp = false;
		short slaveId = newBarSettings.getSlaveId();
		int i = 0;
		//slaves should be in sort order
		for(i = 0; i<SlaveSettings.slaveSettings.size(); i++){
			Settings settings = (Settings)SlaveSettings.slaveSettings.get(i);
			// The first id greater than the new one is the insertion point; for [2,7] and id 5
			// that is i = 1.
			if(settings.getSlaveId() > slaveId){
				makeCheckedSlave(slaveId, i, newBarSettings, slave);// insert point
				dUp = true;
				break;
			}
		}
		// No greater id was found, so i equals the size and the slave is appended.
		if(dUp == false)
			makeCheckedSlave(slaveId, i, newBarSettings, slave);	
	} 
	//-----------------------------------------
	public void makeCheckedSlave (short slaveId, int newSlaveIndex, Settings newBarSettings, Data.Slave slave){	
		
		// Unlike makeSlave, the caller's Settings object is stored itself and Data always receives
		// the given slave.
		BigValueFlags bvf = new BigValueFlags();
		AddressMap am = new AddressMap();
		AModbusModel abus = new AModbusModel(bvf, am, slaveId);
		ModbusSlave ms = new ModbusSlave(abus, 
				newBarSettings.getSlaveId()); 	
		SlaveSettings.modbusMultiSlave.add(ms);

		SlaveSettings.slaveSettings.add(newSlaveIndex, newBarSettings); 
		SlaveSettings.slaveModbusModels.add(newSlaveIndex, abus);
		SlaveSettings.modbusSlaves.add(newSlaveIndex, ms);
		Data.addCheckedSlave(newSlaveIndex, slave);
		
		// Set directly, so no "selectedlistitem" event fires and the register selection is not
		// reset.
		SlaveSettings.selectedSlaveId = Short.toString(slaveId);
		//do prop change gui to change selection
		fireSlaveSettingChanges("add", newBarSettings);
	}
	//-----------------------------------------
	void fireSlaveSettingChanges(String evt, Settings slaveSettings) {
		// Event names built here ("additem", "deleteitem", "deleteall1") match the filter in
		// firePropertyChange; for "add" and "delete" slaveSettings must not be null.
		String id;
		if(evt.equals("add")){
			id = Short.toString(slaveSettings.getSlaveId());
			firePropertyChange(evt + "item", null, id); 
		}
		else if(evt.equals("delete")){
			id = String.valueOf(slaveSettings.getSlaveId());
			firePropertyChange(evt + "item", null, id); 
		}
		else if(evt.equals("deleteall")){
			firePropertyChange(evt + "1", null, null); 
		}	
		else
			throw new IllegalArgumentException("property [" + evt + "]");
	} 
	public int getModelNumber() { 
		return getSlaveCount();
	}
	public ArrayList getCopyAllData() {
		return getCopyAllSlaveSettings();
	}
	public Object getCopyDataItem(String id) {
		// The probe used for the search also serves as the copy target, so the returned object is
		// a new Settings, not the stored one.
		Settings mS = new Settings(); mS.setSlaveId(Short.parseShort(id));
		int slaveSettingsIndx = Collections.binarySearch(SlaveSettings.slaveSettings, mS, this);
		if(slaveSettingsIndx >= 0){
			Settings sSets = (Settings) SlaveSettings.slaveSettings.get(slaveSettingsIndx);
			sSets.copySlaveSets(mS);
		}
		else
			throw new IllegalStateException("No slave [" + id + "]");
		return mS;
	}	
    /** 
     * Get the selected slave id. 
     * @return - slave id string, empty if none selected.
     */
	public String getSelectedModelItem() { return  SlaveSettings.selectedSlaveId;	
	}
	public void setProperty(String propName, Object object) {
	}
	public void setSelectedModelItem(String item) {
		this.setSelectedSlaveId(item); 
		
	}	
	public static short getSelectedSlaveId() {
		// Returns 0 when nothing is selected; getNewSelectedSlaveId throws instead.
		if(SlaveSettings.selectedSlaveId.equals(""))
			return (short) 0;
		return Short.parseShort(SlaveSettings.selectedSlaveId);
	}
	public static  String getSelectedSlaveIdString() {
		return SlaveSettings.selectedSlaveId;
	}
	public String getNameForSlaveId(String sid){
		// An empty id gives an empty name; an id with no slave throws.
		if(sid.equals(""))
			return "";
		short s = Short.parseShort(sid);
		int i;
		for(i = 0; i<SlaveSettings.slaveSettings.size(); i++){
			Settings settings = (Settings)SlaveSettings.slaveSettings.get(i);
			if(s == settings.getSlaveId())
			{
				return settings.getSlaveName();
			}
		}
		throw new IllegalStateException("Slave does not exist");
	}
	public void setNameForSlaveId(String sId,String nam){
		if(sId.equals(""))
			return;
		short s = Short.parseShort(sId);
		int i;
		for(i = 0; i<SlaveSettings.slaveSettings.size(); i++){
			Settings settings = (Settings)SlaveSettings.slaveSettings.get(i);
			if(s == settings.getSlaveId())
			{
				settings.setSlaveName(nam);
				// Reselecting fires "selectedlistitem" so listeners pick up the new name.
				this.setSelectedSlaveId(sId);
				return;
			}
		}
		throw new IllegalStateException("Slave does not exist");
	}
	
	public static short getNewSelectedSlaveId () throws HandledException{
		if(SlaveSettings.selectedSlaveId.equals(""))
			throw new HandledException("");
		return Short.parseShort(SlaveSettings.selectedSlaveId);
	}
	
	//--Selected Slave------------------------	
	/**
	 *@param sId slave id to make selection
	 * set selection on update 
	 */
	public void setSelectedSlaveId(String sId){
		String oldSelectedSlaveId = SlaveSettings.selectedSlaveId;
		SlaveSettings.selectedSlaveId = sId;

		// The register selection is cleared before the slave event, so listeners never see a
		// register from the previous slave.
		cRes.getSlaveData().setSelectedRegister("");

		// PropertyChangeSupport skips events whose old and new values are equal and non-null; a
		// null old value forces delivery.
		if(oldSelectedSlaveId.equals(SlaveSettings.selectedSlaveId))
			oldSelectedSlaveId = null;
		firePropertyChange("selectedlistitem", oldSelectedSlaveId , SlaveSettings.selectedSlaveId);

		// After the slave event, the first register from Data is selected, or none when there are
		// no registers; null old value makes this event fire each time.
		String newRegSelection = "";
		if(Data.getNumReg() > 0){
			newRegSelection = String.valueOf(Data.getNReg(0).getAddress());
			cRes.getSlaveData().setSelectedRegister( newRegSelection);
		}
		cRes.getSlaveData().firePropertyChange( "selectedlistitem" , null, newRegSelection);
		
	}
	//-----------------------------------------
	public ModbusMultiSlave getModbusMultiSlave(){return SlaveSettings.modbusMultiSlave;}
	//---------------------------------------- 
	public ModbusSlave getModbusSlave(int index){return SlaveSettings.modbusSlaves.get(index);}	
	/**
	 * check the model of every slave.
	 * @throws ValueException 
	 */
	
	public void checkModel() throws ValueException{		 
		for(int i = 0; i < SlaveSettings.slaveModbusModels.size();i++){
			SlaveSettings.slaveModbusModels.get(i).checkModel();
		}
	}
	/**
	 * @return current model for selected slave
	 */
	public AModbusModel getAModbusModel(){
		short sId = getSelectedSlaveId();
		// A probe with null flags and map is enough because compare reads only the slave id; with
		// no selection the id searched is 0.
		AModbusModel probeModel = new AModbusModel(null, null, sId) ;
		int slaveN = Collections.binarySearch(SlaveSettings.slaveModbusModels, probeModel, this);
		if(slaveN >= 0)
			return SlaveSettings.slaveModbusModels.get(slaveN);
		else
			throw new IllegalStateException("No model for slave [" + sId + "]");		
	}
	public static AModbusModel getAModbusModelN(int idx){
		return SlaveSettings.slaveModbusModels.get(idx);		
	}
	public ArrayList getCopyAllSlaveModbusModels( ){
		if(SlaveSettings.slaveModbusModels.size() == 0) return null;
		// Copies keep only each slave id, with null flags and address map; null is returned when
		// there are no models.
		ArrayList <AModbusModel> copySlaveModbusModels = new ArrayList(SlaveSettings.slaveModbusModels.size());
		for(int i= 0; i<SlaveSettings.slaveModbusModels.size();i++){
			copySlaveModbusModels.add(new AModbusModel(null, null, SlaveSettings.slaveModbusModels.get(i).getSlaveId() ));
		}
		return copySlaveModbusModels;
	}
	public void setAllSlaveModbusModels(ArrayList asm) {
		//set model using circular ref to slave
		for(int i = 0;i<asm.size();i++){
			// The loaded map and flags are copied into the model each ModbusSlave already uses,
			// and that model replaces entry i of asm, so the list and the slaves share the same
			// objects. Entry i of asm must belong to modbusSlaves entry i.
			AModbusModel slaveModbusModel = (AModbusModel)this.modbusSlaves.get(i).getModel();
			AModbusModel newModel = (AModbusModel)asm.get(i); 
			slaveModbusModel.setAddressMap(newModel.getAddressMap());
			slaveModbusModel.setBigValueFlags(newModel.getBigValueFlags());
			asm.set(i, slaveModbusModel);
		}
		
		SlaveSettings.slaveModbusModels = null;
		// From here the list holds the models the slaves use, in asm's list.
		SlaveSettings.slaveModbusModels = asm;
	}
	
	/*
	 * orders slave settings and models by slave id
	 * casting may well cause a ClassCastException
	 */
	public int compare(Object a, Object b) throws ClassCastException {	
		// Both arguments must be Settings or both AModbusModel; a mixed pair throws
		// ClassCastException.
		short a1 = -1, b1 = -1;
		
		if((a instanceof Settings) && (b instanceof Settings)){
			a1 = ((Settings)a).getSlaveId();
			b1 = ((Settings)b).getSlaveId();	
		}
		else if((a instanceof AModbusModel) && (b instanceof AModbusModel)){
			a1 = ((AModbusModel)a).getSlaveId();
			b1 = ((AModbusModel)b).getSlaveId();
		}
		else
			throw new ClassCastException();
		
		if(a1 == b1)
			return 0;
		else if(a1 < b1)
			return -1;
		else 
			return 1;
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	public void addPropertyChangeListener(String prop, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(prop, listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) { 
        // Any other property name is dropped without notice.
        if(!(propertyName.equals("additem") || propertyName.equals("deleteitem") || propertyName.equals("deleteall1") || propertyName.equals("selectedlistitem") || propertyName.equals("loadallitems")) )
        	return;

        // Off the event thread the event is queued with invokeLater, so listeners always run on
        // the Swing thread, but delivery then comes after this method returns.
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                	SlaveSettings.propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
                }
            });
        } else {
        	SlaveSettings.propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }	
}
