/*
 * Stores string-keyed values, mostly strings, and converts them to and from XML. Each entry
 * becomes a property element under an ExtraInfo root, with key and type attributes: a string is
 * written as text with type String, and any other value is Java-serialized and Base64-encoded with
 * type Object. fromElement, called directly or through fromExternalString, reverses this and
 * decodes every non-string type back into an object. toXmlDocument builds a standalone document,
 * toXmlElement builds the same root inside a caller's document, and toExternalString renders
 * toXmlDocument as UTF-8 text.
 */
package blackboard.portal.data;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.Base64Codec;
import blackboard.xml.XmlUtil;

import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtraInfo
{    
    /**
     * Hashtable rejects null keys and values, so setting a null throws NullPointerException. The
     * order of keys in the XML follows Hashtable iteration and is not fixed.
     */
    private Map<String, Object> _htExtraInfo = new Hashtable<String, Object>();

    /**
     * Constructor for ExtraInfo.
     */
    public ExtraInfo() {
        super();
    }

    /**
     * Method getValue.
     * @param key String
     * @return String
     */
    public String getValue(String key) {
        // The cast throws ClassCastException when the key holds a non-String stored through
        // setObjectValue; a missing key returns null.
        return (String) getObjectValue(key);
    }

    /**
     * Method setValue.
     * @param key String
     * @param value String
     */
    public void setValue(String key, String value) {
        setObjectValue(key, value);
    }

    /**
     * Method getObjectValue.
     * @param key String
     * @return Object
     */
    @Deprecated
    public Object getObjectValue(String key) {
        return _htExtraInfo.get(key);
    }

    /**
     * Method setObjectValue.
     * @param key String
     * @param value Object
     */
    @Deprecated
    public void setObjectValue(String key, Object value) {
        // A non-String value must be Serializable, or toXmlDocument and toXmlElement throw a
        // RuntimeException when they try to encode it.
        _htExtraInfo.put(key, value);
    }

    /**
     * Removes the entry for the given key.
     * @param key String
     */
    public void clearEntry(String key) {
        _htExtraInfo.remove(key);
    }

    /**
     * Removes all entries.
     */
    public void clearAll() {
        _htExtraInfo.clear();
    }
    
    /**
     * Round-trip check: three string entries and one Hashtable entry, which takes the Object path,
     * are written with toExternalString and read back with fromExternalString. Any failure just
     * returns, and the parsed result is discarded.
     */
    public static void main(String[] args) {
        ExtraInfo ei = new ExtraInfo();
        
        Map<String, String> tmp = new Hashtable<String, String>();
        tmp.put("itworks", "sogood");
        
        ei.setValue("blah", "blahvalue");
        ei.setValue("bambam1", "pebbles");
        ei.setValue("bambam2", "pebbles");
        
        ei.setObjectValue("objTest", tmp);
        
        String strOut = null;
        try {
            strOut = ei.toExternalString();
        } catch(Exception exc) {
            return;
        }
        
        try {
            fromExternalString(strOut);
        } catch(Exception exc) {
            return;
        }
    }   
    
    static public ExtraInfo fromElement(Element elem) {
        
        ExtraInfo ei = new ExtraInfo();
        
        NodeList nodeList = elem.getChildNodes(); 
        // Only child nodes that have attributes are read as properties; text nodes such as
        // whitespace have none and are skipped.
        for(int nLoop=0;nLoop<nodeList.getLength();nLoop++) {
            try {
                
                Node theNode = nodeList.item(nLoop);
                if(theNode.hasAttributes()) {
                    Element anElement = (Element) theNode;
                    String strKey = anElement.getAttribute("key");
                    String strType = anElement.getAttribute("type");
                    String strValue = XmlUtil.getElementValue(anElement);
                    // The type is compared ignoring case, so the String written by the serializers
                    // matches here; every other type is Base64-decoded and deserialized.
                    if(!strType.equalsIgnoreCase("string")) {
                        // A property that fails to decode or deserialize is dropped by the catch
                        // below, and the remaining properties are still read.
                        InputStream is = new ByteArrayInputStream(Base64Codec.decodeString(strValue));
                        ObjectInputStream objInputStream = new ObjectInputStream(is);
                        Object objValue = objInputStream.readObject();                        
                        ei._htExtraInfo.put(strKey, objValue);
                    } else {
                        ei._htExtraInfo.put(strKey, strValue);
                    }                   
                }                
            } catch(Exception exc) {
                // entries that can't be read are skipped
                continue;
            }
        }
        return ei;
    }
    
    static public ExtraInfo fromExternalString(String str) {

    	try
    	{
        	// create xml document
    		Document document = null;		
    		  
    		// Any parse or read failure is logged and rethrown as a RuntimeException that carries
    		// only the message.
    		document = XmlUtil.createDocFromString(str);
    		  
    		// get root element:
    		Element docElement = document.getDocumentElement();
		
    		return fromElement(docElement);
    		
        }
        catch (Exception exception)
        {
        	LogServiceFactory.getInstance().logError("", exception);
        	throw new RuntimeException(exception.getMessage());
        }
    }
    
    public String toExternalString() {
        try {
        	// Gives the toXmlDocument form as a UTF-8 encoded string; failures are logged and
        	// rethrown with only the message.
        	String retStr = XmlUtil.createEncodedStringFromDoc(toXmlDocument(), "UTF-8");        	
        	return retStr;
        }
        catch(Exception exc)
        {
        	LogServiceFactory.getInstance().logError("", exc);
        	throw new java.lang.RuntimeException(exc.getMessage());
        }
    }
    
    public Element toXmlElement(Document document) {
        try {
            // The root is created in the given document but not appended to it, so the caller has
            // to insert the returned element.
            Element rootElement = document.createElement("ExtraInfo");
            
            Set<String> keys = _htExtraInfo.keySet();
            Iterator<String> itr = keys.iterator();
            
            while (itr.hasNext())
            {
            	String key = (String)itr.next();
                Object value = _htExtraInfo.get(key);
                String strEncodedValue = "";
                String strTypeAttribute = "String";
                // Hashtable never holds null, so every value that fails this test is a real object
                // and takes the serialization path.
                if(!(value instanceof String)) {
                    strTypeAttribute = "Object";
    
                    ByteArrayOutputStream bytOstream = new ByteArrayOutputStream();
                    ObjectOutputStream objOstream =  new ObjectOutputStream(bytOstream);
                    objOstream.writeObject(value);
                    objOstream.flush();
                    objOstream.close();
                    try {
                        strEncodedValue = Base64Codec.encode(bytOstream.toByteArray());
                    } catch(Exception exc) {
                        throw new java.lang.RuntimeException(exc.getMessage());
                    }
                } else {
                    strEncodedValue = value.toString();
                }
    
                Element currentElement = XmlUtil.buildChildElement(document, rootElement, "property", strEncodedValue);            
                currentElement.setAttribute("key", key);
                currentElement.setAttribute("type", strTypeAttribute);
            }
            return rootElement;
        } catch(Exception exc) {
            throw new java.lang.RuntimeException(exc.getMessage());
        }
    }
    
    public Document toXmlDocument() {
        try {
        	// Creates a new document through the Xerces DOM implementation with ExtraInfo as its
        	// root, then fills it with the same encoding as toXmlElement.
        	Document document = DOMImplementationImpl.getDOMImplementation().createDocument(null, "ExtraInfo", null);
        	Element rootElement = document.getDocumentElement();
            
            Set<String> keys = _htExtraInfo.keySet();
            Iterator<String> itr = keys.iterator();
            
            while (itr.hasNext())
            {
            	String key = (String)itr.next();
                Object value = _htExtraInfo.get(key);
                String strEncodedValue = "";
                String strTypeAttribute = "String";
                if(!(value instanceof String)) {
                    strTypeAttribute = "Object";
    
                    ByteArrayOutputStream bytOstream = new ByteArrayOutputStream();
                    ObjectOutputStream objOstream =  new ObjectOutputStream(bytOstream);
                    objOstream.writeObject(value);
                    objOstream.flush();
                    objOstream.close();
                    try {
                        strEncodedValue = Base64Codec.encode(bytOstream.toByteArray());
                    } catch(Exception exc) {
                        throw new java.lang.RuntimeException(exc.getMessage());
                    }
                } else {
                    strEncodedValue = value.toString();
                }
    
                Element currentElement = XmlUtil.buildChildElement(document, rootElement, "property", strEncodedValue);            
                currentElement.setAttribute("key", key);
                currentElement.setAttribute("type", strTypeAttribute);
            }
            return document;
        } catch(Exception exc) {
            throw new java.lang.RuntimeException(exc.getMessage());
        }
    }

    public Set<String> getKeys()
    {
        // Returns the map's live key view, so removing a key through it removes the entry.
        return _htExtraInfo.keySet();
    }

}
