/*
 * Declares the single write for per-user forum settings, persist, with no Connection overload and
 * no delete; Default.getInstance fetches the implementation from the database persistence manager
 * under TYPE and casts it, failing with ClassCastException on a mismatch.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

public interface UserForumSettingsDbPersister extends Persister
{
  public static final String TYPE = "UserForumSettingsDbPersister";

  public static final class Default
  {
    public static UserForumSettingsDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (UserForumSettingsDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(UserForumSettings userForumSettings) throws ValidationException, PersistenceException;
}
