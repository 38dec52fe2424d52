package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingException;

import java.io.File;
import java.util.List;

/**
 * Manages ReportSets and the many-to-many link between reports and sets; every operation reports
 * failure as ReportingException.
 */
public interface ReportSetManager
{
  /**
   * Loads a ReportSet by its ID.
   * 
   * @param id
   * @return ReportSet
   */
  public ReportSet loadById(Id id)
    throws ReportingException;
  
  /**
   * Persists a ReportSet.
   * 
   * @param set The ReportSet to persist.
   */
  public void save(ReportSet set)
    throws ReportingException;
  
  /**
   * Deletes the ReportSet with the passed Id.
   * 
   * @param id
   */
  public void deleteById(Id id)
    throws ReportingException;

  /**
   * Returns the reports linked to the set with the passed Id.
   */
  public List<Report> loadReportsInSet(Id setId)
    throws ReportingException;
  
  /**
   * Returns every set that the report with the passed Id belongs to.
   */
  public List<ReportSet> loadSetsForReport(Id reportId)
    throws ReportingException;
  
  /**
   * Links an existing report to an existing set; neither object is changed otherwise.
   */
  public void addReportToSet(Id reportId, Id setId)
    throws ReportingException;
  
  public void deleteReportFromSet(Id reportId, Id setId)
    throws ReportingException;

  /**
   * Builds an archive of the reports in a ReportSet.  Writes the archive to the
   * passed file.
   * 
   * @param setId ReportSet Id of the set to archive
   * @param archive File to which the archive will be written
   * @throws ReportingException
   */
  public void buildArchiveOfReportsInSet(Id setId, File archive)
    throws ReportingException;
}
