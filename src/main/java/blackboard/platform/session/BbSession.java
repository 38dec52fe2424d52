package blackboard.platform.session;

import blackboard.base.InitializationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.session.impl.SessionFlag;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>BbSession</code> provides a wrapper for the <code>HttpSession</code>.
 */
public interface BbSession
{

	// Local user data is only good for one user login. When this user logs out
	// the data will be lost. Either be sure that the data stored is cannot be
	// accessed by another user or use global user storage. On the other hand,
	// this data is kept around for invalid sessions until the Blackboard
	// session (set at login) is invalidated (web cookie gone). So someone could
	// re-login to the app server (with a different Blackboard login) to try and
	// get at this data after a Blackboard logout.
	//
	// Global user data is stored in the database and can be accessed by the
	// logged-in user with any session that the user currently has. This is
	// slower than local user data.
	//
	// Note that data set in one scope cannot be retrieved from the other scope.

	/**
	 * Represents a type of scope that can be used to store user data. There are two user scopes
	 * available at the moment:
	 * 
	 * <li>Local User Scope - User data in this area is stored in memory. However, this data is
	 * available to all sessions that the currently logged in user has with the server (web and Web
	 * Services, across application boxes). That means that user data in this area will not be lost
	 * if the user logs out of the Web Server and then logs back in. However, if the user logs out of
	 * the Bb application and then logs back in; the data will be lost.
	 * 
	 * <li>Global User Scope - User data in this area is stored in the database. If the user is
	 * logged in at all to any Blackboard server running on this Platform, then the data will be
	 * available to any and all sessions the user has with those servers.
	 * 
	 * @deprecated See {@link UserDataService}
	 */
	@Deprecated
	public static class Scope
	{
		/** User data in local user scope */
		static public final Scope LOCAL_USER = new Scope();
		/** User data in global user scope */
		static public final Scope GLOBAL_USER = new Scope();

		// Constructor set private so that class cannot be instantiated
		// externally
		private Scope()
		{
		}
	}

	/**
	 * Returns the id for the encapsulated HttpSession
	 */
	public int getBbSessionId();

	/**
	 * Returns the encoded id for the encapsulated HttpSession (MD5 encoded)
	 */
	public String getBbSessionIdMd5();

	/**
	 * Returns the SSession ID encoded. MD5 encoded.
	 */
	public String getBbSSessionIdMd5();

	/**
	 * Returns the key of the session row
	 */
	public long getBbSessionKey();

	/**
	 * Returns the session hash used over secure (https) connections. MD5 encoded.
	 */
	public String getBbSecureSessionIdMd5();

	/**
	 * Returns the session hash used by file server requests. MD5 encoded.
	 */
	public String getBbFileServerSessionIdMd5();

	/**
	 * Returns the session hash a file server request may use once. MD5 encoded.
	 */
	public String getBbFileOneTimeSessionIdMd5();

	/**
	 * Returns how the session's folder is named: by the MD5 session id under a two-character
	 * prefix, as no session records another layout.
	 */
	public default SessionFlag getBbSessionFlagsEx()
	{
		return new SessionFlag(false, true);
	}

	/**
	 * Encode all session parameters into the URL
	 * 
	 * @param url
	 *            The target to encode the session parameters into
	 * @return The URL with the session parameters encoded
	 */
	public String encodeSessionContext(String url);

	/**
	 * Encode all session contexts into the target URL. This context is then
	 * encoded into the default BbFolder
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param url
	 *            The target URL
	 * @return Returns the encoded URL
	 * @throws InitializationException
	 *             if the default BbFolder cannot be initialized
	 * @throws PersistenceException
	 */
	public String encodeTemplateUrl(HttpServletRequest request, String url)
			throws PersistenceException,InitializationException;
	
	/**
	 * Encode all required contexts into the target URL. This context is then
	 * encoded into the default BbFolder. Will also ensure the URL is running
	 * within the context of the current request's navigation item.
	 * 
	 * @param request
	 *            The HttpServletRequest
	 * @param url
	 *            The target URL
	 * @return Returns the encoded URL
	 */
	public String encodeNavigationItemURL(HttpServletRequest request, String url);

	/**
	 * Returns a file system directory that can be used to store temporary data in the system
	 * directory associated with the current session.
	 * 
	 * @return The system directory used to store temporary session resources.
	 * @throws FileSystemException
	 *             if the temporary session directory cannot be found or created
	 */
	public File getSessionDirectory() 
			throws FileSystemException;

	/**
	 * Returns a web directory that can be used to store temporary data in the web content directory
	 * associated with the current session.
	 * 
	 * @return The web directory used to store temporary session resources.
	 * @throws FileSystemException
	 *             if the temporary session directory cannot be found or created
	 */
	public String getWebSessionDirectory() 
			throws FileSystemException;	
	
	/**
	 * Returns the user associated with the current session.
	 * 
	 * @return the user id (<code>null</code> if no user is logged in)
	 */
	public Id getUserId();

	/**
	 * Returns the user name (login name) associated with the current session.
	 * 
	 * @return the user name (<code>null</code> if no user is logged in)
	 */
	public String getUserName();

	/**
	 * Determines if the user is logged into the current session.
	 * 
	 * @return <code>true</code> if the current user is logged in and valid
	 */
	public boolean isAuthenticated();

	/**
	 * Will look up the UserContext on this session. This will be set if "user_id" is passed as a
	 * URL parameter to a servlet the first time two-way hashing is used.
	 * 
	 * @param request
	 *            The current servlet request instance
	 * @return The UserContext if one is found, null otherwise
	 * @deprecated
	 */
	@Deprecated
	public UserContext lookupUserContext(HttpServletRequest request);

	/**
	 * Will look up the RequestContext on this session. This will be set if "request_id" is passed
	 * as a URL parameter to a servlet the first time two-way hashing is used.
	 * 
	 * @param request
	 *            The current servlet request instance
	 * @return The RequestContext if one is found, null otherwise
	 * @deprecated
	 */
	@Deprecated
	public RequestContext lookupRequestContext(HttpServletRequest request);

	/**
	 * Will look up the CourseContext on this session. This will be set if "course_id" is passed as
	 * a URL parameter to a servlet the first time two-way hashing is used.
	 * 
	 * @param request
	 *            The current servlet request instance
	 * @return The CourseContext if one is found, null otherwise
	 * 
	 * @deprecated
	 */
	@Deprecated
	public CourseContext lookupCourseContext(HttpServletRequest request);

	/**
	 * Will look up the GroupContext on this session. This will be set if "group_id" is passed as a
	 * URL parameter to a servlet the first time two-way hashing is used.
	 * 
	 * @param request
	 *            The current servlet request instance
	 * @return The GroupContext if one is found, null otherwise
	 * @deprecated
	 */
	@Deprecated
	public GroupContext lookupGroupContext(HttpServletRequest request);

	/**
	 * Retrieves session information associated with the logged in user. This is similar to getting
	 * attribute data, except that it is shared across the entire session of the particular user.
	 * 
	 * @param key
	 *            The key used to uniquely identify the information
	 * @return The information that was previously associated with the given key; NULL if no data
	 *         exists for the given key
	 * @throws PersistenceException
	 *             if an error occurred on item persistence or transactional processing
	 */
	public String getGlobalKey(final String key) throws PersistenceException;

	/**
	 * Stores session information associated with the current logged in user. This is not the same
	 * as setting attributes in the current session, since this data is associated with the currently
	 * logged in user and is shared across sessions.
	 * 
	 * @param key
	 *            The unique key for the information to store
	 * @param value
	 *            The session information that is to be set
	 * @throws PersistenceException
	 *             If an error occurred while storing the global key
	 */
	public void setGlobalKey(final String key, final String value) throws PersistenceException;

	/**
	 * Removes session information associated with the logged in user.
	 * 
	 * @param key
	 *            The unique key identifying what is to be removed
	 * @throws PersistenceException
	 *             if an error occurred on item finding or transactional processing
	 */
	public void removeGlobalKey(final String key) throws PersistenceException;

	/**
	 * Sets the supplied value into the specified scope with the associated key.
	 * 
	 * @param key
	 *            The key used to uniquely identify the information in scope
	 * @param value
	 *            Session information that is to be set
	 * @param scope
	 *            The scope into which the session information is to be placed
	 * @deprecated Use {@link UserDataService} to set data
	 */
	@Deprecated
	public void setAttribute(String key, Object value, Scope scope);

	/**
	 * Gets the supplied value from the specified scope with the associated key.
	 * 
	 * @param key
	 *            The key used to uniquely identify the information in scope
	 * @param scope
	 *            The scope from which the session information is to be retrieved
	 * @return The object representing the information stored in scope with the given key (NULL if
	 *         no data exists in given scope for the given key)
	 * @deprecated Use {@link UserDataService} to get data
	 */
	@Deprecated
	public Object getAttribute(String key, Scope scope);

	/**
	 * Removes a key/object from the specified scope for this session.
	 * 
	 * @param key
	 *            The key used to uniquely identify the information in scope
	 * @param scope
	 *            The scope from which the session information is to be removed
	 * @return The object that was removed from the scope associated with the key
	 * @deprecated Use {@link UserDataService} to remove data
	 */
	@Deprecated
	public Object removeAttribute(String key, Scope scope);

	/**
	 * Returns the time when this session was created, measured in milliseconds since midnight,
	 * January 1, 1970 GMT. The Session Invalidator is not able to determine the create time for
	 * invalid sessions (that are not currently in use). Therefore, if generating a list of sessions
	 * from the session invalidator, the value will be 0.
	 * 
	 * @return the time the session was created
	 * @deprecated
	 */
	@Deprecated
	public long getCreateTimeMillis();

	/**
	 * Returns the time when this session was last accessed by the client, measured in milliseconds
	 * since midnight, January 1, 1970 GMT.
	 * 
	 * @return the time the session was last accessed by the client
	 */
	public long getLastAccessTimeMillis();

	/**
	 * Returns the object stored with the session under the key, null if none
	 */
	public Object getGlobalObject(String key);

	/**
	 * Stores an object with the session under the key
	 */
	public void setGlobalObject(String key, Object value);

	/**
	 * Removes the object stored with the session under the key
	 */
	public void removeGlobalObject(String key);

}
