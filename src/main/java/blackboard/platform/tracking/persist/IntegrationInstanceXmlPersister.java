package blackboard.platform.tracking.persist;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.tracking.data.IntegrationInstance;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persists Integration Instance to XML.
 *
 */
public interface IntegrationInstanceXmlPersister 
{
	/**
	 * @see blackboard.persist.Persister#TYPE
	 */
	public static final String TYPE = "IntegrationInstanceXmlPersister";
	
	/**
	 * Persists an IntegrationInstance to Xml.
	 * @param instance the instance to persist.
	 * @param doc the Xml document this element will be attached to.
	 * @return a DOM element representing this instance
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
	public Element persist(IntegrationInstance instance, Document doc)
			throws ValidationException, PersistenceException;
}
