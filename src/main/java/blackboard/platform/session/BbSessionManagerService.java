package blackboard.platform.session;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Session manager service. This service creates, manages and destroys session wrappers for all
 * HttpSession objects.
 */
public interface BbSessionManagerService extends CorePlatformService, SingletonService
{

	/**
	 * Gets the session wrapper created by an earlier call to
	 * <code>setupSessionContexts</code> for the given HttpSession. If no session wrapper is found
	 * for the HttpSession, then a new one will be created and associated with the HttpSession. It
	 * is important to know that this method is going to create a brand new HttpSession object if
	 * one does not already exist for this servlet request container. If that is not desired, use
	 * the <code>safeGetSession</code>.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @return The associated session wrapper (will never return null)
	 */
	public BbSession getSession(HttpServletRequest request);

	/**
	 * Returns the session wrapper for a given HttpSession currently in existence. If no session is
	 * currently in use, this method will return a <code>null</code>.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param response
	 *            The HttpServletResponse. Can be null.
	 * @return The session wrapper or a <code>null</code> (if it doesn't exist)
	 */
	public BbSession safeGetSession(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Generates a list of all the valid sessions that this server currently houses.
	 * 
	 * @return a list of all the valid sessions for this server
	 */
	public List<BbSession> getActiveSessionList();

}
