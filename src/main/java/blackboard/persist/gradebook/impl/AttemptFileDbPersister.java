/*
 * Declares writes and deletes of AttemptFile records, with JDBC Connection overloads and a nested
 * Default holder that fetches the persister registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AttemptFileDbPersister extends Persister
{
  public static final String TYPE = "AttemptFileDbPersister";

  public static final class Default
  {
    public static AttemptFileDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails if the object registered under TYPE is not this persister.
      return (AttemptFileDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Declares only PersistenceException, while the Connection form also declares
   * ValidationException, so callers of this form need not catch a ValidationException.
   */
  public void persist(AttemptFile target) throws PersistenceException;
  public void persist(AttemptFile target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
