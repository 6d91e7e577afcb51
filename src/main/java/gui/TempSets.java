package gui;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class used by the SlaveSettings GUI to buffer the slave settings data before it is transferred
 * to the slave settings for saving.
 */
public class TempSets implements Serializable
{
	/**
	 * Starts at -1, so a negative row means setSlaveRow has not been called since construction.
	 */
	private int slaverow;
    private short slaveid;
	private ArrayList bases;
	private ArrayList sizes;
	/**
	 * bsset records whether byteswap has ever been set from the properties. It is kept apart from
	 * byteswap itself, which defaults to false either way.
	 */
	private boolean byteswap, bsset;

    /**
     * Constructs a new instance of TempSets class.
     */
    public TempSets()
    {
	    slaverow = -1;
		slaveid = 0;
		bases = new ArrayList();
		sizes = new ArrayList();
		// Four slots each, filled with -1. getbase and getsize for indexes 0 to 3 therefore return
		// -1 for an unset slot instead of throwing IndexOutOfBoundsException.
		for (int i = 0; i < 4; i++)
		{
			bases.add(new Integer(-1));
			sizes.add(new Integer(-1));
		}
		byteswap = false;
		bsset = false;
	}

    /**
     * Adds bases to the specified slave.
     *
     * @param b List containing bases relating to slave.
     */
    public void addbases(ArrayList b)
    {
	    // Stores the caller's list itself rather than a copy. Later changes the caller makes show
	    // here, and the list may hold more or fewer than four entries.
	    bases = b;
	}

    /**
     * Adds model sizes to the specified slave.
     *
     * @param s List containing model sizes relating to slave.
     */
    public void addsizes(ArrayList s)
    {
	    sizes = s;
	}

    /**
     * Gets TempSets row value.
     *
     * @return Index of rows variable.
     */
    public int getSlaveRow()
    {
	    return(slaverow);
	}

    /**
     * Sets TempSets row value.
     *
     * @param srow Index of rows variable.
     */
    public void setSlaveRow(int srow)
    {
	    slaverow = srow;
	}

    /**
     * Gets the slave id associated with TempSets.
     *
     * @return Slave id value.
     */
    public short getSlaveId()
    {
	    return(slaveid);
	}

    /**
     * Sets the slave id associated with TempSets.
     *
     * @param sid Slave id value.
     */
    public void setSlaveId(short sid)
    {
	    slaveid = sid;
	}

    /**
     * Gets TempSets bases associated with 'i' Object.
     *
     * @param i Index to base object.
     * @return Object containing the base.
     */
    public Object getbase(int i)
    {
        return(bases.get(i));
    }

    /**
     * Gets TempSets model sizes associated with the model Object in index 'i'.
     *
     * @param i Index to model size.
     * @return Object containing the model size.
     */
    public Object getsize(int i)
    {
        return(sizes.get(i));
    }

    /**
     * Sets TempSets bases for Object in slot 'i'.
     *
     * @param i Index to base.
     * @param base Object containing the base to set.
     */
    public void setbase(int i, Object base)
    {
        bases.set(i, base);
    }

    /**
     * Sets TempSets model sizes for the model size in slot 'i'.
     *
     * @param i Index to size.
     * @param size Object containing the model size to set.
     */
    public void setsize(int i, Object size)
    {
        sizes.set(i, size);
    }

    /**
     * Sets the byteswap flag and whether byteswap is enabled for the selected slave.
     *
     * @param b1 true if the model byte swap is enabled.
     * @param b2 true if the byte swap value has been set in the properties.
     */
    public void setbyteswap(boolean b1, boolean b2)
    {
        byteswap = b1;
        // bsset only ever goes from false to true. A later call with b2 false leaves it set, while
        // byteswap is overwritten on every call.
        if (b2) bsset = true;
    }

    /**
     * Gets byteswap flag.
     *
     * @return true if the model swap is enabled for the slave.
     */
    public boolean getbyteswap()
    {
        return(byteswap);
    }

    /**
     * Is byteswap set?
     *
     * @return true if the byteswap is set in the properties.
     */
    public boolean isbsset()
    {
        return(bsset);
    }
}
