package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;

import java.io.File;

/**
 * Executes a submitted report.
 *
 */
public interface ReportExecutor
{
  /**
   * Executes a report.
   * @param report Used by the report engine when generating the report.
   * @param parentDir The parent directory where the .rpt file exists.
   * @return A Report object representing the output of the report.
   * @throws ReportingException The report engine cannot generate the report.
   */
  public Report execute(final ParameterizedReport report, final File parentDir)
    throws ReportingException; 


  /**
   * Executes a report for dynamic viewing.
   * @param report Used by the report engine when generating the report.
   * @return The result of the dynamic execution.
   * @throws ReportingException The report engine cannot generate the report.
   */
  public String executeDynamic(final ParameterizedReport report)
    throws ReportingException;



}
