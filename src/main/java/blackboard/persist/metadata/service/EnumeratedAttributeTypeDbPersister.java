/*
 * Declares the persister that stores and deletes EnumeratedAttributeType records. It is reached
 * through Default.getInstance, which asks the database persistence manager for the persister
 * registered under TYPE.
 */
package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface EnumeratedAttributeTypeDbPersister extends Persister
{
  public static final String TYPE = "EnumeratedAttributeTypeDbPersister";

  public static final class Default
  {
    public static EnumeratedAttributeTypeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses getPersister rather than getLoader. If the object registered under TYPE is not this
      // interface, the cast throws ClassCastException.
      return (EnumeratedAttributeTypeDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Declares ValidationException as well as PersistenceException, so callers handle a rejected
   * type separately from a database failure.
   */
  public void persist(EnumeratedAttributeType type) throws ValidationException, PersistenceException;
  public void persist(EnumeratedAttributeType type, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
