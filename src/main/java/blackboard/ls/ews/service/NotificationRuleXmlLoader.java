package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads rules from a DOM Element or an InputStream. Unlike the Db loaders, it declares only TYPE
 * and no Default factory.
 */
public interface NotificationRuleXmlLoader extends Loader {
	
	/**
	 * Registration key; no factory field is declared for it.
	 */
	public static final String TYPE = "NotificationRuleXmlLoader";
	
	/**
	 * Loads a single notification rule from the passed in element.
	 * 
	 * @param rootElement	The element of which the rule resides on.
	 * 
	 * @return NotificationRule	The loaded rule.
	 * @throws PersistenceException 
	 * @throws IllegalArgumentException 
	 */
	public abstract NotificationRule load(Element rootElement) throws IllegalArgumentException, PersistenceException; 
	
	/**
	 * Loads a single notification rule from the passed in resource.
	 * 
	 * @param xmlStream	The input stream for the xml file.
	 * 
	 * @return NotificationRule	The loaded rule.
	 * @throws PersistenceException 
	 * @throws IllegalArgumentException 
	 */
	public abstract NotificationRule load(InputStream xmlStream) throws IllegalArgumentException, PersistenceException; 
	
	/**
	 * Loads a list of notification rules from the passed in element.
	 * 
	 * @param rootElement	The element of which the list of rules resides on.
	 * 
	 * @return A list of rules.
	 * @throws PersistenceException 
	 * @throws IllegalArgumentException 
	 */
	public List<NotificationRule> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
	
	/**
	 * Loads a list of notification rules from the passed in resource.
	 * 
	 * @param xmlStream	The input stream for the xml file.
	 * 
	 * @return A list of rules.
	 * @throws PersistenceException 
	 * @throws IllegalArgumentException 
	 */
	public List<NotificationRule> loadList(InputStream xmlStream) throws IllegalArgumentException, PersistenceException;
	
}
