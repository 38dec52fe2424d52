package blackboard.platform.reporting;

import blackboard.persist.DataType;

public class Report
{
  public static final DataType DATA_TYPE = new DataType(Report.class);
  public enum Format { }
}
