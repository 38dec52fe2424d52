package blackboard.platform.session;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Represents the group context for the session. This will be attached to
 * the overall session for maintaining user information.
 *
 */
public interface GroupContext
{
	/** Parameter name used to represent the group id. */
	public static final String GROUP_PARAM_NAME = "group_id";

	/**
	 * Returns the Id for the current group.
	 */
	public Id getGroupId();

	/**
	 * Returns the group object associated with the group Id. This will do a lookup.
	 *
	 * @return Return the associated group object (<code>null</code> if not set)
	 * @throws PersistenceException
	 * @throws KeyNotFoundException
	 */
	public Group getGroup() throws KeyNotFoundException, PersistenceException;

	/**
	 * Encodes the group context into the target URL. This could involve caching the context.
	 *
	 * @param url The target of the group context
	 * @return The URL with the group context encoded
	 */
	public String encodeGroupContext(final String url);
}
