package uk.co.norrotec.modbus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The DeviceId aggregate class encapsulates the value of a set of objects,
 * together with their names, that emulate the Device ID functionality of the
 * Modbus Read Device Identification request.
 */

public class DeviceId implements Cloneable {

    /**
     * TreeMaps keep ids in ascending order. computeConformityLevel and the id lists rely on this
     * order.
     */
    private Map<Integer, String> objects = new TreeMap<Integer, String>();
    private Map<Integer, String> names = new TreeMap<Integer, String>();
    private int conformityLevel;

    /**
     * Object ids are one byte, 0 to 255.
     */
    private void checkId(int id) {
        if (id < 0 || id > 255)
            throw new IllegalArgumentException("ID out of range: " + id);
    }

    /**
     * Construct a DeviceId object with the pre-defined ids set to null values
     * and regular and extended ids undefined.
     */
    public DeviceId() {
        // Only ids 0 to 6 get default names. getName returns "" for the others.
        names.put(0x00, "Vendor Name");
        names.put(0x01, "Product Code");
        names.put(0x02, "Major/Minor Revision");
        names.put(0x03, "Vendor URL");
        names.put(0x04, "Product Name");
        names.put(0x05, "Model Name");
        names.put(0x06, "User Application Name");
        conformityLevel = 0;
    }

    /**
     * Get the value associated with a device id.
     *
     * @param id - the device id (0-255)
     * @return the value, as a String in UTF-8 encoding
     */
    public String get(int id) {
        checkId(id);
        return objects.get(id);
    }

    /**
     * Get the byte-level value associated with a device id.
     *
     * @param id - the device id (0-255)
     * @return the value, as a byte array in UTF-8 encoding
     */
    public byte[] getBytes(int id) {
        checkId(id);
        String s = objects.get(id);
        if (s == null)
            return null;
        try {
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException x) {
            throw new AssertionError("Unreachable");
        }
    }

    /**
     * Set the value of a device id.
     *
     * @param id - the device id (0-255)
     * @param value - the value, as a String in UTF-8 encoding
     */
    public void put(int id, String value) {
        checkId(id);
        if (value == null)
            objects.remove(id);
        else {
            try {
                // The 255 limit counts UTF-8 bytes, so multi-byte characters count several times
                // each.
                if (value.getBytes("UTF-8").length > 255)
                    throw new IllegalArgumentException("Object too long: " + value);
            }
            catch (UnsupportedEncodingException x) {
                throw new AssertionError("Unreachable");
            }
            objects.put(id, value);
        }
    }

    /**
     * Get the name associated with a device id.
     *
     * @param id - the device id (0-255)
     * @return the name
     */
    public String getName(int id) {
        // An id with no name gives "" rather than null.
        String name = names.get(id);
        return name == null ? "" : name;
    }

    /**
     * Set the name of a device id.
     *
     * @param id - the device id (0-255)
     * @param name - the name
     */
    public void setName(int id, String name) {
        // An empty name removes the entry, the same as null. name must not be null, because equals
        // is called on it.
        if (name.equals(""))
            name = null;
        if (name == null)
            names.remove(id);
        else
            names.put(id, name);
    }

    /**
     * Set the byte-level value of a device id.
     *
     * @param id - the device id (0-255)
     * @param value - the value, as a byte array in UTF-8 encoding
     */
    public void putBytes(int id, byte[] value) {
        checkId(id);
        // value must not be null. The limit is in bytes, as in put.
        if (value.length > 255)
            throw new IllegalArgumentException("Object too long: " + value);
        try {
            objects.put(id, new String(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException x) {
            throw new AssertionError("Unreachable");
        }
    }

    /**
     * Get a list of the defined ids.
     *
     * @return list of defined ids
     */
    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int id : objects.keySet())
            ids.add(id);
        return ids;
    }

    /**
     * Get a list of the basic ids (which range from 0 to 2) with id greater
     * than or equal to a given value.
     *
     * @param id the given id
     * @return the list of ids
     */
    public List<Integer> getBasicIds(int id) {
        // Only ids 0 to 2 are returned, whatever the given id.
        List<Integer> ids = new ArrayList<Integer>();
        for (int i : objects.keySet())
            if (i >= id && i <= 0x02)
                ids.add(i);
        return ids;
    }

    /**
     * Get a list of the regular ids (which range from 3 to 0x7f) with id
     * greater than or equal to a given value.
     *
     * @param id the given id
     * @return the list of ids
     */
    public List<Integer> getRegularIds(int id) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i : objects.keySet())
            if (i >= id && i >= 0x03 && i <= 0x7f)
                ids.add(i);
        return ids;
    }

    /**
     * Get a list of the extended ids (which range from 0x80 up) with id
     * greater than or equal to a given value.
     * 
     * @param id the given id
     * @return the list of ids
     */
    public List<Integer> getExtendedIds(int id) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i : objects.keySet())
            if (i >= id && i >= 0x80)
                ids.add(i);
        return ids;
    }

    /**
     * Set the conformity level associated with this device id.
     *
     * @param level - the level
     */
    public void setConformityLevel(int level) {
        conformityLevel = level;
    }

    /**
     * Get the conformity level associated with this device id.
     *
     * @return the level
     */
    public int getConformityLevel() {
        return conformityLevel;
    }

    /**
     * Compute the conformity level based on current object set.
     *
     * @return the level
     */
    public int computeConformityLevel() {
        // 0x81 means basic ids only, 0x82 means some regular id (3 to 0x7f), and 0x83 means some
        // extended id (0x80 up). Ids iterate in ascending order, so the first extended id settles
        // the result.
        conformityLevel = 0x81;
        for (int id : objects.keySet()) {
            if (id >= 0x80) {
                conformityLevel = 0x83;
                break;
            }
            else if (id >= 0x03)
                conformityLevel = 0x82;
        }
        return conformityLevel;
    }

    /**
     * Generate a clone (copy) of this DeviceId.
     *
     * @return the new DeviceId
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public DeviceId clone() {
        // The copy keeps the constructor's conformity level of 0, which matches treats as matching
        // any level.
        DeviceId copy = new DeviceId();
        copy.objects.putAll(objects);
        copy.names.putAll(names);
        return copy;
    }

    /**
     * Compare with another DeviceId.
     *
     * @param o the other object
     * @return true if the objects, names and conformity levels are equal
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        DeviceId d;
        if (!(o instanceof DeviceId))
            return false;
        d = (DeviceId) o;
        if (d.conformityLevel != conformityLevel)
            return false;
        return d.objects.equals(objects) && d.names.equals(names);
    }

    /**
     * Check if this DeviceId "matches" another one. This means that the two
     * device Ids would return the same response to a Read Device Identification
     * request.
     * 
     * @param other - the other Device Id
     * @return true if this DeviceId matches the other one; false otherwise
     */
    public boolean matches(DeviceId other) {
        // Names are ignored. A level of 0 on either side matches any level.
        if ( ! other.objects.equals(objects))
            return false;
        else if (conformityLevel == 0)
            return true;
        else if (other.conformityLevel == 0)
            return true;
        else if (other.conformityLevel != conformityLevel)
            return false;
        else
            return true;
    }

}
