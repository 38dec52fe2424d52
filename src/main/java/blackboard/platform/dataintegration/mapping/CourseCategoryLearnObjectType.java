/*
 * Describes the course category learn object type used by data integration. It gives a fixed type
 * key, a display name looked up in the data_integration message bundle, and persist and remove
 * operations for course categories. Each operation getter builds a new object, so a caller can
 * configure one without touching any other.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.CategoryPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.CourseCategoryRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.ServiceType;
import blackboard.util.BundleUtil;

/**
 * Category types are course or organization.  This learn object type handles the course
 * category type.
 */
@PublicAPI
public class CourseCategoryLearnObjectType extends BaseDataIntegrationLearnObjectType
{

  /**
   * Key returned by getType; it must stay the same because other code identifies this learn object
   * type by this string.
   */
  public static final String TYPE = "blackboard.platform.courseCatLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.course.category");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // CategoryPersistOperation is a general category operation, so the service type set next is
    // what points this persist operation at course categories.
    CategoryPersistOperation cpOp = new CategoryPersistOperation();
    cpOp.setServiceType(ServiceType.COURSE);
    return cpOp;
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    // The remove side uses a course-specific class, so no service type needs to be set here.
    return new CourseCategoryRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }
}
