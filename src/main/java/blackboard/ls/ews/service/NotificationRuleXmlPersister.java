package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes one rule or a list into the given DOM Document and returns the built Element. Only TYPE
 * is declared, with no Default factory.
 */
public interface NotificationRuleXmlPersister extends Persister {

	public static final String TYPE = "NotificationRuleXmlPersister";
	
	/**
	 * Persists the passed in rule to the passed in document.
	 * 
	 * @param rule	The rule to be persisted.
	 * @param doc	The document in which the rule will be persisted.
	 * @throws PersistenceException 
	 * @throws ValidationException 
	 */
	public abstract Element persist(NotificationRule rule, Document doc) throws ValidationException, PersistenceException;
	
	/**
	 * Persists the passed in list of rules to the passed in document.
	 * 
	 * @param rules	The list of rules to be persisted.
	 * @param doc	The document in which the list of rules will be persisted.
	 * @throws PersistenceException 
	 * @throws ValidationException 
	 */
	public Element persistList(List<NotificationRule> rules, Document doc) throws ValidationException, PersistenceException;
	
}
