/*
 * Declares saving and deleting Cartridge records, each in a form that takes the caller's
 * Connection and a form that does not. The nested Default class fetches the implementation from
 * the database persistence manager under TYPE and casts it to this interface.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Cartridge;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CartridgeDbPersister extends Persister
{
  public static final String TYPE = "CartridgeDbPersister";

  public void persist(final Cartridge instance) throws ValidationException, PersistenceException;
  public void persist(final Cartridge instance, final Connection conn) throws ValidationException, PersistenceException;
  /**
   * Deleting declares KeyNotFoundException where persist declares ValidationException, so callers
   * handle different checked exceptions for the two operations.
   */
  public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(final Id id, final Connection conn) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CartridgeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CartridgeDbPersister)pm.getPersister(TYPE);
    }
  }
}
