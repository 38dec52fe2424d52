/*
 * Declares the persister contract for ReportDefinition objects. Default.getInstance fetches the
 * persistence manager on every call and asks it for the persister keyed by TYPE.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefinition;

/**
 * Definition DbPersister interface
 *
 */
public interface ReportDefinitionDbPersister extends IdentifiableDbPersister<ReportDefinition>
{
  /**
   * Platform persister TYPE.
   */
  public static final String TYPE="ReportDefinitionDbPersister";

  /**
   * Handle to obtain the default implementation of the IdentifiableDbPersister.
   */
  public static final class Default
  {
    public static ReportDefinitionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Unlike the Report persister, this key is the short name "ReportDefinitionDbPersister", not
      // a qualified class name. A mismatch with the manager's mapping makes the lookup fail here.
      return ((ReportDefinitionDbPersister)pm.getPersister(ReportDefinitionDbPersister.TYPE));
    }
  }
}
