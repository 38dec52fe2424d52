package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.course.ClassificationXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Classification is persisted to an XML document.
 *  <p>
 */
public class ClassificationXmlPersisterImpl extends BaseXmlPersister implements ClassificationXmlPersister, ClassificationXmlDef {
	   
	/**
	 * Constructor for ClassificationXmlPersisterImpl.
	 */
	public ClassificationXmlPersisterImpl() 
	{
		
	} 
	
	
	/**
	 * Converts the object to an XML Element that conforms to the relevant schema.
	 * @param obj
	 * 		instance of the object of the type to be persisted.
	 * @return an XML Element that conforms to the relevant schema
	 */
	public Element persist(Classification obj, Document doc) {
	
        Element parentElement = null;
        Element childElement = null;

        // Only one level of parent is written; a grandparent is not included.
        if (obj.getParent() != null)
        {
	        parentElement = XmlUtil.buildValueElement(doc, STR_XML_CLASSIFICATION,
	              obj.getParent().getPersistentTitle());
        }
        childElement = XmlUtil.buildValueElement(doc, STR_XML_CLASSIFICATION,
              obj.getPersistentTitle());
      
        // The result mirrors the loader's input: a parent element wrapping the child, or the child
        // alone.
        if (parentElement != null)
        {
           parentElement.appendChild(childElement);
           return(parentElement);
        }
        else
        {
           return(childElement);
        }
   }
	
}  //  end of class
