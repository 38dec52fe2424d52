package blackboard.ls.ews.service;

import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads status display records by rule or by course membership, each with a variant on a
 * caller-supplied Connection.
 */
public interface RuleStatusDisplayDbLoader extends Loader {
    public static final String TYPE = "RuleStatusDisplayDbLoader";
    /**
     * Default resolves the implementation registered under TYPE.
     */
    public static final DbLoaderFactory<RuleStatusDisplayDbLoader> Default = DbLoaderFactory.newInstance(RuleStatusDisplayDbLoader.class, TYPE);
	
	/**
	 * Loads the RuleStatusDisplay objects for a given Notification Rule.
	 * 
	 * @param ruleId The id of the rule.
	 * @return list of rule status display objects
	 */
	public abstract List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId);
	
	/**
	 * Loads the RuleStatusDisplay objects for a given Notification Rule.
	 * 
	 * @param ruleId The id of the rule.
	 * @param conn Connection object to use.
	 * @return list of rule status display objects
	 */
	public abstract List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection conn);
	
	/**
	 * Loads the RuleStatusDisplay objects for a given Course Membership.
	 * 
	 * @param membershipId The id of the course membership.
	 * @return list of rule status display objects
	 */
	public abstract List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id membershipId);

	/**
	 * Loads the RuleStatusDisplay objects for a given Course Membership.
	 * 
	 * @param membershipId The id of the course membership.
	 * @param conn Connection object to use.
	 * @return list of rule status display objects
	 */

	public abstract List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id membershipId, Connection conn);
	
}
