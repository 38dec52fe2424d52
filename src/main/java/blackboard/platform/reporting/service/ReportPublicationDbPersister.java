/*
 * Declares the persister contract for ReportPublication objects. The nested Default holder
 * resolves the implementation through the database persistence manager on each getInstance call,
 * keyed by TYPE.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportPublication;

/**
 * Report Publication DbPersister interface
 *
 */
public interface ReportPublicationDbPersister extends IdentifiableDbPersister<ReportPublication>
{
  /**
   * Platform persister TYPE.
   */
  public static final String TYPE="blackboard.platform.reporting.service.ReportPublicationDbPersister";

  /**
   * Handle to obtain the default implementation of the IdentifiableDbPersister.
   */
  public static final class Default
  {
    public static ReportPublicationDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup depends on TYPE matching the persistence manager's mapping exactly. The cast to
      // this interface throws ClassCastException if a different kind of persister is returned.
      return ((ReportPublicationDbPersister)pm.getPersister(ReportPublicationDbPersister.TYPE));
    }
  }
}
