/*
 * Declares the writes for ChannelItem records: persist one, delete one by its own Id, or delete
 * all of a channel's items at once. Default.getInstance looks up the persister registered under
 * TYPE, and every operation has a form that takes a caller-supplied Connection.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ChannelItem;

import java.sql.Connection;

public interface ChannelItemDbPersister extends Persister
{
  public static final String TYPE = "ChannelItemDbPersister";

  public static final class Default
  {
    public static ChannelItemDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ChannelItemDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ChannelItem target) throws ValidationException, PersistenceException;
  public void persist(ChannelItem target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the owning channel's Id, which has the same type as the item Id in deleteById. Swapping
   * the two still compiles, but it deletes different rows.
   */
  public void deleteByChannelId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
