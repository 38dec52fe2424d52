/*
 * Declares writes, deletes and repositioning of OutcomeDefinition records, each with a JDBC
 * Connection overload, plus a nested Default holder that fetches the persister registered under
 * TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface OutcomeDefinitionDbPersister extends Persister
{
  public static final String TYPE = "OutcomeDefinitionDbPersister";

  public static final class Default
  {
    public static OutcomeDefinitionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (OutcomeDefinitionDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(OutcomeDefinition outcomeDefinition) throws ValidationException, PersistenceException;
  public void persist(OutcomeDefinition outcomeDefinition, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the Id of a definition and a new int position; the valid range of that position and any
   * effect on other definitions are decided by the implementation. It declares
   * KeyNotFoundException but no ValidationException.
   */
  public void reposition(Id id, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id id, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;
}
