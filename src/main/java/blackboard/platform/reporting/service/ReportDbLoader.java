package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.service.impl.ReportSearch;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;

import java.sql.Connection;
import java.util.List;

/**
 * Loads a Report. Needs to be set up via the DbMappingManager
 * in InstanceHandlers.settings in order to work.
 */
public interface ReportDbLoader extends LoadAllIdentifiableDbLoader<Report>
{
  /**
   * Platform loader TYPE.
   */
  public static final String TYPE="blackboard.platform.reporting.service.ReportDbLoader";

  /**
   * Loads a report by an Id.
   * @param id The Id of a report.
   * @param connection The database connection to use.
   * @param includeParams True to include parameters in the ParameterizedReport objects. If
   * True and one or more report requests have no parameters associated with them then
   * method returns Parameterized versions of these reports. However if includeParams is
   * False and one or more reports are returned without any parameters associated with
   * them then maximum 1 row is returned.
   * @param onlyApproved flag indicating whether to include only the approved reports or all the reports
   * @return A Report object.
   * @exception KeyNotFoundException The DbPersistenceManager can't find the report.
   * @exception PersistenceException An internal error occurred.
   */
  public Report loadById (final Id id, final Connection connection,
                          boolean includeParams, boolean onlyApproved)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load all reports, with tags for a work context.
   *
   * @param contextId target context id
   * @param includeParams load parameters
   * @param loadTags load tags
   * @param includeChildren include work context's direct children
   * @param search flags
   * @return List of reports matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadWithTagsByWorkContextId(
          final Id contextId, boolean includeParams, boolean loadTags, boolean includeChildren,
          ReportSearch search)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load all reports, with tags for a work context.
   *
   * @param contextId target context id
   * @param includeParams load parameters
   * @param loadTags load tags
   * @param includeChildren include work context's direct children
   * @param search flags
   * @param connection db connection
   * @return List of reports matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadWithTagsByWorkContextId(
          final Id contextId, boolean includeParams, boolean loadTags, boolean includeChildren,
          ReportSearch search, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load all reports for user, including owned, supporting and waiting reports
   *
   * @param userId Target user
   * @param includeParams to include parameters
   * @param includeCompleted to include completed reports
   * @param search flags
   * @param filter flag indicating which context types to return reports
   * @return List of report matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadAllForUser(final Id userId, boolean includeParams,
          boolean includeCompleted, ReportSearch search,
          WorkContextMembershipConfiguration filter) throws KeyNotFoundException, PersistenceException;


  /**
   * Load all reports for user, including owned, supporting and waiting reports
   *
   * @param userId Target user
   * @param includeParams to include parameters
   * @param includeCompleted to include completed reports
   * @param search flags
   * @param filter flag indicating which context types to return reports
   * @param connection db connection
   * @return List of report matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadAllForUser(final Id userId, boolean includeParams,
          boolean includeCompleted, ReportSearch search,
          WorkContextMembershipConfiguration filter, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * Loads all of the reports with a specific status.
   * @param includeParams to include parameters
   * @param includeCompleted to include completed reports
   * @param status The report status.
   * @return List of report matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadByStatus(ReportSearch.Status status, boolean includeParams, boolean includeCompleted)
          throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all of the reports with a specific status.
   * @param includeParams to include parameters
   * @param includeCompleted to include completed reports
   * @param status The report status.
   * @param connection The database connection to use.
   * @return List of report matching this criteria
   * @throws KeyNotFoundException if key not found.
   * @throws PersistenceException if persistence error occurs.
   */
  public List<Report> loadByStatus(ReportSearch.Status status, boolean includeParams, boolean includeCompleted, final Connection connection)
          throws KeyNotFoundException, PersistenceException;


  /**
   * Load reports by work context Id.
   *
   * @param workContextId work context id
   * @param includeParams flag
   * @param includeCompleted flag
   * @param connection db connection
   * @return List of reports
   * @throws KeyNotFoundException if not found
   * @throws PersistenceException on error
   */
  public List<Report> loadByWorkContextId(final Id workContextId, boolean includeParams, boolean includeCompleted, final Connection connection)
          throws KeyNotFoundException, PersistenceException;

  /**
   * Load reports by work context Id.
   *
   * @param workContextId work context Id
   * @param includeParams flag
   * @param includeCompleted flag
   * @return List of reports
   * @throws KeyNotFoundException if not found
   * @throws PersistenceException on error
   */
  public List<Report> loadByWorkContextId(final Id workContextId, boolean includeParams, boolean includeCompleted)
          throws KeyNotFoundException, PersistenceException;

  /**
   * Handle to obtain the default implementation of the IdentifiableDbLoader.
   */
  public final static class Default
  {
    /**
     * Resolves the loader on each call by looking it up under TYPE in the database persistence
     * manager; nothing is cached here, so callers that need it repeatedly should keep the returned
     * reference.
     */
    public static ReportDbLoader getInstance() throws PersistenceException
    {
      // The lookup goes through the platform persistence service, so this only works once that
      // service is initialised and has a mapping registered for TYPE.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast trusts the mapping; if TYPE is registered to a class that does not implement
      // ReportDbLoader, a ClassCastException is thrown here rather than a PersistenceException.
      return ((ReportDbLoader)pm.getLoader(ReportDbLoader.TYPE));
    }
  }
}
