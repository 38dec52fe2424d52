/*
 * Resolves a report type name to ReportType.SYSTEM or to one of the SystemReportType values, using
 * a lookup map filled from SystemReportType.values() when the class loads. A name matching neither
 * yields null.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.SystemReportType;
import blackboard.platform.reporting.service.ReportTypeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the ReportTypeManager which binds to the reporting module's
 * System report types.
 */
public class SystemReportTypeManager implements ReportTypeManager
{

  public ReportType getReportType(String name)
  {
    if(ReportType.SYSTEM.getName().equals(name))
    {
      return ReportType.SYSTEM;
    }
    else
    {
      return _nameToTypeMap.get(name);
    }
  }

  /**
   * Keyed by each type's getName(); a later value with the same name would replace an earlier one.
   */
  private static final Map<String, ReportType> _nameToTypeMap = new HashMap<String, ReportType>();
    static
    {
      for (SystemReportType type : SystemReportType.values())
      {
        _nameToTypeMap.put(type.getName(), type);
      }
    }
}
