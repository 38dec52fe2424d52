/*
 * Extends BbSessionManagerService with the session operations the platform uses: creating a
 * session and binding it to a request, loading a BbSessionImpl by hash, authenticating and logging
 * out, and removing a session and its files. Named string keys and arbitrary object values are
 * stored with a session. getSessionIdsByAttribute returns the ids of sessions that hold a given
 * name and value.
 */
package blackboard.platform.session;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.session.impl.BbSessionImpl;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The session manager service with the operations the platform itself uses: creating, loading,
 * authenticating and removing sessions, and the keys and objects stored with a session.
 */
public interface BbSessionManagerServiceEx extends BbSessionManagerService
{
  public void setSession(HttpServletRequest request, BbSession session);

  public BbSession createSession();

  public void generateSessionFingerprint(HttpServletRequest request, BbSession session);

  public void removeSession(BbSession session);

  public void removeSessionFiles(BbSession session);

  /**
   * The two-argument form leaves out the updateAccessTime choice that the three-argument overload
   * makes explicit.
   */
  public BbSessionImpl loadSession(String hash, boolean secured)
    throws PersistenceException;

  public BbSessionImpl loadSession(String hash, boolean secured, boolean updateAccessTime)
    throws PersistenceException;

  public String generateSessionHash(BbSession session);

  /**
   * The argument order differs from removeKey and loadKey, which take the session first; check it
   * when calling.
   */
  public void storeKey(String name, String value, BbSessionImpl session);

  public void removeKey(BbSession session, String name);

  public void removeAllKeys(BbSession session);

  public String loadKey(BbSessionImpl session, String key);

  public Map<String, String> loadKeys(BbSessionImpl session);

  public void storeObject(BbSession session, String name, Object value);

  public Object loadObject(BbSession session, String name);

  public Map<String, Object> loadObjects(BbSession session);

  public void removeObject(BbSession session, String name);

  public void removeAllObjects(BbSession session);

  public List<Id> getSessionIdsByAttribute(String key, String value);

  public void authenticateSession(User user, BbSession session);

  public void logoutSession(BbSession session);
}
