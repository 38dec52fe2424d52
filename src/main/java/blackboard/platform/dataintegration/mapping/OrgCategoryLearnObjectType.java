/*
 * Describes the Learn object type for organization categories. Its persist side reuses the general
 * category persist operation, scoped to ServiceType.ORG, while its remove side is an org-specific
 * category remove operation whose service type is not set here. A new operation is built on every
 * call.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.CategoryPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.OrgCategoryRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.ServiceType;
import blackboard.util.BundleUtil;

@PublicAPI
public class OrgCategoryLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.orgCatLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.org.category");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    CategoryPersistOperation cpOp = new CategoryPersistOperation();
    // Scopes the general category operation to organizations; the persist operation of the org
    // category membership type gets the same ServiceType.ORG.
    cpOp.setServiceType(ServiceType.ORG);
    return cpOp;
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    // This remove operation is already org-specific by class, so unlike the persist side no
    // service type is set on it.
    return new OrgCategoryRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }
}
