/*
 * Implements report set operations by delegating to a fresh ReportSetDAO on each call and wrapping
 * any exception in a ReportingException. buildArchiveOfReportsInSet loads the set's reports and
 * copies the output directory of each executed report the entitlements allow into a temporary
 * directory. It zips that directory into the given file when at least one report was copied, then
 * deletes the temporary directory.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportSetManager;
import blackboard.util.FileUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * Implementation of {@code ReportSetManager}
 */
public class ReportSetManagerImpl implements ReportSetManager
{
  /**
   * {@inheritDoc}
   */
  @Override
  public ReportSet loadById(Id id) throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadById(id);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void save(ReportSet reportSet) throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().persist(reportSet);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public void deleteById(Id id) throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().deleteById(id);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public List<Report> loadReportsInSet(Id reportSetId) throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadReportsInSet(reportSetId);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public List<ReportSet> loadSetsForReport(Id reportId) throws ReportingException
  {
    try
    {
      return ReportSetDAO.getInstance().loadSetsForReport(reportId);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public void addReportToSet(Id reportSetId, Id reportId) throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().addReportToSet(reportSetId, reportId);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public void deleteReportFromSet(Id reportSetId, Id reportId) throws ReportingException
  {
    try
    {
      ReportSetDAO.getInstance().deleteReportFromSet(reportSetId, reportId);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  @Override
  public void buildArchiveOfReportsInSet(Id reportSetId, File archiveFile) throws ReportingException
  {
    // Both entitlements are checked once, before the loop, and reused for every report.
    boolean bViewReports = ReportingEntitlement.ViewStoredReports.isEntitled();
    boolean bViewSecureReports = ReportingEntitlement.ViewSecureStoredReports.isEntitled();

    File tempDir = null;
    int copyCount = 0;
    // Loaded before the try, so a failure here raises its ReportingException directly, before any
    // temporary directory exists.
    List<Report> reports = loadReportsInSet(reportSetId);
    try
    {
      FileSystemService service = FileSystemServiceFactory.getInstance();
      tempDir = service.getTempDirectory();
      // Copy the executed report files into the temporary directory
      for(Report report : reports)
      {
        /* The executed date is only set when the report execution completes successfully. If it is null
         * this indicates the report execution is pending or failed.
         */
        if(report.getDateExecuted() != null)
        {
          // Together with the next test, a secure report needs ViewSecureStoredReports and any
          // other report needs ViewStoredReports. A secure report is skipped when only
          // ViewStoredReports is held.
          if(!report.getIsSecure() || bViewSecureReports)
          {
            if(report.getIsSecure() || bViewReports)
            {
              File reportFile = ReportFileFactory.getReportFile(report);
              File reportDir = reportFile.getParentFile();
              File copyDir = tempDir;
              String escapedName = FileUtil.escapeFileName(report.getName());
              File[] files = reportDir.listFiles();
              // A lone file is copied straight into the archive root. With more, such as a report
              // file plus two section files, all three go under a subdirectory named after the
              // escaped report name.
              if(files.length > 1)
              {
                // The report directory contains the report file plus sections so
                // create a separate directory for this report.
                copyDir = new File(tempDir, escapedName);
              }
              FileUtil.jCopyDirectory(reportDir, copyDir);
              copyCount++;
            }
          }
        }
      }

      // When no report qualifies, ZipUtil is not called and archiveFile is left as it was.
      if(copyCount > 0)
      {
        ZipUtil.zip(archiveFile, tempDir);
      }
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
    finally
    {
      // The temporary directory is removed whether or not zipping succeeded.
      if(tempDir != null)
        FileUtil.delete(tempDir);
    }
  }
}
