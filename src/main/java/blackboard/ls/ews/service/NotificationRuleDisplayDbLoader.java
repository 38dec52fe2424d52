package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Inherits loadById and loadByCourseId from NotificationRuleDbLoader. Its own methods return
 * display objects, take includeDisabled, and declare no checked exceptions.
 */
public interface NotificationRuleDisplayDbLoader extends NotificationRuleDbLoader {

	/**
	 * TYPE and Default hide the parent's fields of the same name. NotificationRuleDbLoader.Default
	 * and this Default therefore resolve different implementations.
	 */
	public static final String TYPE = "NotificationRuleDisplayDbLoader";
	public static final DbLoaderFactory<NotificationRuleDisplayDbLoader> Default = DbLoaderFactory.newInstance(NotificationRuleDisplayDbLoader.class, TYPE);

	/**
	 * Loads the NotificationRuleDisplay objects for the given course.
	 * 
	 * @param courseId  course id
	 * @param includeDisabled flag to include disabled rules
	 * @return list of notification rule display objects
	 */
	public abstract List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean includeDisabled);

	/**
	 * Loads the NotificationRuleDisplay objects for the given course.
	 * 
	 * @param courseId  course id
	 * @param includeDisabled flag to include disabled rules
	 * @param conn Connection object to use.  
	 * @return list of notification rule display objects
	 */
	public abstract List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean includeDisabled, Connection conn);

	/**
	 * Loads the NotificationRuleDisplay objects for the given courses.
	 * 
	 * @param courseIds  course ids
	 * @param includeDisabled flag to include disabled rules
	 * @return list of notification rule display objects
	 */
	public abstract List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> courseIds, boolean includeDisabled);

	/**
	 * Loads the NotificationRuleDisplay objects for the given courses.
	 * 
	 * @param courseIds  course ids
	 * @param includeDisabled flag to include disabled rules
	 * @param conn Connection object to use.  
	 * @return list of notification rule display objects
	 */
	public abstract List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> courseIds, boolean includeDisabled, Connection conn);
	
	/**
	 * Loads the NotificationRuleDisplay corresponding to the rule id.
	 * 
	 * @param ruleId  rule id
	 * @param includeDisabled flag to include disabled rules
	 * @return notification rule display for id
	 */
	public abstract NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean includeDisabled);

	/**
	 * Loads the NotificationRuleDisplay corresponding to the rule id.
	 * 
	 * @param ruleId  rule id
	 * @param includeDisabled flag to include disabled rules
	 * @param conn Connection object to use.  
	 * @return notification rule display for id
	 */
	public abstract NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean includeDisabled, Connection conn);
	
}
