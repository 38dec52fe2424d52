package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.TextFormat;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Classification is loaded by an XML document.
 *  <p>
 */
public class ClassificationXmlLoaderImpl extends BaseXmlLoader implements ClassificationXmlLoader, ClassificationXmlDef {
	
	public Classification load(Element rootElement) 
	throws IllegalArgumentException, PersistenceException {
		 
		// Do a basic sanity check on the Document passed in.
		if (!rootElement.getNodeName().equals(STR_XML_CLASSIFICATION))
		{
               // Any other root element name is rejected before anything is built.
               throw new IllegalArgumentException();
        }
        
		Classification parentObj = null;
        Classification childObj = null;
        Element childElement;
		
	    parentObj = new Classification();
	    // Each call generates new ids, so loading the same XML twice yields distinct objects.
	    parentObj.setId(_pm.generateId(Classification.DATA_TYPE, XmlUtil.createKey()));
	    // All spaces are stripped from the title text.
	    parentObj.setTitle(TextFormat.replace(XmlUtil.getValueElementValue(rootElement)," ",""));
	    
	    // Loading Child Classification
	    childElement=XmlUtil.getFirstNamedElement(rootElement,STR_XML_CLASSIFICATION,false);
	    // Only the first nested CLASSIFICATION is read; deeper levels and siblings are ignored.
	    if (childElement!=null)
	    {
	    	childObj = new Classification();
	    	childObj.setId(_pm.generateId(Classification.DATA_TYPE, XmlUtil.createKey()));
	    	childObj.setTitle(TextFormat.replace(XmlUtil.getValueElementValue(childElement)," ",""));
	    }
	    
	    // When a child is present the child is returned, with the root attached as its parent.
	    if (childObj!=null)
	    {
	    	childObj.setParent(parentObj);
	    	return(childObj);
	    }
	    else
	    {
	    	return(parentObj);
	    }
	    
	}
	
	/**
     * Loads a single classification tag and returns a populated Classification. 
     *
     * @param is
     * @return A populated Classification.
     * @throws IllegalArgumentException
     *             - If the input stream is not in XML format or not contains
     *             the correct tag <CLASSIFICATION>
     * @throws PersistenceException
     *             - If an unknown exception occurred.
     */
    public Classification load(InputStream is)
    throws IllegalArgumentException, PersistenceException
    {
        try
        {
           
            Document doc = XmlUtil.createDocFromInputStream( is );
            Element e = doc.getDocumentElement();
            // Any failure, including the IllegalArgumentException for a wrong root, is rethrown
            // below as a PersistenceException.
            return( load( e ) );
        } catch( Exception ex )
        {
           BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "common" );
           throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), ex );
        }
    }
    
}  //  end of class
