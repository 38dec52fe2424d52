/*
 * Describes the secondary institution roles Learn object type. It reports its type key and a
 * display name read from the data_integration bundle. It creates a new secondary-roles persist or
 * remove operation on each request, and inherits from the base class which persist and remove
 * types it supports.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.SecondaryInstRolesPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.SecondaryInstRolesRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class SecondaryInstRolesLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.secondaryInstRolesLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.secondaryInstRoles");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // Nothing is set on the new operation before it is returned.
    return new SecondaryInstRolesPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new SecondaryInstRolesRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

}
