package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.impl.ReportDefinitionSearch;
import blackboard.platform.security.CheckEntitlements;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Methods marked with CheckEntitlements are gated by the secure proxy built in
 * ReportDefinitionManagerFactory; calling an implementation directly bypasses those checks.
 */
public interface ReportDefinitionManager
{

  /**
   * Loads the record of a report definition within the context of the current
   * user.
   *
   * @param reportDefinitionId
   *          The id of a ReportDef.
   * @return a ReportDef object.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public ReportDefinition loadById(final Id reportDefinitionId) throws ReportingException;

  /**
   * Loads the summary record of all defined report definitions (and their
   * associations).
   *
   * @return a List of ReportDef objects.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  @CheckEntitlements("system.admin.report.definition.VIEW")
  public List<ReportDefinition> loadAll() throws ReportingException;

  /**
   * Loads all report definitions that can be run by a certain user. The list of
   * report definitions is based on the user's context and entitlements. If the
   * user does not belong to the default workgroup, only context-specific
   * reports are returned. If the user does, all reports are returned (including
   * those which do not have a default DataSource).
   *
   * @param type
   *          the report type.
   * @param userId
   *          The id of the User.
   * @return A List containing zero or more ReportDef records.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public List<ReportDefinition> loadAvailable(final ReportType type,
                                              final Id userId) throws ReportingException;

  /**
   * Loads a summary of report definitions matching certain search criteria.
   *
   * @param options
   *          A set of search options.
   * @return A List containing zero or more matching ReportDef records.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public List<ReportDefinition> loadByReportDefinitionSearch(final ReportDefinitionSearch options)
    throws ReportingException;

  /**
   * Saves a report definition together with its tags.
   *
   * @param rptdefn
   *          The ReportDefinition object to save.
   * @param tags
   *          The tags to save with the report definition.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  @CheckEntitlements("system.admin.report.definition.MODIFY")
  public void save(final ReportDefinition rptdefn, final List<Tag> tags)
    throws ReportingException;

  /**
   * Sets report definitions to IN_PROGRESS_DELETION status and orphan all
   * report requests for those report definitions. The ReportDefinitionCache
   * will reject attempts to execute ReportDefs of that state.
   * 
   * @param reportDefinitionIds
   *          A List of ReportDef ids to mark for deletion.
   * @throws ReportingException
   *           An error has occurred.
   */
  public void remove(final List<Id> reportDefinitionIds)
    throws ReportingException;

  /**
   * Associates the specified WorkContexts with the specified ReportDef.
   *
   * @param reportDefinitionId
   *          The id of a ReportDef.
   * @param workContextIds
   *          A List of WorkContext ids to associate with the specified
   *          ReportDef. Any existing contexts that are not included in this
   *          list will be removed.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public void associateWithContexts(final Id reportDefinitionId, final Collection<Id> workContextIds)
    throws ReportingException;
  
  /**
   * Dissociates the specified WorkContexts from the specified ReportDef.
   *
   * @param reportDefinitionId
   *          The id of a ReportDef.
   * @param workContextIds
   *          A List of WorkContext ids to dissociate with the specified
   *          ReportDef. 
   * @throws ReportingException
   *           An internal error has occurred.
   */  
  public void dissociateFromContexts(final Id reportDefinitionId, final Collection<Id> workContextIds)
    throws ReportingException;

  /**
   * Updates the contexts a report definition is available to.
   * 
   * @param rptdef
   *          The report definition to update.
   * @param contextsToAdd
   *          Contexts to associate the specified ReportDef.
   * @param contextsToRemove
   *          Contexts to dissociate the specified ReportDef.
   * @throws ReportingException
   *           An internal error has occurred.
   */  
  public void updateAvailability(ReportDefinition rptdef,
                                 Collection<Id> contextsToAdd,
                                 Collection<Id> contextsToRemove) throws ReportingException;
  
  
  /**
   * Update the last run statistics of a Report Definition. Only call this AFTER a report has been run 
   * and removed from the system. This method will retrieve the ReportDefinition using ReportDefinitionManager
   * so make sure to call this method after the report is removed.
   * @param reportDefinitionId
   * @param lastRunDate
   * @param lastRunTime
   * @throws ReportingException
   */
  public void updateLastRunStatistics(final Id reportDefinitionId, 
                                      Calendar lastRunDate, Long lastRunTime) throws ReportingException;
 /**
   * Loads all WorkContexts for a ReportDef.
   *
   * @param definitionId
   *          the id of a ReportDefinition.
   * @param includeChildren
   *          Whether or not the children of each context should be included.
   * @return a List of WorkContext objects.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public List<WorkContextInfo> getAssociatedContexts(final Id definitionId, boolean includeChildren)
    throws ReportingException;

  /**
   * Loads the tags associated with a report definition.
   *
   * @param reportDefId
   *          the report id.
   * @return a List of Tag objects.
   * @throws ReportingException
   *           An internal error has occurred.
   */
  public List<Tag> loadTags(final Id reportDefId) throws ReportingException;

  /**
   * Loads all tags that are being used by report definitions.
   * The returned List will not contain duplicates.
   * 
   * @see #loadTags(Id)
   * 
   * @throws ReportingException
   */
  public List<Tag> loadAllReferencedTags() throws ReportingException;

  /**
   * Loads the tags associated with all of the report definitions within the
   * specified List. This corresponds to a set of bulk queries, where the list
   * is broken into chunks and each chunk generates a bulk query. In addition,
   * the list of report definitions and it's respective tags are re-sorted in
   * report id order prior to bulk query execution. This is done to minimize
   * database index contention by having all concurrent threads execute the
   * bulk-load queries in the same order.
   * 
   * @param reportDefs
   *          list of report definitions to bulk load tags for.
   * @throws ReportingException
   *           If an internal error occurs.
   * 
   * @see #loadTags
   * @see #loadAllReferencedTags()
   */
  void loadTagsInto(List<ReportDefinition> reportDefs) throws ReportingException;


}
