package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportParameterizerImpl;

public class ReportParameterizerFactory
{
  /**
   * Gets an instance of a ReportParameterizer.
   * @return ReportParameterizer the parameterizer.
   */
  public static ReportParameterizer getInstance()
  {
    // Returns a new parameterizer on every call; no instance is cached.
    return (new ReportParameterizerImpl());
  }
}
