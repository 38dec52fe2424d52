package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.ReportSearch;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;

import java.util.List;

/**
 * The report manager provides logic for report management functions.
 * <br>
 * The primary benefit of using the report manager is to avoid using
 * one of the DB loaders or DB persisters directly.  This allows you to
 * get operations wrapped in a transaction, or get operations handled
 * with checks on the criteria being passed over.
 *<p>
 * By default the Report Manager does not handle tags loading instead
 * it has a set of tag operations.
 *</p>
 */
public interface ReportManager
{ 
  /**
   * Get the report.
   * @param reportId reportId
   * @return Report a report
   */
  public Report loadById(final Id reportId)
    throws ReportingException;  


 /**
  * Loads the report.
  *
  * @param reportId The report id.
  * @param includeParams true if the report parameter should be loaded.
  * @param onlyApproved true if the only reports that are approved should be return
  * @return A Report objects.
  * @throws ReportingException If user does not have access to the report (e.g. not the owner), this exception will be thrown
  */
  public Report loadById(final Id reportId, boolean includeParams, boolean onlyApproved) throws ReportingException;
  
  /**
   * Get all the reports by status.
   * @param status the report status to look for
   * @param includeParameters set to true to include parameters
   * @return List of reports with the given status
   * @throws ReportingException if fails
   */
  public List<Report> loadWithTagsByStatus(final ReportSearch.Status status, boolean includeParameters)
          throws ReportingException;

  /**
   * Get all active pending reports.
   * @return List of pending reports
   * @throws ReportingException if fails
   */
  public List<Report> loadPendingReports()
    throws ReportingException;

  /**
   * Run a report search, locating reports with or without a contextId. And 
   * filter based on the report search.
   * 
   * @param contextId The context associated with a report
   * 
   * @param search   report search parameter
   * @return List of reports
   * @throws ReportingException if fails
   * 
   */
  public List<Report> loadWithTagsByWorkContextId(final Id contextId, ReportSearch search)
          throws ReportingException;

  /**
   * Get all reports for user, that is owned, supporting or waiting
   * @param search report search
   * @param filter work context filter
   * 
   * @return List of reports
   * @throws ReportingException if fails
   * 
   */
  public List<Report> loadAllForUser(ReportSearch search, WorkContextMembershipConfiguration filter) 
          throws ReportingException;

  /**
   * Saves the report.
   * @param report to save
   * @throws ReportingException if fails
   */
  public void save(final Report report)
          throws ReportingException;

  /**
   * Save report and tags.
   * @param report to save
   * @param tags The tags to save with the report.
   * @throws ReportingException if fails
   */
  void save(Report report, List<Tag> tags)
          throws ReportingException;

  /**
   * When parameter values are provided, this method will save the tags, report and 
   * report parameter values after an authorization check.  If the user is not allowed
   * or an error occurs a ReportingException is thrown.
   * 
   * @param report Report object.
   * @param tags The tags to save with the report.
   * @param paramValues parameter to persist before saving report
   * @throws ReportingException If the save fails.
   * 
   */
  void save(Report report, List<Tag> tags, List<ParameterValue> paramValues)
          throws ReportingException;

  /**
   * Removes the specified reports from the system. Once removed, the reports
   * can no longer be loaded.
   * @param reportIds A List of Report ids to remove.
   * @throws ReportingException An error has occurred.
   */
  public void removeReports(final List<Id> reportIds)
    throws ReportingException;  
 
  /**
   * Loads the tags associated with a report.
   * @param reportId The report id.
   * @return A List of Tag objects. 
   * @throws ReportingException An internal error has occurred.
   */
  public List<Tag> loadTags(final Id reportId)
    throws ReportingException;

  /**
   * Loads all tags referenced by reports.
   * The returned List will not contain duplicates.
   *
   * @see #loadTags(Id)
   *
   * @throws ReportingException 
   */
  public List<Tag> loadAllReferencedTags() throws ReportingException;

}
