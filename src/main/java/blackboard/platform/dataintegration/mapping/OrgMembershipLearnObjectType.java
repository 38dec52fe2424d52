/*
 * Describes the organization membership Learn object type. It returns the same membership persist
 * and remove operation classes as MembershipLearnObjectType, with no service level or type set on
 * them, so only its type key and display name differ from that type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.MembershipPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.MembershipRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class OrgMembershipLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.orgMembershipLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.orgMembership");
  }

  public PersistOperation getNewPersistOperation()
  {
    return new MembershipPersistOperation();
  }

  public RemoveOperation getNewRemoveOperation()
  {
    return new MembershipRemoveOperation();
  }
}
