/*
 * Declares the single write for LayoutFamily records, persist, with and without a caller-supplied
 * Connection. No delete is declared here. Default.getInstance looks up the persister registered
 * under TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamily;

import java.sql.Connection;

public interface LayoutFamilyDbPersister extends Persister
{
  public static final String TYPE = "LayoutFamilyDbPersister";

  public static final class Default
  {
    public static LayoutFamilyDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Callers must handle ValidationException as well as PersistenceException.
   */
  public void persist(LayoutFamily target) throws ValidationException, PersistenceException;
  public void persist(LayoutFamily target, Connection con) throws ValidationException, PersistenceException;
}
