/*
 * Declares reads of per-user message state: all states for a message, the one state for a message
 * and user, or the subscribed states. The implementation comes from the database persistence
 * manager under TYPE via Default.getInstance, and no read here takes a Connection.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

public interface UserMsgStateDbLoader extends Loader
{
  public static final String TYPE = "UserMsgStateDbLoader";

  public static final class Default
  {
    public static UserMsgStateDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (UserMsgStateDbLoader) pm.getLoader(TYPE);
    }
  }

  public List<UserMsgState> loadByMsgMainId(Id msgMainId) throws KeyNotFoundException, PersistenceException;
  public UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares no KeyNotFoundException, unlike the other two reads.
   */
  public List<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId) throws PersistenceException;
}
