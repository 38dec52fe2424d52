/*
 * Supplies only a type key and the division.node display name; its operations and support checks
 * are inherited from AbstractNodeLearnObjectType.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.util.BundleUtil;

public class VistaDivisionNodeLearnObjectType extends AbstractNodeLearnObjectType
{
  public static final String TYPE = "blackboard.platform.multiInstVistaDivisionNodeLearnObjectType";

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.division.node");
  }
}
