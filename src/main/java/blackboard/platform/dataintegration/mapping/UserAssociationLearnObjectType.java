/*
 * Describes the Learn object type for user associations. Its persist and remove operations come
 * from the institutional hierarchy package and are created new on every call. It accepts every
 * persist type but only the DELETE remove type, so the mapping view shows a None delete setting
 * for this type with delete.only.none.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.UserAssociationPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.UserAssociationRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class UserAssociationLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.userAssociationLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.userAssociation");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    return new UserAssociationPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new UserAssociationRemoveOperation();
  }

  @Override
  public boolean supportsRemoveType(RemoveType removeType)
  {
    // Any remove type other than DELETE, including DISABLE, gives false, so disabling is never
    // offered for user associations.
    return removeType == RemoveType.DELETE;
  }

  @Override
  public boolean supportsPersistType(PersistType persistType)
  {
    // Returns true for every argument, null included, so both UPDATE and SMART_UPDATE count as
    // supported.
    return true;
  }
}
