/*
 * Declares the single-object XML persister for Product. Unlike the sibling product-instance
 * contract, it offers no list form.
 */
package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.tracking.data.Product;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Persists Product to XML.
 */
public interface ProductXmlPersister extends Persister {
	/**
	 * @see blackboard.persist.Persister#TYPE
	 */
	public static final String TYPE = "ProductXmlPersister";
	
	/**
	 * Builds and returns the DOM element for one Product, created from the given Document.
	 */
	public Element persist(Product product, Document doc)
			throws ValidationException, PersistenceException;
}
