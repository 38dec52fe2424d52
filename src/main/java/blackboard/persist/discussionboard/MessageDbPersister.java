/*
 * Declares the database writes for discussion board messages, obtained through Default.getInstance
 * from the persistence manager by the TYPE key. Besides a full persist and deleteById, two
 * narrower save operations are named for the lifecycle with thread lock and for the hit count.
 * Each operation also has an overload taking a java.sql.Connection.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface MessageDbPersister extends Persister
{
  public static final String TYPE = "MessageDbPersister";

  public static final class Default
  {
    public static MessageDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // A ClassCastException results if the object registered under TYPE is not a
      // MessageDbPersister.
      return (MessageDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Message target) throws ValidationException, PersistenceException;
  public void persist(Message target, Connection con) throws ValidationException, PersistenceException;
  public void saveMessageLifeCycleAndThreadLock(Message msg) throws PersistenceException;
  public void saveMessageLifeCycleAndThreadLock(Message msg, Connection con) throws PersistenceException;
  public void saveMessageHitCount(Message msg) throws PersistenceException;
  public void saveMessageHitCount(Message msg, Connection con) throws PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
