/*
 * Describes the user Learn object type. It reports its type key and a display name read from the
 * data_integration bundle. It returns a new user persist or remove operation on each call, and
 * inherits from the base class which persist and remove types it supports.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.UserPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.UserRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class UserLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.userLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.user");
  }

  public PersistOperation getNewPersistOperation()
  {
    return new UserPersistOperation();
  }

  public RemoveOperation getNewRemoveOperation()
  {
    return new UserRemoveOperation();
  }
}
