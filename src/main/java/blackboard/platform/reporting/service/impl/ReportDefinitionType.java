package blackboard.platform.reporting.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Links a report definition to the name of a report type it belongs to.
 *
 */
public class ReportDefinitionType extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionType.class);

  private Id _reportDefinitionId = Id.UNSET_ID;
  private String _name;

  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }

  /**
   * @return The name of the report type.
   */
  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }
}
