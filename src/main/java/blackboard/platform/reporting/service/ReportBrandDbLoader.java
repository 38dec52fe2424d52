/*
 * Loader contract for report brands: by brand id, by work context, all brands, or system brands.
 * Each query has a twin that takes a java.sql.Connection, so the caller can run it on a connection
 * it already holds. Default.getInstance gets the implementation from the database persistence
 * manager under the TYPE key and casts it to this interface.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportBrand;

import java.sql.Connection;
import java.util.List;

public interface ReportBrandDbLoader
  extends Loader {

  /**
   * Key the persistence manager is asked for in Default.getInstance; it must match the name the
   * loader implementation is registered under.
   */
  public static final String TYPE = "ReportBrandDbLoader";

  /**
   * Only the id lookups declare KeyNotFoundException; the list queries declare just
   * PersistenceException.
   */
  public ReportBrand loadById(Id reportBrandId)
                      throws KeyNotFoundException,
                             PersistenceException;
  
  public ReportBrand loadById(Id reportBrandId, Connection connection)
              throws KeyNotFoundException,
                     PersistenceException;

  public List<ReportBrand> loadByWorkContextId(Id workContextId)
          throws PersistenceException;
  public List<ReportBrand> loadByWorkContextId(Id workContextId, Connection connection)
          throws PersistenceException;
  
  public List<ReportBrand> loadAllForWorkContext(Id workContextId)
        throws PersistenceException;
  public List<ReportBrand> loadAllForWorkContext(Id workContextId, Connection connection)
        throws PersistenceException;

  public List<ReportBrand> loadAll()
        throws PersistenceException;
  public List<ReportBrand> loadAll(Connection connection)
        throws PersistenceException;

  public List<ReportBrand> loadSystemBrands()
                           throws PersistenceException;
  public List<ReportBrand> loadSystemBrands(Connection connection)
                           throws PersistenceException;
  
  public final class Default {

    public static ReportBrandDbLoader getInstance()
           throws PersistenceException {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // A new lookup runs on every call; if the object registered under TYPE is not a
      // ReportBrandDbLoader, the cast throws ClassCastException.
      return (ReportBrandDbLoader)pm.getLoader(ReportBrandDbLoader.TYPE);
    }
  }
}
