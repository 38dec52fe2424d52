package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Saves and deletes rules. Each method has a variant that uses a caller-supplied Connection.
 */
public interface NotificationRuleDbPersister extends Persister {

    public static final String TYPE = "NotificationRuleDbPersister";
    /**
     * Default resolves the implementation registered under TYPE.
     */
    public static final DbPersisterFactory<NotificationRuleDbPersister> Default = DbPersisterFactory.newInstance(NotificationRuleDbPersister.class, TYPE);
    
    public static final int MAX_NUMERIC_VALUE = 100000;
    
	/**
	 * Persists the notification rule.
	 * 
	 * @param rule	The rule to be persisted.
	 * @throws ValidationException 
	 * @throws PersistenceException 
	 */
	public abstract void persist(NotificationRule rule) throws ValidationException, PersistenceException;

	/**
	 * Persists the notification rule.
	 * 
	 * @param rule	The rule to be persisted.
	 * @param conn Connection object to use.  
	 * @throws ValidationException 
	 * @throws PersistenceException 
	 */
	public abstract void persist(NotificationRule rule, Connection conn) throws ValidationException, PersistenceException;

	/**
	 * Deletes the notification rule corresponding to the id.
	 * 
	 * @param id  rule id
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Deletes the notification rule corresponding to the id.
	 * 
	 * @param id  rule id
	 * @param conn Connection object to use.  
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
	
}
