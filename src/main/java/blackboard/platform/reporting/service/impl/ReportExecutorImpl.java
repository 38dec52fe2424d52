package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportExecutor;
import blackboard.platform.reporting.service.ReportProviderFactory;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Runs reports through the report provider of their definition and records the run on the
 * definition.
 *
 */
public class ReportExecutorImpl implements ReportExecutor
{
  /**
   * Renders the report into files in the directory. The returned report names the main file, the
   * first the provider wrote.
   */
  public Report execute(final ParameterizedReport report, final File parentDir) throws ReportingException
  {
    Calendar start = Calendar.getInstance();
    List<File> files = ReportProviderFactory.getInstance().execute(report, parentDir);
    Calendar end = Calendar.getInstance();
    long duration = end.getTimeInMillis() - start.getTimeInMillis();

    Report result = new Report();
    result.setName(report.getReportDefinition().getTitle());
    result.setReportDefinitionId(report.getReportDefinition().getId());
    result.setFormat(report.getFormat());
    if (report.getBrand() != null)
    {
      result.setReportBrandId(report.getBrand().getId());
    }
    result.setDateExecuted(end);
    result.setExecutionDuration(duration);
    if (files != null && !files.isEmpty())
    {
      result.setReportFileName(files.get(0).getAbsolutePath());
    }
    ReportDefinitionManagerFactory.getInstance().updateLastRunStatistics(report.getReportDefinition().getId(), end, duration);
    return result;
  }

  /**
   * Renders the report for display in the page (dynamic HTML) and returns the markup.
   */
  public String executeDynamic(final ParameterizedReport report) throws ReportingException
  {
    Calendar start = Calendar.getInstance();
    String html = ReportProviderFactory.getInstance().executeDynamic(report);
    long duration = Calendar.getInstance().getTimeInMillis() - start.getTimeInMillis();
    ReportDefinitionManagerFactory.getInstance().updateLastRunStatistics(report.getReportDefinition().getId(), start, duration);
    return html;
  }
}
