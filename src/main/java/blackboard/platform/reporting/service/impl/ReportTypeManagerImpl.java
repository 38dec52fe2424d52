package blackboard.platform.reporting.service.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ReportTypeManager;

import java.util.Collection;

/**
 * Implementation of the ReportTypeManager which delegates to those in the ExtensionRegistry.
 */
public class ReportTypeManagerImpl implements ReportTypeManager
{

  // Searches the ExtensionRegistry for all extensions of ReportTypeManager
  // And returns the first result found.
  public ReportType getReportType(String name)
  {
    Collection<ReportTypeManager> list = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.reportTypeManager");
    for(ReportTypeManager m : list)
    {
      ReportType type = m.getReportType(name);
      if(type != null)
      {
        return type;
      }
    }
    return null;
  }

}
