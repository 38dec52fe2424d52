package blackboard.platform.reporting;

/**
 * The types of reports that are provided by default
 * 
 */
public enum SystemReportType implements ReportType
{
  /**
   * Enum equality is identity, so these never equal a SimpleReportType of the same name from this
   * side.
   */
  CourseStats("course.content"),
  ItemStats("course.statistics"),
  SystemStats("system.statistics");
  
  private String _name;
  
  private SystemReportType(String name)
  {
    this._name = name;
  }
  
  /**
   * @see blackboard.platform.reporting.ReportType#getName()
   */
  public String getName()
  {
    return this._name;
  }
  
  /**
   * @see blackboard.platform.reporting.ReportType#getReportArchiveHandle()
   */
  public String getReportArchiveHandle()
  {
    // No archive handle exists for these types; callers must handle null.
    return null;
  }
  
  /**
   * @see blackboard.platform.reporting.ReportType#isOutcomesReport()
   */
  public boolean isOutcomesReport()
  {
    return false;
  }
}
