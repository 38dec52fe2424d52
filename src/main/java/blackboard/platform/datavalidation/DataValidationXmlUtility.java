package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.xml.ValidatingDOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for loading the bb-datavalidation.xml and returns a map (keyed
 * by java target name).
 */
public class DataValidationXmlUtility {
    private static String OBJECT_DEF = "objectdef";


	/**
	 * Load the contents of the specified XML file and return the objectdef(s) found within.
	 * @param file
	 * @return Map<String, ObjectDef> - key is by java target.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ValidationException if any objectdef could not be read
	 */
	public static Map<String, ObjectDef> loadFromXmlStream (File file) 
	throws FileNotFoundException, IOException, SAXException, ValidationException {

		ValidationException ve = new ValidationException();
		
		ValidatingDOMParser parser = new ValidatingDOMParser ();
		FileInputStream in = new FileInputStream (file);
		InputSource src = new InputSource (in);

        Document doc;
        try {
        	doc = parser.parse(src);
        } finally {
        	in.close();
        }
        NodeList nList = doc.getElementsByTagName(OBJECT_DEF);
        // Keyed by java.target; a later objectdef with the same target replaces an earlier one.
        Map<String, ObjectDef> map = new HashMap<String, ObjectDef> (nList.getLength());
        for (int cnt = 0; cnt  < nList.getLength(); cnt++) {
        	// One bad objectdef does not stop the others from loading; every failure is collected
        	// as a warning.
        	try {
        		Node aNode = nList.item(cnt);
        		ObjectDef def = ObjectDef.unMarshall(aNode);
        		map.put(def.getJavaTarget(), def);
        	}
        	catch (Exception exc) {
        		// continue through the file, but capture all warnings for file
        		ve.addWarning("Failure encountered", exc.getMessage());
        	}
        }

        // If any objectdef failed, the whole map is discarded and the collected warnings are
        // thrown together.
        if (!ve.getWarnings().isEmpty()) {
        	throw (ve);
        }

        return (map);
	}
}
