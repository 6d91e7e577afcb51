/*
 * Sets the program name, resource bundles, paths and log file in CommonResources, installs a
 * validating XML reader, then builds and shows the main window on the Swing event thread.
 */
package modsim;

import gui.CommonResources;
import gui.FrontEnd;

import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Starts ModSim, or ModMultiSim when the first argument is "ModMultiSim".
 */
public class ModSim {

	public static void main(String[] args) throws Exception {
		// Any other first argument, or none, gives ModSim; the log name follows from it, e.g.
		// modmultisim.log.
		String name = args.length > 0 && args[0].equals("ModMultiSim") ? "ModMultiSim" : "ModSim";
		final CommonResources cRes = new CommonResources(name, "1", "modsim.GuiResources",
				"modsim.ExResources", "2026");
		cRes.setVersionNo("1.0");
		CommonResources.setImagePath("image/");
		CommonResources.setDocPath("docs/");
		CommonResources.setSimsPath("sims/");
		CommonResources.setSimsFileSample("sim_tank.xml");
		CommonResources.setDTDPath("dtd/modsim.dtd");
		CommonResources.setDTDFile("modsim.dtd");
		CommonResources.setConfigDir(System.getProperty("user.home"));
		CommonResources.setLogName(name.toLowerCase() + ".log");
		CommonResources.getCommonSettingsData().setLogPath(CommonResources.getConfigDir());
		CommonResources.getCommonSettingsData().setLogName(CommonResources.getLogName());

		// A validating parser; the DTD comes from the class path wherever the file was saved.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Only a system id ending in the DTD file name is redirected to the copy on the
				// class path; returning null lets the parser resolve any other entity itself. The
				// system id is kept on the returned source, so relative references still resolve
				// against it.
				if (systemId == null || !systemId.endsWith(CommonResources.getDTDFile()))
					return null;
				InputStream dtd = ModSim.class.getResourceAsStream("/" + CommonResources.getDTDPath());
				InputSource source = new InputSource(dtd);
				source.setSystemId(systemId);
				return source;
			}
		});
		CommonResources.setXMLReader(reader);

		// invokeAndWait makes main wait until the frame is built and shown; closing the frame
		// exits the program.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				FrontEnd frame = new FrontEnd("Slave", cRes);
				cRes.setMainDialog(frame);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}
}
