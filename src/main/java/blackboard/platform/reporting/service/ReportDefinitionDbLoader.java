package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.impl.ReportDefinitionType;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * TYPE here is a short name rather than the fully qualified one used by ReportDbLoader, so the
 * registered mapping key must match this exact string.
 */
public interface ReportDefinitionDbLoader extends LoadAllIdentifiableDbLoader<ReportDefinition>
{
  /**
   * Platform loader TYPE.
   */
  public static final String TYPE = "ReportDefinitionDbLoader";

  /**
   * Load a report definitions for a specified report type.
   * @param reportType the reportType.
   * @return List of report definitions, empty List if none found.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public List<ReportDefinition> loadByReportType(final ReportType reportType) throws PersistenceException;

  /**
   * Load the report types for a specified report definitions type.
   * @param reportDefinition the report definition.
   * @return List of report types, empty List if none found.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public List<ReportDefinitionType> loadReportTypeByReportDefinition(final ReportDefinition reportDefinition) throws PersistenceException;


  /**
   * Load a report definitions for a specified report type.
   * @param reportType The reportType.
   * @param db A database connection object.
   * @return List of report definitions, empty List if none found.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public List<ReportDefinition> loadByReportType(final ReportType reportType, final Connection db) throws PersistenceException;

  /**
   * Loads all report definitions that are available to contexts for the specified user.
   * Note: Report definitions whose working directory is null are excluded from this list.
   *
   * @param type The report type evaluated to make a report available.
   * @param userId The id of the User.
   * @return A List containing zero or more ReportDef records.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public List<ReportDefinition> loadAvailableDefinitions(final ReportType type, final Id userId)
    throws PersistenceException;

  /**
   * Loads all report definitions that are available to contexts for the specified user.
   * Note: Report definitions whose working directory is null are excluded from this list.
   *
   * @param type The report type evaluated to make a report available.
   * @param userId The Id of the User.
   * @param db A database connection object.
   * @return A List containing zero or more ReportDef records.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public List<ReportDefinition> loadAvailableDefinitions(final ReportType type, final Id userId,
                                                         final Connection db)
    throws PersistenceException;

  /**
   * Loads all report definitions defined within a package.
   *
   * @param packageName the name of the package to load.
   * @param db A database connection object.
   * @return A Collection containing zero or more ReportDef records.
   * @throws PersistenceException if method fails due to an internal error.
   */
  public Collection<ReportDefinition> loadPackageDefinitions(final String packageName, final Connection db)
    throws PersistenceException;

  /**
   * Loads the report definitions installed with the plug-in.
   */
  public List<ReportDefinition> loadByPlugIn(final Id plugInId, final Connection connection)
    throws PersistenceException;

  /**
   * Handle to obtain the default implementation of the IdentifiableDbLoader.
   */
  public final static class Default
  {
    /**
     * Resolves the loader through the database persistence manager under the short TYPE key.
     */
    public static ReportDefinitionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws a ClassCastException if the mapping under TYPE points to some other class.
      return ((ReportDefinitionDbLoader)pm.getLoader(ReportDefinitionDbLoader.TYPE));
    }
  }
  
  
}
