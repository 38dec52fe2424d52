/*
 * Declares writes and deletes of Outcome records, each with a JDBC Connection overload, plus a
 * nested Default holder that fetches the persister registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface OutcomeDbPersister extends Persister
{
  public static final String TYPE = "OutcomeDbPersister";

  public static final class Default
  {
    /**
     * On each call, reads the database persistence manager from the PersistenceServiceFactory
     * singleton and casts the persister found under TYPE; nothing is cached here.
     */
    public static OutcomeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (OutcomeDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Outcome outcome) throws ValidationException, PersistenceException;
  public void persist(Outcome outcome, Connection conn) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
