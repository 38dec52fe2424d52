package blackboard.platform.session.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;

import java.io.File;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * use null as session
 */
public class NullSession implements BbSession, Serializable
{
  /**
   * Fixed so serialized copies of this class stay compatible.
   */
  private static final long serialVersionUID = 629715736894023585L;
  /**
   * A single immutable instance of a NullSesssion.
   */
  public static final NullSession INSTANCE = new NullSession();

  /**
   * Get Bb session id.
   */
  @Override
  public int getBbSessionId()
  {
    // Same value as BbSessionManagerServiceImpl.NO_SESSION, which callers compare against to
    // detect the placeholder.
    return -1;
  }

  /**
   * Get the unique key identifier for this BbSession.
   *
   * @return The session key.
   */
  @Override
  public long getBbSessionKey()
  {
    // The int -1 widens to -1L, so comparisons against NO_SESSION hold for the long key too.
    return getBbSessionId();
  }

  /**
   * This method returns an empty string for the user since no real session
   * exists.
   */
  @Override
  public String getBbSessionIdMd5()
  {
    return "";
  }

  /**
   * This method returns an empty string for the user since no real session
   * exists.
   */
  @Override
  public String getBbSecureSessionIdMd5()
  {
    return "";
  }

  /**
   * This method returns an empty string for the user since no real session
   * exists.
   */
  @Override
  public String getBbFileServerSessionIdMd5()
  {
    return "";
  }

  /**
   * This method returns an empty string for the user since no real session
   * exists.
   */
  @Override
  public String getBbFileOneTimeSessionIdMd5()
  {
    return "";
  }

  /**
   * This method returns null.
   */
  @Override
  public File getSessionDirectory()
  {
    // Callers must handle null; there is no directory to delete or write into.
    return null;
  }

  /**
   * This method returns null.
   */
  @Override
  public String getWebSessionDirectory()
  {
    return null;
  }

  /**
   * This method returns the url.
   */
  @Override
  public String encodeSessionContext(String url)
  {
    // The URL passes through unchanged, unlike the template and navigation encoders, which return
    // null.
    return url;
  }

  /**
   * This method returns null.
   */
  @Override
  public String encodeTemplateUrl(HttpServletRequest req, String url)
  {
    return null;
  }

  /**
   * This method returns null.
   */
  @Override
  public String encodeNavigationItemURL(HttpServletRequest req, String url)
  {
    return null;
  }

  /**
   * Get the user id for the user that this session belongs to. Always
   * {@link Id#UNSET_ID} since no real session exists.
   *
   * @return The id of the session user.
   */
  @Override
  public Id getUserId()
  {
    return Id.UNSET_ID;
  }

  /**
   * Get the user name of the user that this session belongs to. Always null
   * since no real session exists.
   *
   * @return String
   */
  @Override
  public String getUserName()
  {
    return null;
  }

  /**
   * Indicates whether or not the user has been authenticated for this session.
   *
   * @return <code>true</code> if the session is authenticated.
   */
  @Override
  public boolean isAuthenticated()
  {
    return false;
  }

  /**
   * Lookup the persistent user context object based on request.
   */
  @Override
  public UserContext lookupUserContext(HttpServletRequest req)
  {
    return null;
  }

  /**
   * Lookup the persistence course context object based on request.
   */
  @Override
  public CourseContext lookupCourseContext(HttpServletRequest req)
  {
    return null;
  }

  /**
   * Get bb session variable with given key.
   */
  @Override
  public String getGlobalKey(String key)
  {
    return null;
  }

  /**
   * Set session variable.
   * This method does nothing.
   */
  @Override
  public void setGlobalKey(String key, String value)
  {
    // Writes are dropped, so a later getGlobalKey still returns null.
    return;
  }

  /**
   * Remove session variable.
   * This method does nothing.
   *
   * @throws PersistenceException
   */
  @Override
  public void removeGlobalKey(String key) throws PersistenceException
  {
    return;
  }

  /**
   * Get last access time.
   */
  @Override
  public long getLastAccessTimeMillis()
  {
    // Zero means the session was never accessed.
    return 0L;
  }

  /**
   * This method returns an empty string for the user since no real session
   * exists.
   */
  public String getBbSSessionIdMd5()
  {
    return "";
  }

  /**
   * No request context exists without a session.
   */
  public RequestContext lookupRequestContext(HttpServletRequest req)
  {
    return null;
  }

  /**
   * No group context exists without a session.
   */
  public GroupContext lookupGroupContext(HttpServletRequest req)
  {
    return null;
  }

  /**
   * Nothing is kept without a session.
   */
  public void setAttribute(String key, Object value, Scope scope)
  {
    return;
  }

  public Object getAttribute(String key, Scope scope)
  {
    return null;
  }

  public Object removeAttribute(String key, Scope scope)
  {
    return null;
  }

  /**
   * Zero means the session was never created.
   */
  public long getCreateTimeMillis()
  {
    return 0L;
  }

  /**
   * get bb session object with given key.
   */
  @Override
  public Object getGlobalObject(String key)
  {
    return null;
  }

  /**
   * Set session object.
   */
  @Override
  public void setGlobalObject(String key, Object value)
  {
    return;
  }

  /**
   * Remove session object.
   */
  @Override
  public void removeGlobalObject(String key)
  {
    return;
  }

}
