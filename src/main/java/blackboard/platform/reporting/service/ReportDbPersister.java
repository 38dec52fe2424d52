/*
 * Declares the persister contract for Report objects. The nested Default holder looks up the
 * implementation from the database persistence manager each time getInstance is called, using TYPE
 * as the key.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.Report;

/**
 * Report DbPersister interface
 *
 */
public interface ReportDbPersister extends IdentifiableDbPersister<Report>
{
  /**
   * Platform persister TYPE.
   */
  public static final String TYPE="blackboard.platform.reporting.service.ReportDbPersister";


  /**
   * Handle to obtain the default implementation of the IdentifiableDbPersister.
   */
  public static final class Default
  {
    public static ReportDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // TYPE is the fully qualified interface name and must match the key the persistence manager
      // maps to a persister. The cast throws ClassCastException if the returned object does not
      // implement this interface.
      return ((ReportDbPersister)pm.getPersister(ReportDbPersister.TYPE));
    }
  }
}
