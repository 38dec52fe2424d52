/*
 * Declares reads of per-user forum settings from the database, obtained through
 * Default.getInstance by the TYPE key. Settings can be read singly by id or by the pair of forum
 * and user, or as a BbList of all settings for a forum or just the subscribed ones; each read also
 * has a java.sql.Connection overload.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserForumSettingsDbLoader extends Loader
{
  public static final String TYPE = "UserForumSettingsDbLoader";

  public static final class Default
  {
    public static UserForumSettingsDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Throws ClassCastException if the object registered under TYPE is not this loader type.
      return (UserForumSettingsDbLoader) pm.getLoader(TYPE);
    }
  }

  public UserForumSettings loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public UserForumSettings loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<UserForumSettings> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
  public BbList<UserForumSettings> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Unlike the other reads here, the subscribed lookups declare no KeyNotFoundException.
   */
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId) throws PersistenceException;
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId, Connection con) throws PersistenceException;
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId) throws KeyNotFoundException, PersistenceException;
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
