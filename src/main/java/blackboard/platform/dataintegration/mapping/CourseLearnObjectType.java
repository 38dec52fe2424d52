/*
 * Describes the course learn object type. It gives a fixed type key and a localized display name.
 * Its persist and remove operations are both fixed to the FULL course service level, and each
 * getter returns a new operation.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.data.course.Course;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.CoursePersistOperation;
import blackboard.platform.dataintegration.operationdefinition.CourseRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class CourseLearnObjectType extends BaseDataIntegrationLearnObjectType
{

  /**
   * Key returned by getType and used to identify this learn object type.
   */
  public static final String TYPE = "blackboard.platform.courseLearnObjectType";

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.course");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    CoursePersistOperation op = new CoursePersistOperation();
    // The persist operation holds its service level in a holder reached through
    // getServiceLevelType(), so the value is set through that holder's set().
    op.getServiceLevelType().set(Course.ServiceLevel.FULL);
    return op;
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    CourseRemoveOperation op = new CourseRemoveOperation();
    // The remove operation takes a plain setter, but it uses the same FULL level as persist, so
    // create and remove act on the same course kind.
    op.setServiceLevel(Course.ServiceLevel.FULL);
    return op;
  }
}
