/*
 * Supplies only the type key and a display name from the data_integration bundle; its operations
 * and support checks are inherited from AbstractNodeLearnObjectType.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.util.BundleUtil;

/**
 * Node object type for multi-institution environments.
 */
@PublicAPI
public class NodeLearnObjectType extends AbstractNodeLearnObjectType
{
  public static final String TYPE = "blackboard.platform.multiInstNodeLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.node");
  }
}
