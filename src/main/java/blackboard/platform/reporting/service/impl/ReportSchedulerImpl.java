/*
 * Turns a parameterized report into a queued Report record, later runs that record, and stores and
 * reads the daily window in which scheduled reports run. createScheduledReport builds the record
 * and schedule saves it. execute reloads a saved record and rebuilds a ParameterizedReport from
 * its definition, stored parameter values, format and brand. It then runs that report into a
 * temporary directory and copies the output to the report's permanent directory before saving. The
 * window is kept as two system registry entries, a start time in H:mm form and a numeric duration,
 * through the static keys and formatter at the end of the class.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.BbDatabase;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;
import blackboard.persist.registry.AdminSystemRegistryEntryDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Parameters;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportExecutorFactory;
import blackboard.platform.reporting.service.ReportManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportScheduler;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportSchedulerImpl implements ReportScheduler
{
  /**
   * Builds an unsaved Report from the definition's name, description and id, plus the chosen
   * format and optional brand. It is stamped with the current time as its scheduled date and
   * marked as queued.
   */
  public Report createScheduledReport(ParameterizedReport parameterizedReport) throws ReportingException
  {
    Report report = new Report();
    report.setName(parameterizedReport.getReportDefinition().getName());
    report.setDescription(parameterizedReport.getReportDefinition().getDescription());
    report.setFormat(parameterizedReport.getFormat());
    report.setReportDefinitionId(parameterizedReport.getReportDefinition().getId());
    if(parameterizedReport.getBrand() != null)
    {
      report.setReportBrandId(parameterizedReport.getBrand().getId());
    }
    report.setDateScheduled(Calendar.getInstance());
    report.setIsInQueue(true);

    List<ParameterValue> parameterValues = new ArrayList<ParameterValue>();
    ReportParameters reportParams = parameterizedReport.getParameters();
    // Branding values are left out because the brand is kept by id on the report and reapplied
    // from that id when execute runs.
    for (String key : reportParams)
    {
      // Skip branding parameters.
      if(!Parameters.Branding.isBrandingParam(key))
      {
        parameterValues.add(new ParameterValue(key, reportParams.getValue(key)));
      }
    }
    report.setParameters(parameterValues);

    return report;
  }

  /**
   * Persists the record with its tags and parameter values; the Report returned is the object that
   * was saved.
   */
  public Report schedule(ParameterizedReport parameterizedReport)  throws ReportingException
  {
    Report report = createScheduledReport(parameterizedReport);
    ReportManagerFactory.getInstance().save(report, report.getTags(), report.getParameters());
    return report;
  }

  /**
   * Every failure reaches the caller as a ReportingException with a localized message, and the
   * temporary directory is removed once it has been obtained, whether or not the run succeeds.
   */
  public Report execute(Id reportId) throws ReportingException
  {
    File tempDir = null;
    try
    {
      Report report = ReportManagerFactory.getInstance().loadById(reportId, false, true);
      // The exception is thrown inside the try, so the caller receives it wrapped again by one of
      // the catch clauses below.
      if (!report.isScheduled())
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
        // This report has already been executed!
        throw new ReportingException(bundle.getString("scheduled.execute.already.run"));
      }

      ReportDefinition rd = ReportDefinitionManagerFactory.getInstance().loadById(report.getReportDefinitionId());
      // Starts from the definition's basic parameter set and overwrites it with each stored value
      // by name, reproducing the parameters captured at scheduling time minus branding.
      ParameterizedReport pr = ReportParameterizerFactory.getInstance().createBasic(rd);
      List<ParameterValue> parameterValues = report.getParameters();
      for (ParameterValue value : parameterValues)
      {
        pr.getParameters().setValue(value.getName(), value.getValue());
      }
      pr.setFormat(report.getFormat());

      Id brandId = report.getReportBrandId();
      // createScheduledReport sets a brand id only when a brand was chosen, and a brand is loaded
      // here only when the stored id is valid.
      if(Id.isValid(brandId))
      {
        pr.setBrand(ReportBrandDbLoader.Default.getInstance().loadById(brandId));
      }

      tempDir = FileSystemServiceFactory.getInstance().getTempDirectory();
      // The executor writes into tempDir and returns a separate Report whose timing and file name
      // are copied onto the stored record.
      Report execReport = ReportExecutorFactory.getInstance().execute(pr, tempDir);
      report.setDateExecuted(execReport.getDateExecuted());
      report.setExecutionDuration(execReport.getExecutionDuration());
      // Only the last path component is kept, so an output path such as tmp/run/summary.pdf is
      // stored as summary.pdf.
      report.setReportFileName(new File(execReport.getReportFileName()).getName());
      // Every file in tempDir is copied next to the report's file, and the record is saved only
      // after that copy succeeds.
      FileUtil.copyDirectoryFiles(tempDir, ReportFileFactory.getReportFile(report).getParentFile());
      ReportManagerFactory.getInstance().save(report);
      return report;
    }
    catch (FileSystemException fse)
    {
      // Unable to create an execution temporary directory.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.temp.create.failure"), fse);
    }
    catch (IOException ioe)
    {
      // Unable to copy the execution output to its permanent location.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.output.copy.failure"), ioe);
    }
    catch (Exception e)
    {
      // Anything else that happens when executing a scheduled report.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.execute.failure"), e);
    }
    finally
    {
      // tempDir stays null when getTempDirectory failed, so nothing is deleted in that case.
      if(tempDir != null)
        FileUtil.delete(tempDir);
    }
  }

  /**
   * The start time is parsed with the H:mm pattern, so only hour and minute matter; a stored 14:30
   * yields a Calendar at 14:30. An unparseable time or a non-numeric duration is wrapped in a
   * ReportingException.
   */
  public ExecutionWindow getExecutionWindow() throws ReportingException
  {
    try
    {
      DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase.SYSTEM_ADMIN_DATABASE);
      BbPersistenceManager bbPm = BbPersistenceManager.getInstance(container);
      AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) bbPm.getLoader("AdminSystemRegistryEntryDbLoader");
      AdminSystemRegistryEntry startEntry = loader.loadByKey(START_TIME_KEY);
      AdminSystemRegistryEntry durationEntry = loader.loadByKey(DURATION_KEY);
      Calendar startTime = Calendar.getInstance();
      // SimpleDateFormat is not thread-safe, so each use clones the shared static formatter.
      startTime.setTime(((SimpleDateFormat) _sdf.clone()).parse(startEntry.getPersistentValue()));
      long duration = Long.valueOf(durationEntry.getPersistentValue());
      return new ExecutionWindow(startTime, duration);
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.window.load.failure"), e);
    }
  }

  /**
   * The scheduled execution window containing the start time and duration.
   * The start time is stored in the form H:mm.
   */
  public void setExecutionWindow(final ExecutionWindow window) throws ReportingException
  {
    // Both registry entries are updated in one database transaction on the same connection, so
    // start time and duration are committed together or not at all.
    try
    {
      final DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase.SYSTEM_ADMIN_DATABASE);
      final BbPersistenceManager bbPm = BbPersistenceManager.getInstance(container);
      container.getBbDatabase().getConnectionManager().performTransaction(new DatabaseTransaction("ReportSchedulerImpl.setExecutionWindow")
      {
        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) bbPm.getLoader("AdminSystemRegistryEntryDbLoader");
          AdminSystemRegistryEntryDbPersister persister = (AdminSystemRegistryEntryDbPersister) bbPm.getPersister("AdminSystemRegistryEntryDbPersister");
          AdminSystemRegistryEntry startEntry = loader.loadByKey(START_TIME_KEY, con);
          // Formatted as H:mm, so a window starting at 9:05 in the morning is stored as 9:05 and
          // one at 21:40 as 21:40.
          startEntry.setValue(((SimpleDateFormat) _sdf.clone()).format(window.getStartTime().getTime()));
          persister.persist(startEntry, con);
          AdminSystemRegistryEntry durationEntry = loader.loadByKey(DURATION_KEY, con);
          // Stored as a decimal string and read back with Long.valueOf in getExecutionWindow.
          durationEntry.setValue(String.valueOf(window.getDuration()));
          persister.persist(durationEntry, con);
        }
      });
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("scheduled.window.save.failure"), e);
    }
  }

  /**
   * This is the time-of-day the scheduled window begins, in the form H:mm.
   */
  private static SimpleDateFormat _sdf = new SimpleDateFormat("H:mm");
  /**
   * Registry keys shared by getExecutionWindow and setExecutionWindow.
   */
  private static final String START_TIME_KEY = "scheduled_report_queuing_start_time";
  private static final String DURATION_KEY = "scheduled_report_execution_duration";
}
