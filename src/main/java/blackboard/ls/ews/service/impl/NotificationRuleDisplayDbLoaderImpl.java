package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.service.NotificationRuleDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Reads the ews_rule_course_vw view through its own map, so the inherited loaders for the plain
 * rule table still work alongside it.
 */
public class NotificationRuleDisplayDbLoaderImpl extends NotificationRuleDbLoaderImpl 
	implements NotificationRuleDisplayDbLoader
{
	public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable)
	{
		return loadRulesByCourseId(courseId, onlyAvailable, null);
	}

	/**
	 * Load NotificationRuleDisplay objects from notification rule display view.
	 * @param courseId - Id of course in which rule is located.
	 * @param onlyAvailable - true if only available rules are wanted.
	 * @param con - passed database connection
	 * @return list of NotificationRuleDisplay objects
	 * @throws NotificationSystemException - if NotificationRuleDisplay object cannot be loaded.
	 */
	public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable, Connection con)
	{
		DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
		SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");

		Criteria crit = query.getCriteria();
		// onlyAvailable adds a second criterion; false returns rules whatever their availability.
		crit.add(crit.equal("courseId", courseId));
		if (onlyAvailable)
			crit.add(crit.equal("available", Boolean.valueOf(true)));

		List<NotificationRuleDisplay> results = null;
		try {
			// This loader is passed as the database loader so the query runs on its connection
			// handling.
			results = new QueryLoader<NotificationRuleDisplay>().loadList(this, query, con);
		} catch(KeyNotFoundException e) {
			// Callers get null, not an empty list, when nothing is found. Other persistence
			// failures become an unchecked NotificationSystemException.
			results = null;
		} catch(PersistenceException e) {
			throw new NotificationSystemException(e);
		}

		return results;
	}
	

	 public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> courseIds, boolean onlyAvailable)
	 {
	    return loadRulesByCourseIds(courseIds, onlyAvailable, null);
	 }


	 /**
	  * The set must be non-null; toArray fails on null. The courseId and available criteria are
	  * built against the "nrd" alias.
	  */
	 public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> inCourseIds, boolean onlyAvailable, Connection con)
	 {
	    Object[] courseIds = inCourseIds.toArray();
	    
	    DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
	    SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");
	    Criteria criteria = query.getCriteria();
	    CriterionBuilder builder = criteria.createBuilder("nrd");
	    if (onlyAvailable)
	    	criteria.add(builder.equal("available", Boolean.valueOf(true)));
	    // An empty set yields an IN with no values, which the criteria builder must handle.
	    criteria.add(builder.in("courseId", courseIds)); 
	    
	    List<NotificationRuleDisplay> results = null;
	    try {
			results = new QueryLoader<NotificationRuleDisplay>().loadList(this, query, con);
		} catch(KeyNotFoundException e) {
			// As in loadRulesByCourseId, nothing found returns null.
			results = null;
		} catch(PersistenceException e) {
			throw new NotificationSystemException(e);
		}
	    
	    return results;
	 }

	  

	/**
	 * Load NotificationRuleDisplay object from notification rule display view.
	 * @param ruleId - Id of rule to be loaded.
	 * @param onlyAvailable - true if only available rules are wanted.
	 * @return NotificationRuleDisplay object
	 * @throws NotificationSystemException - if NotificationRuleDisplay object cannot be loaded.
	 */
	public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable) 
	{
		return loadRuleDisplayByRuleId(ruleId, onlyAvailable, null);
	}


	/**
	 * Returns null when the rule does not exist, or when onlyAvailable is set and the rule is
	 * unavailable.
	 */
	public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable, Connection con) 
	{
		DbObjectMap displayMap = NotificationRuleDisplayMappingFactory.getMap();
		SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "nrd");

		Criteria crit = query.getCriteria();
		crit.add(crit.equal("id", ruleId));
		if (onlyAvailable)
			crit.add(crit.equal("available", Boolean.valueOf(true)));

		NotificationRuleDisplay result = null;
		try {
			result = new QueryLoader<NotificationRuleDisplay>().loadObject(this, query, con);
		} catch(KeyNotFoundException e) {
			result = null;
		} catch(PersistenceException e) {
			throw new NotificationSystemException(e);
		}
		return result;
	}
	
}
