/*
 * A report definition parameter value that also records the id of its owning bundle association,
 * so that one object matches one row of the parameter table. The default constructor leaves both
 * ids unset and the name and value null. The mapping factory reads and writes the extra id through
 * the bundleAssociationId property.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.reporting.ReportDefinitionParameterValue;

/**
 * A BundleAssociationParameterValue specifies a value for a provided
 * <code>ReportDefinition</code>s parameter.
 */
public class BundleAssociationParameterValue
    extends ReportDefinitionParameterValue
{
  /**
   * Used as the data type of the pk1 id in the parameter table mapping.
   */
  public static final DataType DATA_TYPE = new DataType(BundleAssociationParameterValue.class);

  public BundleAssociationParameterValue()
  {
    this(Id.UNSET_ID, Id.UNSET_ID, null, null);
  }

  public BundleAssociationParameterValue(Id bundleAssocId, Id reportDefId, String name, Object value)
  {
    super(reportDefId, name, value);
    _bundleAssocId = bundleAssocId;
  }

  public Id getBundleAssociationId()
  {
    return _bundleAssocId;
  }

  public void setBundleAssociationId(Id bundleAssocId)
  {
    _bundleAssocId = bundleAssocId;
  }

  private Id _bundleAssocId;

}
