/*
 * Declares lookups of Attempt records, one by its own Id or a List by outcome definition Id, each
 * with a JDBC Connection overload. A nested Default holder fetches the registered implementation.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface AttemptDbLoader extends Loader
{
  public static final String TYPE = "AttemptDbLoader";

  public static final class Default
  {
    /**
     * Gets the database persistence manager from the PersistenceServiceFactory singleton and
     * returns the loader registered under TYPE, cast to this interface; a registered object of
     * another type fails the cast.
     */
    public static AttemptDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AttemptDbLoader) pm.getLoader(TYPE);
    }
  }

  public Attempt loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Attempt loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException;
  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefId, Connection con) throws KeyNotFoundException, PersistenceException;
}
