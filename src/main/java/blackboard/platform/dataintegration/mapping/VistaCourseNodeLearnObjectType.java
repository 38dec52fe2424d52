/*
 * Supplies only a type key and the course.node display name; its operations and support checks are
 * inherited from AbstractNodeLearnObjectType.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.util.BundleUtil;

public class VistaCourseNodeLearnObjectType extends AbstractNodeLearnObjectType
{
  public static final String TYPE = "blackboard.platform.multiInstVistaCourseNodeLearnObjectType";

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.course.node");
  }
}
