/*
 * Ties a parameter name and value to one bundled report definition by its id; ParameterValue holds
 * the name and value.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterValue;

/**
 * A parameter value given for a report definition in a report bundle.
 *
 */
public class BundledReportDefinitionParameterValue
    extends ParameterValue
{
  public static final DataType DATA_TYPE = new DataType(BundledReportDefinitionParameterValue.class);

  private Id _bundledReportDefId;

  public BundledReportDefinitionParameterValue()
  {
    // A new instance has an unset definition id and a null name and value until the setters fill
    // them.
    this(Id.UNSET_ID, null, null);
  }

  public BundledReportDefinitionParameterValue(Id bundledReportDefId, String name, Object value)
  {
    super(name, value);
    _bundledReportDefId = bundledReportDefId;
  }

  public Id getBundledReportDefId()
  {
    return _bundledReportDefId;
  }

  public void setBundledReportDefId(Id bundledReportDefId)
  {
    _bundledReportDefId = bundledReportDefId;
  }
}
