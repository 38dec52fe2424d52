package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportPublication;

import java.sql.Connection;
import java.util.List;

/**
 * Loads a ReportPublication. Needs to be set up via the DbMappingManager
 * in InstanceHandlers.settings in order to work.
 *
 */
public interface ReportPublicationDbLoader extends LoadAllIdentifiableDbLoader<ReportPublication>
{
  /**
   * Platform loader TYPE.
   */
  public static final String TYPE="blackboard.platform.reporting.service.ReportPublicationDbLoader";

  /**
   * Loads the report publications of a report.
   * @param reportId The Id of a report.
   * @return A List of ReportPublication objects.
   * @exception KeyNotFoundException The DbPersistenceManager can't find the report publication.
   * @exception PersistenceException An internal error occurred.
   */
  public List<ReportPublication> loadByReportId(final Id reportId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the report publications of a report.
   * @param reportId The Id of a report.
   * @param connection The database connection to use.
   * @return A List of ReportPublication objects.
   * @exception KeyNotFoundException The DbPersistenceManager can't find the report publication.
   * @exception PersistenceException An internal error occurred.
   */
  public List<ReportPublication> loadByReportId(final Id reportId, final Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Handle to obtain the default implementation of the IdentifiableDbLoader.
   */
  public final static class Default
  {
    /**
     * Resolves the loader under its fully qualified TYPE key through the database persistence
     * manager.
     */
    public static ReportPublicationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws a ClassCastException if TYPE maps to an incompatible class.
      return ((ReportPublicationDbLoader)pm.getLoader(ReportPublicationDbLoader.TYPE));
    }
  }
}
