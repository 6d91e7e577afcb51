package xml;

import data.Data;
import data.LexUnit;
import data.Register;
import data.Settings;

import error.FieldChecks;
import error.ValidException;
import error.WarnException;

import gui.CommonResources;
import gui.ValidApp;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import parser.ExprParse;

import util.ValidItem;

public class XMLParser extends DefaultHandler
{
	Locator locator;
	static String product;
	/**
	 * Names of the currently open elements, outermost first; processEndElement reads parent and
	 * grandparent from it.
	 */
	Stack stack = new Stack();
	/**
	 * Text of the element being read; cleared at every start and end tag.
	 */
	StringBuffer textBuffer = new StringBuffer();
	Settings commonSets;
	ArrayList slaveSettings;
	ArrayList slaveRegisters;
	ArrayList envRegisters;
	Settings slaveSets;
	Data.Slave slaveRegs;
	Register slaveReg;
	Register envReg;
	String currentGroup;
	private CommonResources cRes;
	private RadixLine radixline;

	/**
	 * Class constructor
	 *
	 * @param   cRes   accesses the common resources object
	 *
	 */
	public XMLParser(CommonResources cRes)
	{
		this.cRes = cRes;
		radixline = new RadixLine();
	}	//end of constructor(CommonResources)

	//inner class
	class RadixLine
	{
		/**
		 * -1 means no radix line is pending.
		 */
		private int radixline = -1;
		/**
		 * Set when a signed type was switched to unsigned by a non-decimal radix; read and cleared
		 * by the next val.
		 */
		private boolean conversion = false;

		//setter
		private void setRadixLine(int radixline)
		{
			this.radixline = radixline;
		}	//end of setRadixLine(int)

		//accessor
		private int getRadixLine()
		{
			return radixline;
		}	//end of getRadixLine()

		//setter
		private void setConversion(boolean conversion)
		{
			this.conversion = conversion;
		}	//end of setConversion(boolean)

		//accessor
		private boolean getConversion()
		{
			return conversion;
		}	//end of getConversion()
	}	//end of inner class

	/**
	 * Generated on a warnable error
	 *
	 * @param   exception   error holding container
	 *
	 */
	public void warning(SAXParseException exception)
		throws SAXException
	{
		// Warnings are rethrown, so they abort the parse like errors.
		throw exception;
	}	//end of warning(SAXParseException)

	/**
	 * Generated on a parse error
	 *
	 * @param   exception   error holding container
	 *
	 */
	public void error(SAXParseException exception)
		throws SAXException
	{
		//clear the buffer and items
		textBuffer.replace(0, textBuffer.length(), "");
		// Partial results are dropped so the getters return null after a failed parse.
		commonSets = null;
		slaveSettings = null;
		slaveRegisters = null;
		envRegisters = null;
		throw exception;
	}	//end of error(SAXParseException)

	/**
	 * Holds onto the locator object to keep track of the document position
	 *
	 * @param   locator   xml document locator object
	 *
	 */
	public void setDocumentLocator(Locator locator)
	{
		// Kept for the line and column numbers given in every SAXParseException thrown below.
		this.locator = locator;
	}	//end of setDocumentLocator(Locator)

	/**
	 * Reports the start of an element
	 *
	 * @param   uri            namespace uri
	 * @param   localName      local name
	 * @param   qName          qualified name
	 * @param   attributes     element's attribute set
	 *
	 */
	public void startElement(String uri, String localName,
		String qName, Attributes attributes) throws SAXException
	{
		String elementName = localName;
		
		// localName is empty when the parser is not namespace aware, so the qualified name is used
		// instead.
		if ("".equals(elementName))
			elementName = qName;
		//clear the buffer
		textBuffer.replace(0, textBuffer.length(), "");
		//push the element name
		stack.push(elementName);
		// The buffer was cleared before this push, so text between child elements is dropped and a
		// parent only sees text after its last child.
		processStartElement(elementName);
	}	//end of startElement(String, String, String, Attributes)

	/**
	 * Reports the end of an element
	 *
	 * @param   uri            namespace uri
	 * @param   localName      local name
	 * @param   qName          qualified name
	 *
	 */
	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		String elementName = localName;
		
		// Same name fallback as startElement; the pop only matches the most recent start and does
		// not compare names.
		if ("".equals(elementName))
			elementName = qName;
		//pop the last element off the stack -- just match end with last start
		stack.pop();
		//get the value and validate (process to close group)
		processEndElement(elementName);
	}	//end of endElement(String, String, String)

	/**
	 * Reports character data inside an element
	 *
	 * @param   chars	 character buffer 
	 * @param   start    index to start processing
	 * @param   length   length to process before reverting back to original string
	 *
	 */
	public void characters(char[] chars, int start, int length)
		throws SAXException
	{
		// SAX may split one text node over several calls, so pieces are appended rather than
		// replacing the buffer.
		String lastCommand = new String();
		
		//store the last string
		lastCommand = new String(chars, start, length);
		//append it to the text buffer
		textBuffer.append(lastCommand);
	}	//end of characters(char[], int, int)

	/**
	 * Checks the element, then processes objects accordingly
	 *
	 * @param   element   name of the element
	 *
	 */
	public void processStartElement(String element)	
	{
		//configuration group
		if (element.equals("commonsets"))
		{
			commonSets = new Settings();
		}	//end of if()
		else if (element.equals("slavesettings"))
		{
			slaveSettings = new ArrayList();
		}	//end of if()
		else if (element.equals("slaveregisters"))
		{
			slaveRegisters = new ArrayList();
		}	//end of if()
		else if (element.equals("envregisters"))
		{
			// Without the multi flag envRegisters stays null and every env register element below
			// is ignored, so getEnvRegisters returns null.
			if (CommonResources.getMultiFlag())
				envRegisters = new ArrayList();
		}	//end of if()
		//commonsets group
		else if (element.equals("misc"))
		{
			//set the new group
			currentGroup = element;
		}	//end of if()
		else if (element.equals("socket"))
		{
			currentGroup = element;
		}	//end of if()
		else if (element.equals("serial"))
		{
			//set the new group
			currentGroup = element;
		}	//end of if()
		//slavesettings group
		else if (element.equals("slavesets"))
		{
			// A fresh Settings per slavesets entry; it is added to slaveSettings when the entry
			// closes.
			slaveSets = new Settings();
			//set the new group
			currentGroup = element;
		}	//end of if()
		//slaveregisters group
		else if (element.equals("slaveregs"))
		{
			// A fresh slave per slaveregs entry; it is added to slaveRegisters when the entry
			// closes.
			slaveRegs = new Data.Slave();
			//set new group
			currentGroup = element;
		}	//end of if()
		//envregisters group
		else if (element.equals("envreg"))
		{
			if (CommonResources.getMultiFlag())
			{
				// Created only with the multi flag; added to envRegisters when the envreg closes.
				envReg = new Register();
				//set new group
				currentGroup = element;
			}	//end of if()
		}	//end of else if()
		//slavesets group
		else if (element.equals("addmaps"))
		{
			currentGroup = element;
		}	//end of if()
		else if (element.equals("bigvals"))
		{
			currentGroup = element;
		}	//end of if()
		//slaveregs group
		else if (element.equals("regs"))
		{
			currentGroup = element;
		}	//end of if()
		else if (element.equals("reg"))
		{
			// A fresh register per reg; it is handed to slaveRegs when the reg closes.
			slaveReg = new Register();
			//set new group
			currentGroup = element;
		}	//end of else if()
	}	//end of processStartElement(String)

	/**
	 * Processes the element values and the historical chain of elements --
	 * generates an error whenever necessary
	 *
	 */
	public void processEndElement(String element)
		throws SAXParseException
	{
		// currentGroup set in processStartElement is always overwritten here from the stack, so a
		// group such as "log" needs no start handling to be validated.
		String parentElement = "";
		String stringBuffer;

		// An empty stack means the root element itself has closed; nothing is validated and the
		// buffer is left as is.
		try
		{
			// endElement has already popped the closing element, so the top of the stack is its
			// parent and becomes currentGroup. For example, closing "addr" inside
			// configuration/slaveregisters/slaveregs/regs/reg gives currentGroup "reg" and
			// parentElement "regs".
			currentGroup = (String)stack.peek();
		}
		catch (EmptyStackException e)	{ return; }
		//set parent, if any
		if (stack.size() > 1)
			parentElement = (String)stack.get(stack.size() - 2);
		stringBuffer = textBuffer.toString().trim();
		//determine the initial processing based on the previous elements
		//delegated processing to simplify the sequence required overhead
		//to investigate sequence of elements between levels
		if (parentElement.equals(""))
		{
			// Reached when a direct child of the root closes; nothing is stored here because
			// commonSets and the lists were filled while their own children closed.
			if (currentGroup.equals("configuration"))
			{}	//end of if()
		}	//end of if()
		else if (parentElement.equals("configuration"))
			validateConfiguration(element, stringBuffer);
		else
			processEndElementLevel2(element, stringBuffer, parentElement);
		//clear the buffer
		textBuffer.replace(0, textBuffer.length(), "");
	}	//end of processEndElement(String)

	//second level processing
	private void processEndElementLevel2(String element,
		String buffer, String parent)
			throws SAXParseException
	{
		if (parent.equals("commonsets"))
			validateCommonSets(element, buffer);
		else if (parent.equals("envregisters"))
		{
			if (CommonResources.getMultiFlag())
				validateEnvRegs(element, buffer);
		}	//end of if()
		else if (parent.equals("slavesettings"))
			validateSlaveSettings(element, buffer);
		else if (parent.equals("slaveregisters"))
			validateSlaveRegisters(element, buffer);
		else
			processEndElementLevel3(element, buffer, parent);
	}	//end of processEndElementLevel2(String, String, String)

	//third level processing
	private void processEndElementLevel3(String element,
		String buffer, String parent)
			throws SAXParseException
	{
		if (parent.equals("slavesets"))
			validateSlaveSets(element, buffer);
		else if (parent.equals("slaveregs"))
			validateSlaveRegs(element, buffer);
		else
			processEndElementLevel4(element, buffer, parent);
	}	//end of processEndElementLevel3(String, String, String)

	//fourth level processing
	private void processEndElementLevel4(String element,
		String buffer, String parent)
			throws SAXParseException
	{
		if (parent.equals("regs"))
			validateRegs(element, buffer);
	}	//end of processEndElementLevel4(String, String, String)

	//configuration group validation
	private void validateConfiguration(String element, String buffer)
	{
		// Here currentGroup is a child of configuration (e.g. "slavesettings") and element is the
		// entry that just closed inside it, so each finished entry is appended to its list exactly
		// once.
		if (currentGroup.equals("slavesettings"))
		{
			if (element.equals("slavesets"))
				slaveSettings.add(slaveSets);
		}	//end of if()
		else if (currentGroup.equals("slaveregisters"))
		{
			if (element.equals("slaveregs"))
				slaveRegisters.add(slaveRegs);
		}	//end of if()
		else if (currentGroup.equals("envregisters"))
		{
			if (CommonResources.getMultiFlag())
			{
				if (element.equals("envreg"))
					envRegisters.add(envReg);
			}	//end of if()
		}	//end of else if()
		else if (currentGroup.equals("commonsets"))
		{
		}	//end of else if()
	}	//end of validateConfiguration(String, String)

	//envregisters group validation
	private void validateEnvRegs(String element, String buffer)
		throws SAXParseException
	{
		if (CommonResources.getMultiFlag())
		{
			if (currentGroup.equals("envreg"))
				validateEnvRegister(element, buffer, radixline);
		}	//end of if()
	}	//end of validateEnvRegs(String, String)

	//slaveregisters group validation
	private void validateSlaveRegisters(String element, String buffer)
		throws SAXParseException
	{
		if (currentGroup.equals("slaveregs"))
		{
			if (element.equals("slaveid"))
				getSlaveId(buffer, slaveRegs);
			else if (element.equals("regs"))
			{
			}	//end of else if()
		}	//end of if()
	}	//end of validateSlaveRegisters(String, String)

	//slaveregs group validation
	private void validateSlaveRegs(String element, String buffer)
		throws SAXParseException
	{
		// Any child of "regs" closing hands the current register to slaveRegs; the element name is
		// not checked.
		if (currentGroup.equals("regs"))
			slaveRegs.setRegister(slaveReg);
	}	//end of validateSlaveRegs(String, String)

	//regs group validation
	private void validateRegs(String element, String buffer)
		throws SAXParseException
	{
		if (currentGroup.equals("reg"))
			validateRegister(element, buffer, radixline);
	}	//end of validateRegs(String, String)

	//slavesettings group validation
	private void validateSlaveSettings(String element, String buffer)
		throws SAXParseException
	{
		if (currentGroup.equals("slavesets"))
		{
			if (element.equals("slaveid"))
				getSlaveId(buffer, slaveSets);
			else if (element.equals("slavename"))
				getSlaveName(buffer, slaveSets);
			else if (element.equals("addmaps"))
			{
			}	//end of else if()
			else if (element.equals("bigvals"))
			{
			}	//end of else if()
		}	//end of if()
	}	//end of validateSlaveSettings(String, String)

	//slavesets group validation
	private void validateSlaveSets(String element, String buffer)
		throws SAXParseException
	{
		if (currentGroup.equals("addmaps"))
			validateAddMaps(element, buffer);
		else if (currentGroup.equals("bigvals"))
			validateBigVals(element, buffer);
	}	//end of validateSlaveSets(String, String)

	//commonsets group validation
	private void validateCommonSets(String element, String buffer)
		throws SAXParseException
	{
		if (currentGroup.equals("misc"))
			validateMisc(element, buffer);
		else if (currentGroup.equals("log"))
			validateLog(element, buffer);
		else if (currentGroup.equals("socket"))
			validateSocket(element, buffer);
		else if (currentGroup.equals("serial"))
			validateSerial(element, buffer);
	}	//end of validateCommonSets(String, String)

	//validates the element fields of an environment register
	private void validateEnvRegister(String element,
		String buffer, RadixLine radixline)
			throws SAXParseException
	{
		String value = buffer.trim();
		LexUnit root = null;
		boolean typeValidity = false;

		try
		{
			//check for the value
			if (element.equals("name"))
			{
				//validate the register name
				ValidApp.validEnvRegName(value);
				envReg.setName(value);
			}	//end of if()
			else if (element.equals("type"))
			{
				// disc/coil is rejected for environment registers before the general type check.
				if (value.equals("disc/coil"))
					throw new ValidException("Invalid type for environment register");
				//validate the sets type
				ValidItem.validType(value);
				envReg.setType(value.intern());
			}	//end of else if()
			else if (element.equals("radix"))
			{
				//validate the radix
				ValidItem.validRadix(value);
				// The radix element relies on type having been read earlier in the same register:
				// int16 or int32 with a radix other than 10 is switched to uint16 or uint32 and
				// the conversion flag is set for the following val. The line number is saved so a
				// later radix/type mismatch can be reported where the radix was written.
				envReg.setRadix(value.intern());
				//save the current line number
				radixline.setRadixLine(locator.getLineNumber());
				//update the type
				if (envReg.getType().equals("int16") &&
					!envReg.getRadix().equals("10"))
				{
					//change the type
					envReg.setType("uint16");
					//indicate value conversion
					radixline.setConversion(true);
				}	//end of if()
				else if (envReg.getType().equals("int32") &&
					!envReg.getRadix().equals("10"))
				{
					//change the type
					envReg.setType("uint32");
					//indicate value conversion
					radixline.setConversion(true);
				}	//end of if();
			}	//end of else if()
			else if (element.equals("val"))
			{
				double doubleVal = 0;
				double fixedRangeValue;
				long longVal = 0;

				//validate the value first in decimal format
				fixedRangeValue = ValidItem.parseStrAsDouble(value);
				//determine based on radix
				//this looks odd, but it is to fix the value to the maximum range
				if (radixline.getConversion())
				{
					if (envReg.getType().equals("uint16"))
					{
						short shortpref;
						// A signed 16-bit value given with a non-decimal radix is wrapped to its
						// unsigned form: -1 becomes 65535, -32768 becomes 32768. The cast through
						// long then short keeps only the low 16 bits, so 65537 becomes 1.
						shortpref = (short)(long)(fixedRangeValue);
						fixedRangeValue = (shortpref & 0xffff);
						longVal = (shortpref & 0xffff);
					}	//end of if()
					else if (envReg.getType().equals("uint32"))
					{
						int preference;
						preference = (int)(long)fixedRangeValue;
						// Same wrap for 32 bits: -1 becomes 4294967295, and the long mask keeps
						// the result non-negative.
						fixedRangeValue = (preference & 0xffffffffL);
						longVal = (preference & 0xffffffffL);
					}	//end of else if()
				}	//end of if()
					//validate the value
					envReg.setVal(fixedRangeValue);
					// The range checks see the converted type and wrapped value, so a wrapped
					// value is checked against the unsigned range.
					ValidApp.validRegType(envReg.getType(), envReg);
					//check the radix and type
					FieldChecks.checkRangeForDecRadix(fixedRangeValue,
						envReg.getType(), Integer.parseInt(
							envReg.getRadix()));
				// An IllegalArgumentException means value and radix do not fit the type;
				// typeValidity sends the error to the recorded radix line. On success the recorded
				// line is cleared back to -1.
				try
				{
					//check the value for position
					ValidApp.getValueForRadix(envReg);
					//reset the radix line
					radixline.setRadixLine(-1);
				}	//end of try
				catch (IllegalArgumentException e1)
				{
					typeValidity = true;
					throw new ValidException("Invalid radix for type");
				}	//end of catch()
				// After a conversion the wrapped longVal is validated in decimal instead of the
				// raw text, and the flag is cleared so the next register starts unconverted.
				if (radixline.getConversion())
				{
					//maintain recorrect hex location
					doubleVal = ValidApp.validRegVal(
						Long.toString(longVal), envReg, "10");
					//validate the value to make changes
					envReg.setVal(doubleVal);
					//update the conversion flag
					radixline.setConversion(false);
				}	//end of if()
				else
				{
					// Without conversion the raw buffer text is validated, read as decimal.
					doubleVal = ValidApp.validRegVal(
						buffer, envReg, "10");
					//validate the value to make changes
					envReg.setVal(doubleVal);
				}	//end of else
			}	//end of else if()
			else if (element.equals("expr"))
			{
				root = null;
				try
				{
					//verify the tokens from expression
					if (!value.equals(""))
						root = ValidApp.validRegExpr(value, (short)0);
				}	//end of try
				catch (WarnException e1)
				{
					// A WarnException still leaves a usable tree, which is taken from ExprParse so
					// the expression is kept.
					root = ExprParse.getRootNode();
				}	//end of catch()
				// root stays null for an empty expression, which is stored as the empty string.
				if (value.equals(""))
					envReg.setExpr(value.intern());
				else
					envReg.setExpr(CommonResources.getEnvExprStr(value));
				//assign the expression tree
				envReg.setRoot(root);
			}	//end of else if()
		}	//end of try
		catch (ValidException e)
		{
			// Only radix/type mismatches are reported at the saved radix line; every other failure
			// points at the current element through the locator.
			if (typeValidity)
			{
				if (radixline.getRadixLine() != -1)
				{
					throw new SAXParseException(e.getMessage(),
						locator.getPublicId(), locator.getSystemId(),
						radixline.getRadixLine(), locator.getColumnNumber());
				}	//end of if()
				throw new SAXParseException("Invalid value [" + value + "]",
					locator);
			}	//end of if()
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateEnvRegister(String, String, RadixLine)

	//validates the element fields of a register
	private void validateRegister(String element,
		String buffer, RadixLine radixline)
			throws SAXParseException
	{
		String value = buffer.trim();
		LexUnit root = null;
		boolean typeValidity = false;

		try
		{
			//check for the value
			if (element.equals("addr"))
			{
				int newAddress;

				//validate the new register address
				newAddress = ValidApp.validRegAddr(value);
				slaveReg.setAddress(newAddress);
			}	//end of if()
			else if (element.equals("name"))
			{
				if (value.equals(""))
				{
					//use the interned empty string for an empty name
					//as this is a valid entry
					slaveReg.setName(value.intern());
				}	//end of else if()
				else
				{
					//record the new setting
					slaveReg.setName(value);
				}	//end of else()
			}	//end of else if()
			else if (element.equals("type"))
			{
				//validate the sets type
				ValidItem.validType(value);
				slaveReg.setType(value.intern());
			}	//end of else if()
			else if (element.equals("radix"))
			{
				//validate the radix
				ValidItem.validRadix(value);
				slaveReg.setRadix(value.intern());
				//save the current line number
				radixline.setRadixLine(locator.getLineNumber());
				//update the type
				if (slaveReg.getType().equals("int16") &&
					!slaveReg.getRadix().equals("10"))
				{
					//change the type
					slaveReg.setType("uint16");
					//indicate value conversion
					radixline.setConversion(true);
				}	//end of if()
				if (slaveReg.getType().equals("int32") &&
					!slaveReg.getRadix().equals("10"))
				{
					//change the type
					slaveReg.setType("uint32");
					//indicate value conversion
					radixline.setConversion(true);
				}	//end of if();
			}	//end of else if()
			else if (element.equals("val"))
			{
				double doubleVal = 0;
				double fixedRangeValue;
				long longVal = 0;

				//validate the value first in decimal format
				fixedRangeValue = ValidItem.parseStrAsDouble(value);
				//determine based on radix
				//this looks odd, but it is to fix the value to the maximum range
				if (radixline.getConversion())
				{
					if (slaveReg.getType().equals("uint16"))
					{
						short shortpref;
						// Wraps a negative 16-bit value to unsigned, e.g. -1 becomes 65535; only
						// the low 16 bits survive.
						shortpref = (short)(long)(fixedRangeValue);
						fixedRangeValue = (shortpref & 0xffff);
						longVal = (shortpref & 0xffff);
					}	//end of if()
					else if (slaveReg.getType().equals("uint32"))
					{
						int preference;
						preference = (int)(long)fixedRangeValue;
						// Wraps a negative 32-bit value to unsigned, e.g. -1 becomes 4294967295.
						fixedRangeValue = (preference & 0xffffffffL);
						longVal = (preference & 0xffffffffL);
					}	//end of else if()
				}	//end of if()
					//validate the value
					slaveReg.setVal(fixedRangeValue);
					ValidApp.validRegType(slaveReg.getType(), slaveReg);
					//check the radix and type
					FieldChecks.checkRangeForDecRadix(fixedRangeValue,
						slaveReg.getType(), Integer.parseInt(
							slaveReg.getRadix()));
				// A radix/type mismatch is reported at the saved radix line; success clears that
				// line back to -1.
				try
				{
					//check the value for position
					ValidApp.getValueForRadix(slaveReg);
					//reset the radix line
					radixline.setRadixLine(-1);
				}	//end of try
				catch (IllegalArgumentException e1)
				{
					typeValidity = true;
					throw new ValidException("Invalid radix for type");
				}	//end of catch()
				// Same conversion handling as for environment registers: the wrapped value is
				// validated in decimal and the flag cleared for the next register.
				if (radixline.getConversion())
				{
					//maintain recorrect hex location
					doubleVal = ValidApp.validRegVal(
						Long.toString(longVal), slaveReg, "10");
					//validate the value to make changes
					slaveReg.setVal(doubleVal);
					//update the conversion flag
					radixline.setConversion(false);
				}	//end of if()
				else
				{
					doubleVal = ValidApp.validRegVal(
						buffer, slaveReg, "10");
					//validate the value to make changes
					slaveReg.setVal(doubleVal);
				}	//end of else
			}	//end of else if()
			else if (element.equals("writeable"))
			{
				boolean state = false;
				state = ValidItem.validBool(value);
				slaveReg.setWriteable(state);
			}	//end of else if()
			else if (element.equals("expr"))
			{
				root = null;
				try
				{
					//verify the tokens from expression
					if (!value.equals(""))
					{
						// Slave expressions are checked against the id already read for the
						// enclosing slaveregs entry; environment expressions use 0 instead.
						root = ValidApp.validRegExpr(value,
							slaveRegs.getSlaveId());
					}	//end of if()
				}	//end of try
				catch (WarnException e1)
				{
					// On a WarnException the tree built so far is still used.
					root = ExprParse.getRootNode();
				}	//end of catch()
				if (value.equals(""))
					slaveReg.setExpr(value.intern());
				else
					slaveReg.setExpr(CommonResources.getSlaveExprStr(value));
				//assign the expression tree
				slaveReg.setRoot(root);
			}	//end of else if()
		}	//end of try
		catch (ValidException e)
		{
			if (typeValidity)
			{
				if (radixline.getRadixLine() != -1)
				{
					throw new SAXParseException(e.getMessage(),
						locator.getPublicId(), locator.getSystemId(),
						radixline.getRadixLine(), locator.getColumnNumber());
				}	//end of if()
				throw new SAXParseException("Invalid value [" + value + "]",
					locator);
			}	//end of if()
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateRegister(String, String, RadixLine)

	//parses and validates the slave id
	private void getSlaveId(String buffer, Object flag)
		throws SAXParseException
	{
		short slaveId;

		try
		{
			//validate the slave ID
			slaveId = ValidApp.validSlaveId(buffer);
			// flag is either a Settings (from slavesets) or a Data.Slave (from slaveregs); any
			// other type fails the cast.
			if (flag instanceof Settings)
			{
				//cast to proper instance and apply to setting!
				((Settings)flag).setSlaveId(slaveId);
			}	//end of if()
			else
			{
				//cast to proper instance and apply settings!
				((Data.Slave)flag).setSlaveId(slaveId);
			}	//end of else
		}	//end of try
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + buffer + "]",
				locator, e);
		}	//end of catch()
	}	//end of getSlaveId(String, Object)

	//parses and validates the slave name
	private void getSlaveName(String buffer, Object instance)
		throws SAXParseException
	{
		String name;

		try
		{
			//validate the slave name
			name = ValidApp.validSlaveName(buffer);
			// The name is validated in every mode but stored only for a Settings and only when the
			// multi flag is set.
			if (instance instanceof Settings)
			{
				//cast to proper instance and apply to setting
				if (CommonResources.getMultiFlag())
				{
					((Settings)instance).setSlaveName(name);
				}	//end of if()
			}	//end of if()
		}	//end of try
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + buffer + "]",
				locator, e);
		}	//end of catch()
	}	//end of getSlaveName(String, Object)

	//validation for bigvals
	private void validateBigVals(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("littleendian"))
			{
				boolean endian;
				endian = ValidItem.validBool(value);
				slaveSets.setProperty(element, new Boolean(endian));
			}	//end of if()
			else if (element.equals("wordregs"))
			{
				boolean wordreg;
				wordreg = ValidItem.validBool(value);
				slaveSets.setProperty(element, new Boolean(wordreg));
			}	//end of if()
			else if (element.equals("wordcount"))
			{
				boolean wordcount;
				wordcount = ValidItem.validBool(value);
				slaveSets.setProperty(element, new Boolean(wordcount));
			}	//end of if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateBigVals(String, String)

	//validation for addmaps
	private void validateAddMaps(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("byteswap"))
			{
				boolean byteswap;
				byteswap = ValidItem.validBool(value);
				slaveSets.setProperty(element, new Boolean(byteswap));
			}	//end of if()
			else if (element.equals("hbase"))
			{
				int hBase;
				// Base elements are checked as register bases and size elements as register
				// counts.
				hBase = ValidApp.validModRegBase(value);
				slaveSets.setProperty("hbase", new Integer(hBase));
			}	//end of else if()
			else if (element.equals("hsize"))
			{
				int hSize;
				hSize = ValidApp.validModRegNo(value);
				slaveSets.setProperty("hsize", new Integer(hSize));
			}	//end of else if()
			else if (element.equals("ibase"))
			{
				int iBase;
				iBase = ValidApp.validModRegBase(value);
				slaveSets.setProperty("ibase", new Integer(iBase));
			}	//end of else if()
			else if (element.equals("isize"))
			{
				int iSize;
				iSize = ValidApp.validModRegNo(value);
				slaveSets.setProperty("isize", new Integer(iSize));
			}	//end of else if()
			else if (element.equals("cbase"))
			{
				int cBase;
				cBase = ValidApp.validModRegBase(value);
				slaveSets.setProperty("cbase", new Integer(cBase));
			}	//end of else if()
			else if (element.equals("csize"))
			{
				int cSize;
				cSize = ValidApp.validModRegNo(value);
				slaveSets.setProperty("csize", new Integer(cSize));
			}	//end of else if()
			else if (element.equals("dbase"))
			{
				int dBase;
				dBase = ValidApp.validModRegBase(value);
				slaveSets.setProperty("dbase", new Integer(dBase));
			}	//end of else if()
			else if (element.equals("dsize"))
			{
				int dSize;
				dSize = ValidApp.validModRegNo(value);
				slaveSets.setProperty("dsize", new Integer(dSize));
			}	//end of else if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateAddMaps(String, String)

	//validation for misc
	private void validateMisc(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("simname"))
			{
				ValidApp.validSimName(value);
				commonSets.setProperty(element, value);
			}	//end of if()
			else if (element.equals("interfacetype"))
			{
				CommonResources.getValidItem().validInterface(value, null);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("packettype"))
			{
				CommonResources.getValidItem().validPacket(value, null);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("runinterval"))
			{
				double interval;
				interval = ValidApp.validRunInterval(value);
				commonSets.setProperty(element, new Double(interval));
			}	//end of else if()
			else if (element.equals("enabletrace"))
			{
				boolean trace;
				trace = ValidItem.validBool(value);
				commonSets.setProperty(element, new Boolean(trace));
			}	//end of else if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateMisc(String, String)

	//validation for log
	private void validateLog(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("logtowin"))
			{
				boolean logwin;
				logwin = ValidItem.validBool(value);
				commonSets.setProperty(element, new Boolean(logwin));
			}	//end of if()
			else if (element.equals("logtofile"))
			{
				boolean logfile;
				logfile = ValidItem.validBool(value);
				commonSets.setProperty(element, new Boolean(logfile));
			}	//end of else if()
			else if (element.equals("logpath"))
			{
				// An empty logpath leaves the property unset.
				if (!value.equals(""))
					commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("logfile"))
			{
				// An empty logfile leaves the property unset.
				if (!value.equals(""))
					commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("logsize"))
			{
				ValidApp.validLogSize(value);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("lograw"))
			{
				boolean raw;
				raw = ValidItem.validBool(value);
				commonSets.setProperty(element, new Boolean(raw));
			}	//end of else if()
			else if (element.equals("loginterp"))
			{
				int interpret;
				interpret = ValidApp.validLogInterp(value);
				commonSets.setProperty(element, new Integer(interpret));
			}	//end of else if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateLog(String, String)

	//validation for socket
	private void validateSocket(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("sockhost"))
				commonSets.setProperty(element, value);
			else if (element.equals("sockport"))
			{
				int sockport;
				sockport = ValidApp.validSockPort(value);
				commonSets.setProperty(element, new Integer(sockport));
			}	//end of else if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateSocket(String, String)

	//validation for serial
	private void validateSerial(String element, String value)
		throws SAXParseException
	{
		try
		{
			if (element.equals("serport"))
				commonSets.setProperty(element, value);
			else if (element.equals("speed"))
			{
				ValidItem.validSerialSpeed(value);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("parity"))
			{
				ValidItem.validSerialParity(value);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("data"))
			{
				ValidItem.validSerialDataB(value);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("stop"))
			{
				ValidItem.validSerialStopB(value);
				commonSets.setProperty(element, value);
			}	//end of else if()
			else if (element.equals("rts"))
			{
				CommonResources.getValidItem().validSerialRts(
					value, null);
				commonSets.setProperty(element, value);
			}	//end of else if()
		}	//end of try()
		catch (ValidException e)
		{
			throw new SAXParseException("Invalid value [" + value + "]",
				locator);
		}	//end of catch()
	}	//end of validateSerial(String, String)

	/**
	 * Provides the common settings
	 *
	 * @return commonSets   object reference
	 */
	public Settings getCommonSets()
	{
		// Null before parsing, after a failed parse, or when no commonsets element was read.
		return commonSets;
	}	//end of getCommonSets()

	/**
	 * Provides the reference to the slave registers list
	 *
	 * @return slaveRegisters   array list reference
	 */
	public ArrayList getSlaveRegisters()
	{
		return slaveRegisters;
	}	//end of getSlaveRegisters()

	/**
	 * Provides the reference to the slave settings list
	 *
	 * @return slaveSettings   array list reference
	 */
	public ArrayList getSlaveSettings()
	{
		return slaveSettings;
	}	//end of getSlaveSettings()

	/**
	 * Provides the reference to the env register list
	 *
	 * @return envRegisters   array list reference
	 */
	public ArrayList getEnvRegisters()
	{
		// Null unless the multi flag was set when envregisters started.
		return envRegisters;
	}	//end of getEnvRegisters()
}	//end of class XMLParser
