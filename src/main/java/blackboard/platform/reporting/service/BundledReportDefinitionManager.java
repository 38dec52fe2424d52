package blackboard.platform.reporting.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

/**
 * Overloads that take refreshCache can force a reload instead of reading a cached value; the
 * shorter forms leave that choice to the implementation.
 */
public interface BundledReportDefinitionManager {

  /**
   * Loads by ID
   * 
   * @param id
   * @return
   * @throws ReportingException
   */
  public BundledReportDefinition loadById(Id id)
        throws ReportingException;

  /**
   * Loads by ID
   * 
   * @param id
   * @return
   * @throws ReportingException
   */
  public BundledReportDefinition loadById(Id id, boolean refreshCache)
        throws ReportingException;

  /**
   * Loads by bundle Id
   * @param bundleId
   * @return
   * @throws ReportingException
   */
  public List<BundledReportDefinition> loadByBundleId(Id bundleId)
        throws ReportingException;
  
  /**
   * Loads by bundle Id
   * @param refreshCache
   * @param bundleId
   * @return
   * @throws ReportingException
   */
  public List<BundledReportDefinition> loadByBundleId(Id bundleId, boolean refreshCache)
     throws ReportingException;

  /**
   * Loads all bundled reports associated with a bundle that are currently available,
   * 
   * @param bundleId
   * @return
   * @throws ReportingException
   */
  public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId)
      throws ReportingException;

  /**
   * Loads all bundled reports associated with a bundle that are currently available,
   * 
   * @param bundleId
   * @return
   * @throws ReportingException
   */
  public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId, boolean refreshCache)
      throws ReportingException;

  /**
   * Save
   * 
   * @param bundledReportDef
   * @throws ReportingException
   */
  public void save(BundledReportDefinition bundledReportDef)
        throws ReportingException;

  /**
   * Save
   * 
   * @param bundledReportDef
   * @throws ReportingException
   */
  @Transaction
  public void save(BundledReportDefinition bundledReportDef, boolean needRefreshLatestVersionId)
      throws ReportingException;
  
  /**
   * Removes all the existing reports associated with a bundle and
   * replaces them with the reports provided.
   * 
   * @param bundleId
   * @param reports
   * @throws ReportingException
   */
  @Transaction
  public void replaceAllForBundle(Id bundleId, List<BundledReportDefinition>  reports)
        throws ReportingException;

  /**
   * Removes all the existing reports associated with a bundle and
   * replaces them with the reports provided.
   * 
   * @param bundleId
   * @param reports
   * @throws ReportingException
   */
  @Transaction
  public void replaceAllForBundle(Id bundleId, List<BundledReportDefinition>  reports, boolean needRefreshLatestVersionId)
        throws ReportingException;
  
  /**
   * Deletes BundledReportDefinition.
   * 
   * @param id
   * @throws ReportingException
   */
  public void deleteById(Id id)
          throws ReportingException;
}
