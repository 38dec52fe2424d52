/*
 * Describes the membership Learn object type. It reports its type key and a display name read from
 * the data_integration bundle. It builds a new membership persist or remove operation each time
 * one is requested, and inherits from the base class which persist and remove types it supports.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.MembershipPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.MembershipRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class MembershipLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.membershipLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.membership");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // A new operation is returned on each call instead of a shared instance.
    return new MembershipPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new MembershipRemoveOperation();
  }
}
