/*
 * Report type identified by its name, with an archive handle and no outcomes flag. The constructor
 * sets both values and they stay fixed after it, since the setters are private.
 */
package blackboard.platform.reporting;

/**
 * A simple report type
 * 
 */
public class SimpleReportType implements ReportType
{  
  public SimpleReportType(String name, String reportArchiveHandle)
  {
    setName(name);
    setReportArchiveHandle(reportArchiveHandle);
  }
  
  /**
   * @see blackboard.platform.reporting.ReportType#getName()
   */
  public String getName()
  {
    return _name;
  }
  
  private void setName(String name)
  {
    _name = name;
  }

  /**
   * @see blackboard.platform.reporting.ReportType#getReportArchiveHandle()
   */
  public String getReportArchiveHandle()
  {
    return _reportArchiveHandle;
  }
  
  private void setReportArchiveHandle(String reportArchiveHandle)
  {
    _reportArchiveHandle = reportArchiveHandle;
  }
  
  /**
   * @see blackboard.platform.reporting.ReportType#isOutcomesReport()
   */
  public boolean isOutcomesReport()
  {
    return false;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // Equality and hashing use only the name, so any ReportType with the same name, of any class,
    // counts as equal. A null name throws NullPointerException here and in hashCode.
    return obj instanceof ReportType && ((ReportType) obj).getName().equals(getName());
  }
  
  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }
  
  private String _name;
  private String _reportArchiveHandle;
}
