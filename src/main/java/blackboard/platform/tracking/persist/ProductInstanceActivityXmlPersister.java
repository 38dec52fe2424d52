/*
 * Declares how ProductInstanceActivity records are turned into DOM elements, both one at a time
 * and as a whole list. Each element is built from the Document the caller passes in.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.tracking.data.ProductInstanceActivity;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 *  Persists Product Instance Activity to XML.
 */
public interface ProductInstanceActivityXmlPersister extends Persister {
    
	/**
	 * @see blackboard.persist.Persister#TYPE
	 */
	public static final String TYPE = "ProductInstanceActivityXmlPersister";

	/**
	 * Builds the element for one record. The parameter keeps the name page even though it holds a
	 * ProductInstanceActivity.
	 */
	public Element persist(ProductInstanceActivity page, Document doc)
			throws ValidationException, PersistenceException;
	
	/**
	 * Returns a single element for the whole list, so the caller gets one node back whatever the
	 * list length.
	 */
	public Element persistList(List<ProductInstanceActivity> list, Document doc)
			throws ValidationException, PersistenceException;

}
