/*
 * Declares saving a Channel and deleting one by Id. The implementation comes from
 * Default.getInstance, which looks up the persister registered under TYPE. Every operation can
 * also run on a Connection the caller passes in.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Channel;

import java.sql.Connection;

public interface ChannelDbPersister extends Persister
{
  public static final String TYPE = "ChannelDbPersister";

  public static final class Default
  {
    public static ChannelDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * persist may fail with ValidationException as well as PersistenceException, so callers handle
   * both.
   */
  public void persist(Channel target) throws ValidationException, PersistenceException;
  public void persist(Channel target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
