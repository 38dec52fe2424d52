/*
 * Declares the database persister that saves PortalExtraInfo records, in a plain form and one
 * taking a caller-supplied java.sql.Connection; it declares no delete. Default.getInstance fetches
 * the implementation registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalExtraInfo;

import java.sql.Connection;

public interface PortalExtraInfoDbPersister extends Persister
{
  public static final String TYPE = "PortalExtraInfoDbPersister";

  public static final class Default
  {
    public static PortalExtraInfoDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast to this interface; a different type registered under TYPE gives ClassCastException.
      return (PortalExtraInfoDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(PortalExtraInfo target) throws ValidationException, PersistenceException;
  public void persist(PortalExtraInfo target, Connection con) throws ValidationException, PersistenceException;
}
