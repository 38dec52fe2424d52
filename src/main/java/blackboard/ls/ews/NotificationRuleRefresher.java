package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.List;
import java.util.Map;

/**
 * Refreshes rule user status for a single rule, selected rules, a course's rules or all rules
 *
 */
public class NotificationRuleRefresher {
	
	private NotificationRuleUserStatus _ruleUserStatus;
	
	/**
	 * Instances come only from the static factories, each wrapping one refresh scope.
	 */
	private NotificationRuleRefresher () {
		
	}
	
	private NotificationRuleRefresher(NotificationRuleUserStatus aRuleUserStatus){ 
		this();
		_ruleUserStatus = aRuleUserStatus;
	}
	
	public static NotificationRuleRefresher newSingleRuleUserStatus(RuleDef aRuleDef) {
		return new NotificationRuleRefresher(new SingleRuleUserStatus(aRuleDef));
	}
	
	public static NotificationRuleRefresher newSelectedRuleUserStatus(List<RuleDef> aRuleDefList) {
		return new NotificationRuleRefresher(new SelectedRuleUserStatus(aRuleDefList));
	}
	
	public static NotificationRuleRefresher newCourseRulesUserStatus(Id aCourseId) {
		return new NotificationRuleRefresher(new CourseRulesUserStatus(aCourseId));
	}
	
	public static NotificationRuleRefresher newAllRulesUserStatus() {
		return new NotificationRuleRefresher(new AllRulesUserStatus());
	}
	
	
	/**
	 * Delegate to the _ruleUserStatus to refresh the rule user status
	 */
	public Map<String, Exception> refresh() {
		return _ruleUserStatus.refresh();
	}
}
