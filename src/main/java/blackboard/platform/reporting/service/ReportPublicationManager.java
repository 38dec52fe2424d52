package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

/**
 * The load methods throw persistence exceptions directly, while save and remove wrap failures in
 * ReportingException, so callers must handle both kinds.
 */
public interface ReportPublicationManager
{
  /**
   * Loads the report publications associated with this report Id from the Database
   * @param reportId The Id of a report.
   * @return The List of <code>ReportPublication</code> objects
   * @throws KeyNotFoundException   The DbPersistenceManager can't find the ReportPublication.
   * @throws PersistenceException An Internal error occured.
   */
  public List<ReportPublication> loadByReportId(final Id reportId)
    throws KeyNotFoundException,
    PersistenceException;

  /**
   * Loads the ReportPublication from the Database
   * @param reportPublicationId The Id of a ReportPublication.
   * @return A <code>ReportPublication</code> object 
   * @throws KeyNotFoundException   The DbPersistenceManager can't find the ReportPublication.
   * @throws PersistenceException An Internal error occured.
   */
  public ReportPublication loadById(final Id reportPublicationId) throws KeyNotFoundException,
  PersistenceException;

  /**
   * Saves a <code>ReportPublication</code> to the database.
   * @param reportPublication A <code>ReportPublication</code> object to save.
   * @throws ReportingException If an internal error has occurred.
   */
  public void save(final ReportPublication reportPublication)
    throws ReportingException;

  /**
   * Removes a list of <code>ReportPublication</code> from the Database
   * @param reportPublicationIds  A <code>List</code> of report publication Ids to remove
   * @throws ReportingException If an internal error has occurred.
   */
  public void removeReportPublications(List<Id> reportPublicationIds)
    throws ReportingException;
}
