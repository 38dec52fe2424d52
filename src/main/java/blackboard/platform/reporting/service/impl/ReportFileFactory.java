package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.util.ReportingPaths;

import java.io.File;

/**
 * Locates the file a stored report was written to: each report has its own directory under the
 * stored report root, named by the report's id.
 *
 */
public class ReportFileFactory
{
  public static File getReportFile(Report report)
  {
    File reportDir = new File(ReportingPaths.getStoredReportRoot(), report.getId().toExternalString());
    return new File(reportDir, report.getReportFileName());
  }
}
