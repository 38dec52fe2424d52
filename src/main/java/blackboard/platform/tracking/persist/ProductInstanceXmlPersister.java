/*
 * Declares how ProductInstance objects are written to DOM elements, both singly and as a list.
 * Every element comes from the Document the caller supplies.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.tracking.data.ProductInstance;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Persists Product Instance to XML.
 *
 */
public interface ProductInstanceXmlPersister extends Persister {
	/**
	 * @see blackboard.persist.Persister#TYPE
	 */
	public static final String TYPE = "ProductInstanceXmlPersister";

	/**
	 * Builds the element for one ProductInstance and returns it to the caller.
	 */
	public Element persist(ProductInstance instance, Document doc)
			throws ValidationException, PersistenceException;
	
	/**
	 * Produces one element that stands for the whole list rather than one element per entry.
	 */
	public Element persistList(List<ProductInstance> list, Document doc)
			throws ValidationException, PersistenceException;
	
}
