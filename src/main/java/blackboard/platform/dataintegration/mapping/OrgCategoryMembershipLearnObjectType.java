/*
 * Describes the Learn object type that links organizations to categories. Both its persist and
 * remove operations are associate-category operations, created new on every call. Each one is
 * given ServiceType.ORG before it is returned, so the two sides of a mapping act on the same
 * service.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.AssociateCategoryPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.AssociateCategoryRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.ServiceType;
import blackboard.util.BundleUtil;

@PublicAPI
public class OrgCategoryMembershipLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.orgCatMemLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.org.category.membership");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    AssociateCategoryPersistOperation op = new AssociateCategoryPersistOperation();
    // ORG scopes the general associate-category persist operation to organizations.
    op.setServiceType(ServiceType.ORG);
    return op;
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    AssociateCategoryRemoveOperation op = new AssociateCategoryRemoveOperation();
    // The remove side gets the same service type as the persist side, which keeps removals limited
    // to the same organization category links that persists create.
    op.setServiceType(ServiceType.ORG);
    return op;
  }

  @Override
  public String getType()
  {
    return TYPE;
  }
}
