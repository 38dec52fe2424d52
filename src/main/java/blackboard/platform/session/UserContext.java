package blackboard.platform.session;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Session context object containing user information for a user during their session. This data is
 * associated with a particular session and will be valid for as long as the session remains alive.
 */
public interface UserContext
{
	/**
	 * Name of the URL parameter carrying the user id, from which lookupUserContext finds this
	 * context on the session.
	 */
	public static final String USER_PARAM_NAME = "user_id";

	/**
	 * Returns the Id for the current user.
	 */
	public Id getUserId();

	/**
	 * Returns the user object associated with the user Id. This will do a lookup.
	 * 
	 * @return Return the associated user object (<code>null</code> if not set)
	 * @throws PersistenceException
	 * @throws KeyNotFoundException
	 */
	public User getUser() throws KeyNotFoundException, PersistenceException;

	/**
	 * Encodes the user context into the target URL. This could involve caching the context.
	 * 
	 * @param url
	 *            The target of the user context
	 * @return The URL with the user context encoded
	 */
	public String encodeUserContext(String url);
}
