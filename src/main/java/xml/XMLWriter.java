package xml;

import data.Data;
import data.Register;
import data.Settings;

import gui.CommonResources;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.SAXException;

/**
*XMLWriter contains all the methods needed to write out the simulator setting
* and register data to an XML file.
*/
public class XMLWriter
{
    /**
     * PrintWriter never throws on I/O failure. Every write below therefore checks checkError()
     * afterwards and turns a failure into a SAXException.
     */
    private PrintWriter out;
    private String rootelement = XMLTags.CONFIGURATION;
    private String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private String comment = "Warning: this document should not be modified directly";
    /**
     * null means startDocument writes no DOCTYPE line. Only the three-argument constructor sets
     * it.
     */
    private String dtd = null;
    private String dtdfile = "";

    private static final String startDTD = "<!DOCTYPE ";
    private static final String relativeLoc = " SYSTEM ";
    private static final String quote = "\"";
    private static final char etag = '>';
    private static final char stag = '<';
    private static final String setag = "</";
    private static final String scomment = "<!-- ";
    private static final String ecomment = " -->";

    /**
     * Set only by the three-argument constructor. writeXMLDocument, writeSlaveSets and
     * createXMLtree all read it, so a writer built with the one-argument constructor must not call
     * them.
     */
    private CommonResources cRes;
    /**
     * XMLWriter constructor
     * @param out PrintWriter to write to
     */
    public XMLWriter( PrintWriter out )
    {
        this.out = out;
    }

    /**
     * XMLWriter constructor
     * @param dtdfile DTD file
     * @param pw PrintWriter
     * @param res a link to the CommonResources class
     */
    public XMLWriter( String dtdfile, PrintWriter pw, CommonResources res )
    {
        this( pw ); // call previous constructor
        this.dtdfile = dtdfile;
        // For dtdfile "sim.dtd" and the default root this gives <!DOCTYPE configuration SYSTEM
        // "sim.dtd">.
        dtd = startDTD + rootelement + relativeLoc + quote + dtdfile + quote + etag;
        cRes = res;
    }

    /**
     * Sets xml file comment string
     * @param comment comment string
     */
    public void setComment( String comment )
    {
        // An empty string makes startDocument skip the comment line. The text is not escaped.
        this.comment = comment;
    }

    /**
     * Sets the XML root element string
     * @param rootelement root element string
     */
    public void setRootElement( String rootelement )
    {
        this.rootelement = rootelement;
        // The DOCTYPE names the root element, so it is rebuilt to keep the two matching. A writer
        // without a DTD stays without one. Call this before startDocument.
        if( dtd != null )
        {
            dtd = startDTD + this.rootelement + relativeLoc + quote + dtdfile + quote + etag;
        }
    }

    public void setDeclaration( String decl )
    {
        // Written verbatim as the first line, so the string must be a complete declaration.
        this.decl = decl;
    }

    /**
     * Create a string of tabs for indenting elements in the XML file
     * @param count Number of tabs to indent
     */
    String indentStr( int count )
    {
        // indentStr(2) returns two tabs. A count of zero or less returns an empty string.
        String is = new String();
        for( int i = 0; i < count; i++ )
        {
            is += '\t';
        }
        return is;
    }

    /**
     * Writes the string value of an element
     * @param element Value of element
     * @param depth Depth of elements
     * @throw SAXException if there's an I/O error
     */
    private void writeElementValue(String element, int depth)
        throws SAXException
    {
        // The value is printed verbatim on the start tag's line and depth is not applied. Escaping
        // is the caller's job.
        out.print( element );
        out.flush();
        if( out.checkError() )
            throw new SAXException("I/O error");
    }

    /**
     * Writes the starting element tag
     * @param element Element to print
     * @param depth Depth of element
     * @exception SAXException if I/O error
     */
    private void writeStartElement(String element, int depth)
        throws SAXException
    {
        String indent = indentStr( depth );
        // Each start tag opens a new line indented by depth tabs. End tags get no line break or
        // indent, so a leaf comes out as <tag>value</tag> on one line. A parent's end tag follows
        // its last child's end tag directly.
        out.println();
        out.print( indent + stag + element + etag );

        if( out.checkError() )
            throw new SAXException("I/O error");
    }

    /**
     * Writes the ending element tag
     * @param element Element to print
     * @param depth Depth of element
     * @throw I/O error
     */
    private void writeEndElement(String element, int depth)
        throws SAXException
    {
        out.print(setag + element + etag );
        if( out.checkError() )
            throw new SAXException("I/O error");
    }

    /**
     * Write a line of text to the XML file
     * @param line A line to write to XML file
     * @exception SAXException if I/O error
     */
    private void writeln( String line ) throws SAXException
    {
        out.println( line );
        if( out.checkError() )
            throw new SAXException("I/O error");
    }

    /**
     * Write out the data structure to the XML file
     */
    public void writeXMLDocument() throws SAXException
    {
        // Children of the root element are indented one tab.
        int indent = 1;

        // Sections are written in this fixed order between the root start and end tags.
        startDocument();

        writeSettings( cRes.getCommonSettingsData(), XMLTags.COMMONSETS, indent );

        writeSlaveSettings( cRes.getSlaveSettingsData().getAllSlaveSettingsRO(),
                XMLTags.SLAVESETTINGS, indent );
        writeSlaveRegisters( cRes.getSlaveData().getAllSlaveData(),
                XMLTags.SLAVEREGISTERS, indent );
        // Environment registers are written only in multi mode. The same flag gates slavename and
        // the envregisters entry in createXMLtree.
        if( cRes.getMultiFlag() )
        {
            writeEnvRegisters( cRes.getEnvData().getEnvData(), 
                    XMLTags.ENVREGISTERS, indent );
        }

        endDocument();
    }

    //
    // Write out each element
    //

    private void writeSettings(Settings s, String elementName, int indent)
        throws SAXException
    {
        writeStartElement(elementName, indent);
        writeMisc(s, XMLTags.MISC, indent+1);
        writeLog(s, XMLTags.LOG, indent+1);
        writeSerial(s, XMLTags.SERIAL, indent+1);
        writeSocket(s, XMLTags.SOCKET, indent+1);
        writeEndElement(elementName, indent);
    }

    private void writeMisc(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.SIMNAME, procXMLSym(s.getSimName()), indent+1);
        writeLeafElement(XMLTags.INTERFACETYPE, s.getInterfaceType(), indent+1);
        writeLeafElement(XMLTags.PACKETTYPE, s.getPacketType(), indent+1);
        writeLeafElement(XMLTags.RUNINTERVAL,
                String.valueOf(s.getCycleTime()), indent+1);
        writeLeafElement(XMLTags.ENABLETRACE,
                String.valueOf(s.getEnableTrace()), indent+1);

        writeEndElement(element, indent);
    }

    private void writeLeafElement(String name, String value, int indent)
        throws SAXException
    {
        writeStartElement(name, indent);
        writeElementValue(value, indent);
        writeEndElement(name, indent);
    }

    private void writeLog(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.LOGTOWIN,
                String.valueOf(s.getLogToWin()), indent+1);
        writeLeafElement(XMLTags.LOGTOFILE ,
                String.valueOf(s.getLogToFile()), indent+1);
        writeLeafElement(XMLTags.LOGPATH, procXMLSym(s.getLogPath()), indent+1);
        writeLeafElement(XMLTags.LOGFILE, procXMLSym(s.getLogName()), indent+1);
        writeLeafElement(XMLTags.LOGSIZE, s.getLogSize(), indent+1);
        writeLeafElement(XMLTags.LOGRAW,
                String.valueOf(s.getLogRaw()), indent+1);
        writeLeafElement(XMLTags.LOGINTERP, 
                String.valueOf(s.getLogInterp()), indent+1);
        writeEndElement(element, indent);
    }

    private void writeSerial(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.SERPORT, s.getSerPort(), indent+1);
        writeLeafElement(XMLTags.SPEED, s.getSpeed(), indent+1);
        writeLeafElement(XMLTags.PARITY, s.getParity(), indent+1);
        writeLeafElement(XMLTags.DATA, s.getData(), indent+1);
        writeLeafElement(XMLTags.STOP, s.getStop(), indent+1);
        writeLeafElement(XMLTags.RTS, s.getRTS(), indent+1);
        writeEndElement(element, indent);
    }

    private void writeSocket(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.SOCKPORT,
                String.valueOf(s.getSockPort()), indent+1);
        writeLeafElement(XMLTags.SOCKHOST, s.getSockHost(), indent+1);
        writeEndElement(element, indent);
    }

    /**
     * An empty list still writes the start and end tags. Every element must be a Settings, or the
     * cast fails.
     */
    private void writeSlaveSettings(List sSets, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        Settings s;
        for( Iterator iter = sSets.iterator(); iter.hasNext(); )
        {
            s = (Settings)iter.next();
            writeSlaveSets(s, XMLTags.SLAVESETS, indent+1);
        }
        writeEndElement(element, indent);
    }

    private void writeSlaveSets(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.SLAVEID, String.valueOf(s.getSlaveId()), indent+1);
        if( cRes.getMultiFlag() )
        {
            writeLeafElement(XMLTags.SLAVENAME,
                procXMLSym(String.valueOf(s.getSlaveName())),indent+1);
        }
        writeAddMap(s, XMLTags.ADDMAPS, indent+1);
        writeBigVal(s, XMLTags.BIGVALS, indent+1);
        writeEndElement(element, indent);
    }

    private void writeAddMap(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.HBASE, String.valueOf(s.getHBase()), indent+1);
        writeLeafElement(XMLTags.HSIZE, String.valueOf(s.getHSize()), indent+1);
        writeLeafElement(XMLTags.IBASE, String.valueOf(s.getIBase()), indent+1);
        writeLeafElement(XMLTags.ISIZE, String.valueOf(s.getISize()), indent+1);
        writeLeafElement(XMLTags.CBASE, String.valueOf(s.getCBase()), indent+1);
        writeLeafElement(XMLTags.CSIZE, String.valueOf(s.getCSize()), indent+1);
        writeLeafElement(XMLTags.DBASE, String.valueOf(s.getDBase()), indent+1);
        writeLeafElement(XMLTags.DSIZE, String.valueOf(s.getDSize()), indent+1);
        writeLeafElement(XMLTags.BYTESWAP,
                String.valueOf(s.getByteSwap()), indent+1);
        writeEndElement(element, indent);
    }

    private void writeBigVal(Settings s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.LITTLEENDIAN,
                String.valueOf(s.getLittleEndian()), indent+1);
        writeLeafElement(XMLTags.WORDREGS,
                String.valueOf(s.getWordRegs()), indent+1);
        writeLeafElement(XMLTags.WORDCOUNT,
                String.valueOf(s.getWordCount()), indent+1);
        writeEndElement(element, indent);
    }

    private void writeSlaveRegisters(ArrayList slaves, String element, 
            int indent) throws SAXException
    {
        writeStartElement(element, indent);
        Data.Slave s;
        for( Iterator iter = slaves.iterator(); iter.hasNext(); )
        {
            s = (Data.Slave)iter.next();
            writeSlaveRegs(s, XMLTags.SLAVEREGS, indent+1);
        }
        writeEndElement(element, indent);
    }

    private void writeSlaveRegs(Data.Slave s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.SLAVEID, 
                String.valueOf(s.getSlaveId()), indent+1);
        writeSRegs(s, XMLTags.REGS, indent+1);
        writeEndElement(element, indent);
    }

    private void writeSRegs(Data.Slave s, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        Register r;
        // Registers are written in index order, 0 up to getRegCount() - 1.
        for( int i=0; i < s.getRegCount(); i++ )
        {
            r = s.getRegAtIndex(i);
            writeSReg(r, XMLTags.REG, indent+1);
        }
        writeEndElement(element, indent);
    }

    private void writeSReg(Register r, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.ADDR, String.valueOf(r.getAddress()), indent+1);
        writeLeafElement(XMLTags.NAME, procXMLSym(r.getName()), indent+1);
        writeLeafElement(XMLTags.TYPE, String.valueOf(r.getType()), indent+1);
        writeLeafElement(XMLTags.RADIX, String.valueOf(r.getRadix()), indent+1);

        // Values are formatted by type name. int16, int32 and disc/coil are cast to int. uint16
        // and uint32 are cast to long and masked, so a stored -1 becomes 65535 or 4294967295
        // respectively. Any other type is written as getVal returns it.
        if( r.getType().equals("int16") || r.getType().equals("int32") || 
                r.getType().equals("disc/coil") )
            // write values as signed
            writeLeafElement(XMLTags.VAL,
                String.valueOf((int)r.getVal()), indent+1);
        else if( r.getType().equals("uint16") )
            writeLeafElement(XMLTags.VAL,
                String.valueOf( 0x0000FFFF & (long)r.getVal() ), indent+1);
        else if( r.getType().equals("uint32") )
            writeLeafElement(XMLTags.VAL, 
                String.valueOf( 0xFFFFFFFFL & (long)r.getVal() ), indent+1);
        else
            writeLeafElement(XMLTags.VAL, String.valueOf(r.getVal()), indent+1);

        writeLeafElement(XMLTags.WRITEABLE, 
                String.valueOf(r.isWriteable()), indent+1);
        writeLeafElement(XMLTags.EXPR, procXMLSym(r.getExpr()), indent+1);

        writeEndElement(element, indent);
    }

    private void writeEnvRegisters(ArrayList eRegs, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        Register r;
        for( Iterator iter = eRegs.iterator(); iter.hasNext(); )
        {
            r = (Register)iter.next();
            writeEReg(r, XMLTags.ENVREG, indent+1);
        }
        writeEndElement(element, indent);
    }

    private void writeEReg(Register r, String element, int indent)
        throws SAXException
    {
        writeStartElement(element, indent);
        writeLeafElement(XMLTags.NAME, procXMLSym(r.getName()), indent+1);
        writeLeafElement(XMLTags.TYPE, String.valueOf(r.getType()), indent+1);
        writeLeafElement(XMLTags.RADIX, String.valueOf(r.getRadix()), indent+1);

        // Same value formatting as writeSReg. Environment registers have no address and no
        // writeable element.
        if( r.getType().equals("int16") || r.getType().equals("int32") ||
                r.getType().equals("disc/coil") )
            // write values as signed
            writeLeafElement(XMLTags.VAL,
                String.valueOf((int)r.getVal()), indent+1);
        else if( r.getType().equals("uint16") )
            writeLeafElement(XMLTags.VAL,
                String.valueOf( 0x0000FFFF & (long)r.getVal() ), indent+1);
        else if( r.getType().equals("uint32") )
            writeLeafElement(XMLTags.VAL,
                String.valueOf( 0xFFFFFFFFL & (long)r.getVal() ), indent+1);
        else
            writeLeafElement(XMLTags.VAL, String.valueOf(r.getVal()), indent+1);

        writeLeafElement(XMLTags.EXPR, procXMLSym(r.getExpr()), indent+1);

        writeEndElement(element, indent);
    }

    /**
     * Starts the XML document by writing out the XML declaration, comment,
     * and DTD
     */
    public void startDocument() throws SAXException
    {
        writeln( decl );
        // The DOCTYPE line follows only when a DTD file was given.
        if( !comment.equals("") )
            writeln( scomment + comment + ecomment );
        if( dtd != null )
            writeln( dtd );
        // The root tag ends with a newline and the first child's start tag begins with one, so a
        // blank line separates them.
        writeln( stag + rootelement + etag );
    }

    /**
     * Ends the XML document by writing out the top level ending tag
     */
    public void endDocument() throws SAXException
    {
        writeln( setag + rootelement + etag );
    }

    /**
     * writeXMLTree recursively travels the LinkedHashMap containing all of
     * the xml data and writes it out as XML elements.
     * @param map Data structure containing xml data
     * @param depth Depth of elements
     */
    public void writeXMLTree(HashMap map, int depth) throws SAXException
    {
        // Elements come out in the map's iteration order, which is insertion order for the
        // LinkedHashMap trees built by createXMLtree. Keys must be Strings. A value must be either
        // a nested HashMap, written as a child subtree, or a String, written verbatim as the
        // element text; anything else fails a cast.
        Object[] kwords = map.keySet().toArray();
        Object o;
        String s1;
        s1 = "";
        for( int i=0; i < kwords.length; i++ )
        {
            s1 = (String)kwords[i];
            writeStartElement(getNonUniqueElement(s1), depth);
            o = map.get(s1);
            if( o instanceof HashMap )
            {
                writeXMLTree((HashMap)o, depth+1);
                writeEndElement(getNonUniqueElement(s1), depth);
            } else {
                writeElementValue(((String)o), depth);
                writeEndElement(getNonUniqueElement(s1), depth);
            }
        }
    }

    String getNonUniqueElement(String s1)
    {
        // Turns a prefixed map key back into its repeated element name: "slavesetsid:3" becomes
        // slavesets and "regaddr:12" becomes reg. Any other key is already an element name and is
        // returned unchanged.
        if( s1.startsWith(XMLTags.SLAVESETSID) )
            return(XMLTags.SLAVESETS);
        else if( s1.startsWith(XMLTags.SLAVEREGSID) )
            return(XMLTags.SLAVEREGS);
        else if( s1.startsWith(XMLTags.REGADDR) )
            return(XMLTags.REG);
        else if( s1.startsWith(XMLTags.ENVREGADDR) )
            return(XMLTags.ENVREG);
        else
            return(s1);
    }

    /**
     * createXMLtree builds a LinkedHashMap tree containing all of the
     * xml data.
     * @return Data structure (tree) containing xml data
     */
    public HashMap createXMLtree(Settings s, List sSettings,
            ArrayList sRegs, ArrayList eRegs )
    {
        // Top-level order matches writeXMLDocument, with envregisters only in multi mode.
        LinkedHashMap tree = new LinkedHashMap();
        tree.put(XMLTags.COMMONSETS, createCommonSetsMaps(s));
        tree.put(XMLTags.SLAVESETTINGS, createSlaveSetsMaps(sSettings));
        tree.put(XMLTags.SLAVEREGISTERS, createSlaveRegsMaps(sRegs));
        if( cRes.getMultiFlag() )
        {
            tree.put(XMLTags.ENVREGISTERS, createEnvRegsMaps(eRegs));
        }
        return(tree);
    }

    /**
     * Create LinkedHashMap containing common simulator settings
     * @param s Common simulator settings
     * @return Map containing data to be written out to XML file
     */
    HashMap createCommonSetsMaps(Settings s)
    {
        LinkedHashMap miscMap = new LinkedHashMap();
        LinkedHashMap logMap = new LinkedHashMap();
        LinkedHashMap serialMap = new LinkedHashMap();
        LinkedHashMap socketMap = new LinkedHashMap();

        // MISC
        miscMap.put(XMLTags.SIMNAME, procXMLSym(s.getSimName()));
        miscMap.put(XMLTags.INTERFACETYPE, s.getInterfaceType());
        miscMap.put(XMLTags.PACKETTYPE, s.getPacketType());
        miscMap.put(XMLTags.RUNINTERVAL, String.valueOf(s.getCycleTime()));
        miscMap.put(XMLTags.ENABLETRACE, String.valueOf(s.getEnableTrace()));

        // LOG
        logMap.put(XMLTags.LOGTOWIN, String.valueOf(s.getLogToWin()));
        logMap.put(XMLTags.LOGTOFILE, String.valueOf(s.getLogToFile()));
        logMap.put(XMLTags.LOGPATH, procXMLSym(s.getLogPath()));
        logMap.put(XMLTags.LOGFILE, procXMLSym(s.getLogName()));
        logMap.put(XMLTags.LOGSIZE, s.getLogSize());
        logMap.put(XMLTags.LOGRAW, String.valueOf(s.getLogRaw()));
        logMap.put(XMLTags.LOGINTERP, String.valueOf(s.getLogInterp()));

        // SERIAL
        serialMap.put(XMLTags.SERPORT, s.getSerPort());
        serialMap.put(XMLTags.SPEED, s.getSpeed());
        serialMap.put(XMLTags.PARITY, s.getParity());
        serialMap.put(XMLTags.DATA, s.getData());
        serialMap.put(XMLTags.STOP, s.getStop());
        serialMap.put(XMLTags.RTS, s.getRTS());


        // SOCKET
        socketMap.put(XMLTags.SOCKPORT, String.valueOf(s.getSockPort()));
        socketMap.put(XMLTags.SOCKHOST, s.getSockHost());

        LinkedHashMap pksMap = new LinkedHashMap();
        pksMap.put(XMLTags.MISC, miscMap);
        pksMap.put(XMLTags.LOG, logMap);
        pksMap.put(XMLTags.SERIAL, serialMap);
        pksMap.put(XMLTags.SOCKET, socketMap);

        return(pksMap);
    }

    /**
     * Create data structure containing all of the slave
     * settings data and return it.
     * @param sSets List of all slave settings
     * @return Data structure (tree) containing slave setting data
     */
    HashMap createSlaveSetsMaps(List sSets)
    {
        LinkedHashMap sSetMap = new LinkedHashMap();
        Settings s;
        for( int i=0; i < sSets.size(); i++ )
        {
            s = (Settings)sSets.get(i);
            LinkedHashMap pksMap = new LinkedHashMap();
            LinkedHashMap addMap = new LinkedHashMap();
            LinkedHashMap bigMap = new LinkedHashMap();

            addMap.put(XMLTags.HBASE, String.valueOf(s.getHBase()));
            addMap.put(XMLTags.HSIZE, String.valueOf(s.getHSize()));
            addMap.put(XMLTags.IBASE, String.valueOf(s.getIBase()));
            addMap.put(XMLTags.ISIZE, String.valueOf(s.getISize()));
            addMap.put(XMLTags.CBASE, String.valueOf(s.getCBase()));
            addMap.put(XMLTags.CSIZE, String.valueOf(s.getCSize()));
            addMap.put(XMLTags.DBASE, String.valueOf(s.getDBase()));
            addMap.put(XMLTags.DSIZE, String.valueOf(s.getDSize()));
            addMap.put(XMLTags.BYTESWAP, String.valueOf(s.getByteSwap()));

            bigMap.put(XMLTags.LITTLEENDIAN, 
                    String.valueOf(s.getLittleEndian()));
            bigMap.put(XMLTags.WORDREGS, String.valueOf(s.getWordRegs()));
            bigMap.put(XMLTags.WORDCOUNT,String.valueOf(s.getWordCount()));

            // Add slave id and name
            pksMap.put(XMLTags.SLAVEID, String.valueOf(s.getSlaveId()));
            if( cRes.getMultiFlag() )
                pksMap.put(XMLTags.SLAVENAME, procXMLSym(s.getSlaveName()));

            // put down the topmost child elements
            pksMap.put(XMLTags.ADDMAPS, addMap);
            pksMap.put(XMLTags.BIGVALS, bigMap);

            // The following key is combination of a key word and the slave id
            // to make it unique in the LinkedHashMap structure that the XML 
            // settings data is stored in.
            sSetMap.put((XMLTags.SLAVESETSID + 
                String.valueOf(s.getSlaveId())), pksMap);
        }
        return(sSetMap);

    }

    /**
     * Create data structure containing all of the slave
     * register data and return it.
     * @param sRegs Slave register data
     * @return Data structure (tree) containing slave register data
     */
    HashMap createSlaveRegsMaps(ArrayList sRegs)
    {
        LinkedHashMap sSlaveMap = new LinkedHashMap();
        Data.Slave s;
        Register r;
        for( int i=0; i < sRegs.size(); i++ )
        {
            s = (Data.Slave)sRegs.get(i);
            LinkedHashMap pksMap = new LinkedHashMap();
            LinkedHashMap regMap = new LinkedHashMap();
            LinkedHashMap objMap = null;

            for( int k=0; k < s.getRegCount(); k++ )
            {
                r = s.getRegAtIndex(k);
                objMap = new LinkedHashMap();

                objMap.put(XMLTags.ADDR, String.valueOf(r.getAddress()));
                objMap.put(XMLTags.NAME, procXMLSym(r.getName()));
                objMap.put(XMLTags.TYPE, String.valueOf(r.getType()));
                objMap.put(XMLTags.RADIX, String.valueOf(r.getRadix()));

                // Only int16 and int32 are cast to int here. uint16, uint32, disc/coil and every
                // other type are written with String.valueOf of the raw value.
                if( r.getType().equals("int16") || r.getType().equals("int32") )
                    // write values as signed
                    objMap.put(XMLTags.VAL, String.valueOf((int)r.getVal()));
                else
                    objMap.put(XMLTags.VAL, String.valueOf(r.getVal()));


                objMap.put(XMLTags.WRITEABLE, String.valueOf(r.isWriteable()));
                objMap.put(XMLTags.EXPR, procXMLSym(r.getExpr()));

                // Registers with the same address in one slave collapse to the last one.
                regMap.put((XMLTags.REGADDR + 
                        String.valueOf(r.getAddress())), objMap);
            }

            pksMap.put(XMLTags.SLAVEID, String.valueOf(s.getSlaveId()));
            pksMap.put(XMLTags.REGS, regMap);

            // The following key is combination of a key word and the slave id
            // to make it unique in the LinkedHashMap structure that the XML 
            // settings data is stored in.
            sSlaveMap.put(
                (XMLTags.SLAVEREGSID + String.valueOf(s.getSlaveId())), pksMap);
        }
        return(sSlaveMap);
    }

    /**
     * Replaces the five XML special characters with entities, so a<b & c becomes a&lt;b &amp; c.
     * The input must not be null.
     */
    String procXMLSym(String xsym)
    {
        StringBuilder sb = new StringBuilder();
        for( int i=0; i < xsym.length(); i++ )
        {
            if( xsym.charAt(i) == '<' )
                sb.append("&lt;");
            else if( xsym.charAt(i) == '>' )
                sb.append("&gt;");
            else if( xsym.charAt(i) == '&' )
                sb.append("&amp;");
            else if( xsym.charAt(i) == '"' )
                sb.append("&quot;");
            else if( xsym.charAt(i) == '\'' )
                sb.append("&apos;");
            else
                sb.append(xsym.charAt(i));
        }
        return( sb.toString() );
    }

    /**
     * Create data structure containing all of the environment
     * register data and return it.
     * @param eRegs Environment register data
     */
    HashMap createEnvRegsMaps(ArrayList eRegs)
    {
        LinkedHashMap eRegMap = new LinkedHashMap();
        Register r;
        for( int i=0; i < eRegs.size(); i++ )
        {
            r = (Register)eRegs.get(i);
            LinkedHashMap regMap = new LinkedHashMap();

            regMap.put(XMLTags.NAME, procXMLSym(r.getName()));
            regMap.put(XMLTags.TYPE, String.valueOf(r.getType()));
            regMap.put(XMLTags.RADIX, String.valueOf(r.getRadix()));

            if( r.getType().equals("int16") || r.getType().equals("int32") )
                // write values as signed
                regMap.put(XMLTags.VAL, String.valueOf((int)r.getVal()));
            else
                regMap.put(XMLTags.VAL, String.valueOf(r.getVal()));

            regMap.put(XMLTags.EXPR, procXMLSym(r.getExpr()));

            // The following key is combination of a key word and the register
            // name to make it unique in the LinkedHashMap structure that the
            // XML settings data is stored in.
            eRegMap.put((XMLTags.ENVREGADDR + String.valueOf(r.getName())), regMap);
        }
        return(eRegMap);
    }

    /**
     * Writes out the system specific end of line character
     */
    private void nline() throws SAXException
    {
        String sep = System.getProperty("line.separator");
        out.print(sep);
        out.flush();
    
        if( out.checkError() )
            throw new SAXException("I/O error");
    }
}
