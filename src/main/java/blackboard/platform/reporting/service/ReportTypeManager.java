/*
 * Declares lookup of a ReportType by type name, plus a constant extension-point identifier string.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportType;

public interface ReportTypeManager
{
  public static final String EXTENSION_POINT = "blackboard.platform.reportTypeManager";
  
  public ReportType getReportType(String typeName);
}
