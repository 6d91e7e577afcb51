/*
 * Holds the element names of the simulator's XML configuration file as string constants, grouped
 * by nesting depth under the configuration root. XMLWriter passes these names to its start and end
 * tag writers. The four trailing prefixes build unique keys in the map-tree form of the data, and
 * getNonUniqueElement turns those keys back into repeated element names.
 */
package xml;

/**
*This class contains all the tags that are used in the XML files.
*
*/
public class XMLTags
{
    // TOP LEVEL ELMENT
    public static final String CONFIGURATION = "configuration";

    // 2ND LEVEL ELMENTS
    public static final String COMMONSETS = "commonsets";
    /**
     * These elements are written directly under the root in the order commonsets, slavesettings,
     * slaveregisters, envregisters; envregisters is written only when the common resources' multi
     * flag is set.
     */
    public static final String SLAVESETTINGS = "slavesettings";
    public static final String SLAVEREGISTERS ="slaveregisters";
    public static final String ENVREGISTERS = "envregisters";

    // 3RD LEVEL ELEMENTS
    public static final String MISC = "misc";
    public static final String SERIAL = "serial";
    public static final String SOCKET = "socket";
    public static final String SLAVESETS = "slavesets";
    public static final String SLAVEREGS = "slaveregs";
    public static final String ENVREG = "envreg";

    // 4TH LEVEL ELEMENTS
    public static final String SLAVEID = "slaveid";

    public static final String ADDMAPS = "addmaps";
    public static final String BIGVALS = "bigvals";
    public static final String REGS = "regs";
    /**
     * REGS wraps the list of one slave's registers, and REG wraps each register inside that list.
     */
    public static final String REG = "reg";
    // MISC ELEMENTS
    public static final String SIMNAME = "simname";
    /**
     * This element is written inside each slavesets element, after slaveid, and only when the
     * multi flag is set.
     */
    public static final String SLAVENAME = "slavename";
    public static final String SETSPATH = "setspath";
    public static final String LOG = "log";
    public static final String LOGTOWIN = "logtowin";
    public static final String LOGTOFILE = "logtofile";
    public static final String LOGPATH = "logpath";
    public static final String LOGFILE = "logfile";
    public static final String LOGSIZE = "logsize";
    public static final String LOGRAW = "lograw";
    public static final String LOGINTERP = "loginterp";
    public static final String INTERFACETYPE = "interfacetype";
    public static final String PACKETTYPE = "packettype";
    public static final String RUNINTERVAL = "runinterval";
    public static final String ENABLETRACE = "enabletrace";
    // SERIAL
    public static final String SERPORT = "serport";
    public static final String SPEED = "speed";
    public static final String PARITY = "parity";
    public static final String DATA = "data";
    public static final String STOP = "stop";
    public static final String RTS = "rts";

    // SOCKET
    public static final String SOCKPORT = "sockport";
    public static final String SOCKHOST = "sockhost";

    // SLAVESET
    // ADDMAPS
    public static final String HBASE = "hbase";
    public static final String HSIZE = "hsize";
    public static final String IBASE = "ibase";
    public static final String ISIZE = "isize";
    public static final String CBASE = "cbase";
    public static final String CSIZE = "csize";
    public static final String DBASE = "dbase";
    public static final String DSIZE = "dsize";
    public static final String BYTESWAP = "byteswap";

    // BIGVALS
    public static final String LITTLEENDIAN = "littleendian";
    public static final String WORDREGS = "wordregs";
    public static final String WORDCOUNT = "wordcount";
    public static final String SLAVECONNECTED = "slaveconnected";
    // REG
    public static final String ADDR = "addr";
    public static final String WRITEABLE = "writeable";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String RADIX = "radix";
    /**
     * The writer's streaming path writes int16, int32 and disc/coil values as signed and masks
     * uint16 and uint32 values, so a uint16 value of -1 is written as 65535.
     */
    public static final String VAL = "val";
    public static final String EXPR = "expr";

    // Unique prefixes
    public static final String SLAVESETSID = "slavesetsid:";
    public static final String SLAVEREGSID = "slaveregsid:";
    /**
     * Joined with a register's address to form a map key: address 5 gives regaddr:5, which
     * writeXMLTree writes back as a plain reg element.
     */
    public static final String REGADDR = "regaddr:";
    /**
     * Joined with the environment register's name, not an address, to key its map entry.
     */
    public static final String ENVREGADDR = "envregaddr:";

}
