/*
 * Declares the persister that saves and deletes CustomEnumeratedValue records. Callers get it
 * through Default.getInstance from the database persistence manager under TYPE. Each write has a
 * Connection form, so it can run on a connection the caller already holds.
 */
package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CustomEnumeratedValueDbPersister extends Persister
{
  public static final String TYPE = "CustomEnumeratedValueDbPersister";

  public static final class Default
  {
    public static CustomEnumeratedValueDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CustomEnumeratedValueDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(CustomEnumeratedValue value) throws ValidationException, PersistenceException;
  public void persist(CustomEnumeratedValue value, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes no parameters, so it cannot target a single value. Unlike the writes, it has no
   * Connection form.
   */
  public void notifyAttributeCache() throws PersistenceException;
}
