/*
 * Adds a report definition Id to a ParameterValue, so a named value is tied to one definition, and
 * makes equality depend on that Id as well as on the parent's fields.
 */
package blackboard.platform.reporting;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportDefinitionParameterValue extends ParameterValue
{
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionParameterValue.class);
  
  private Id _reportDefId;

  public ReportDefinitionParameterValue()
  {
    // The no-argument form gives an unset definition Id with a null name and value.
    this(Id.UNSET_ID, null, null);
  }
  
  public ReportDefinitionParameterValue(Id reportDefId, String name, Object value)
  {
    super(name, value);
    _reportDefId = reportDefId;
  }
  
  public Id getReportDefinitionId()
  {
    return _reportDefId;
  }
  
  public void setReportDefinitionId(Id reportDefId)
  {
    _reportDefId = reportDefId;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
      return true;

    if(obj instanceof ReportDefinitionParameterValue)
    {
      ReportDefinitionParameterValue param = (ReportDefinitionParameterValue)obj;
      // Two values are equal only when their definition Ids match and ParameterValue's own
      // equality also holds.
      return getReportDefinitionId().equals(param.getReportDefinitionId()) && super.equals(obj);
    }
    else
      return false;
  }
}
