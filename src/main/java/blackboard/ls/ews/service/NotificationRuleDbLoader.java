package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads rules by id or by course. Each method has a variant that uses a caller-supplied
 * Connection.
 */
public interface NotificationRuleDbLoader extends Loader {
    public static final String TYPE = "NotificationRuleDbLoader";
    /**
     * Default resolves the implementation registered under TYPE. Renaming TYPE changes which
     * implementation is found.
     */
    public static final DbLoaderFactory<NotificationRuleDbLoader> Default = DbLoaderFactory.newInstance(NotificationRuleDbLoader.class, TYPE);

	/**
	 * Loads the NotificationRule corresponding to the id.
	 * 
	 * @param id  rule id
	 * @return notification rule for id
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract NotificationRule loadById(Id id) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads the NotificationRule corresponding to the id.
	 * 
	 * @param id  rule id
	 * @param conn Connection object to use.  
	 * @return notification rule for id
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract NotificationRule loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
	
	/**
	 * Loads the NotificationRule objects for the given course.
	 * 
	 * @param courseId  course id
	 * @return list of notification rule objects
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract List<NotificationRule> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Loads the NotificationRule objects for the given course.
	 * 
	 * @param courseId  course id
	 * @param conn Connection object to use.
	 * @return list of notification rule objects
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 */
	public abstract List<NotificationRule> loadByCourseId(Id courseId, Connection conn) throws KeyNotFoundException, PersistenceException;
		
}
