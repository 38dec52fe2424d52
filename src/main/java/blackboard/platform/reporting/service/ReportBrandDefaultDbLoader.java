/*
 * Loader contract that returns the single default brand record for a work context, either on its
 * own connection or on one the caller supplies.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportBrandDefault;

import java.sql.Connection;

public interface ReportBrandDefaultDbLoader
   extends Loader {

  public ReportBrandDefault loadByWorkContextId(Id workContextId)
                            throws PersistenceException;
  public ReportBrandDefault loadByWorkContextId(Id workContextId, Connection connection)
                            throws PersistenceException;

  public final class Default {

    public static ReportBrandDefaultDbLoader getInstance()
           throws PersistenceException {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader is found by its interface class rather than a string key; this typed getLoader
      // call needs no cast, unlike ReportBrandDbLoader.Default.
      return pm.getLoader(ReportBrandDefaultDbLoader.class);
    }
  }
}
