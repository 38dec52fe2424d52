/*
 * Loads RuleStatusDisplay records filtered by a rule id or by a course membership id. Each
 * two-argument method builds a select over the mapping from RuleStatusDisplayMappingFactory, adds
 * a single equality criterion and runs it through the inherited loadList with the given
 * connection; each one-argument overload delegates with a null connection. Persistence errors are
 * rethrown wrapped in NotificationSystemException, so callers see no checked exceptions.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.ls.ews.service.RuleStatusDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class RuleStatusDisplayDbLoaderImpl 
		extends NewBaseDbLoader<RuleStatusDisplay>
			implements RuleStatusDisplayDbLoader {
	public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId) {
		return loadStatusByRuleId(ruleId, null);
	}

	public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection con) {
		DbObjectMap displayMap = RuleStatusDisplayMappingFactory.getMap();
		SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "rsd");
		Criteria crit = query.getCriteria();
		// Matches on the mapped ruleId property, so only rows for that one rule are returned.
		crit.add(crit.equal("ruleId", ruleId));
		List<RuleStatusDisplay> results = null;
		try {
			results = super.loadList(query, con);
		} catch (KeyNotFoundException e) {
			// Both catch branches wrap the cause the same way, keeping the original exception for
			// callers.
			throw new NotificationSystemException(e);
		} catch (PersistenceException e) {
			throw new NotificationSystemException(e);
		}
		return results;
	}

	
	public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId) {
		return loadStatusByCourseMembershipId(courseMembershipId, null);
	}

	public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId,
																  Connection con) {
		DbObjectMap displayMap = RuleStatusDisplayMappingFactory.getMap();
		SimpleSelectQuery query = new SimpleSelectQuery(displayMap, "rsd");
		Criteria crit = query.getCriteria();
		// Same query shape as loadStatusByRuleId, but filtered on the courseMembershipId property
		// instead.
		crit.add(crit.equal("courseMembershipId", courseMembershipId));
		List<RuleStatusDisplay> results = null;
		try {
			results = super.loadList(query, con);
		} catch (KeyNotFoundException e) {
			throw new NotificationSystemException(e);
		} catch (PersistenceException e) {
			throw new NotificationSystemException(e);
		}
		return results;
	}
}
