package blackboard.ls.ews;

import java.util.Map;

/**
 * Base for jobs that recompute user status; refresh maps rule names to failures.
 */
public abstract class NotificationRuleUserStatus
{	
	/**
	 * Refresh user status based on individual rule or selected rules.
	 * @return
	 */
	public abstract Map<String, Exception> refresh();

}
