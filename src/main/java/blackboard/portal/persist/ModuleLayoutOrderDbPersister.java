/*
 * Declares the database persister that saves ModuleLayoutOrder records, in a plain overload and
 * one taking a caller-supplied java.sql.Connection; Default.getInstance fetches the implementation
 * registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayoutOrder;

import java.sql.Connection;

public interface ModuleLayoutOrderDbPersister extends Persister
{
  public static final String TYPE = "ModuleLayoutOrderDbPersister";

  public static final class Default
  {
    public static ModuleLayoutOrderDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleLayoutOrderDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ModuleLayoutOrder target) throws ValidationException, PersistenceException;
  /**
   * This overload does not declare ValidationException, unlike the one without a Connection.
   */
  public void persist(ModuleLayoutOrder target, Connection con) throws PersistenceException;
}
