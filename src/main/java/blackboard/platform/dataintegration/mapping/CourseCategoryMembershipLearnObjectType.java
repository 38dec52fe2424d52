/*
 * Describes the learn object type that links courses to categories. It gives a fixed type key and
 * a localized display name. Its persist and remove operations are general category-association
 * operations, and both are set to ServiceType.COURSE before they are returned. Each call returns a
 * new instance.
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
public class CourseCategoryMembershipLearnObjectType extends BaseDataIntegrationLearnObjectType
{

  /**
   * Key returned by getType and used to identify this learn object type.
   */
  public static final String TYPE = "blackboard.platform.crsCatMemLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.course.category.membership");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    AssociateCategoryPersistOperation op = new AssociateCategoryPersistOperation();
    // Setting COURSE limits this association persist to course categories.
    op.setServiceType(ServiceType.COURSE);
    return op;
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    AssociateCategoryRemoveOperation op = new AssociateCategoryRemoveOperation();
    // This matches the persist side, so adding and removing memberships act on the same category
    // kind.
    op.setServiceType(ServiceType.COURSE);
    return op;
  }

  @Override
  public String getType()
  {
    return TYPE;
  }




}
