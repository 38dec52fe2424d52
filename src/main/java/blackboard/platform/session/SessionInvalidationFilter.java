package blackboard.platform.session;

import java.util.List;

/**
 * Extension hook for plugins, each registered at the point EXTENSION_INTEGRATION names.
 */
public interface SessionInvalidationFilter
{
	/**
	 * Filters run in a chain, so each one receives the list the previous filter returned.
	 */
	String EXTENSION_INTEGRATION = "blackboard.platform.integrationSessionInvalidationFilter";

	/**
	 * Allows plugins to filter a list of invalid sessions, preventing certain invalid sessions from
	 * being cleaned up and reused. When multiple session invalidation filters are registered, the
	 * output of one becomes the input of the next.
	 * 
	 * @param invalidSessions the invalid sessions to filter
	 * @return A list of invalid sessions filtered according to the implementation
	 */
	List<BbSession> filterInvalidSessions(List<BbSession> invalidSessions);
}
