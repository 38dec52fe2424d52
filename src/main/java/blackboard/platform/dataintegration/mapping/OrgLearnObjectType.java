/*
 * Describes the organization Learn object type by reusing the course persist and remove operations
 * instead of organization-specific classes. Each call builds a new operation and sets its service
 * level to COMMUNITY before returning it. Support checks are inherited from the base class.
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
/**
 * Organization object type, operating on courses at the community service level.
 */
public class OrgLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.orgLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.org");
  }

  public PersistOperation getNewPersistOperation()
  {
    CoursePersistOperation op = new CoursePersistOperation();
    // The persist operation holds its service level in a settable holder, while the remove
    // operation below takes it through a setter; both receive COMMUNITY.
    op.getServiceLevelType().set(Course.ServiceLevel.COMMUNITY);
    return op;
  }

  public RemoveOperation getNewRemoveOperation()
  {
    CourseRemoveOperation op = new CourseRemoveOperation();
    op.setServiceLevel(Course.ServiceLevel.COMMUNITY);
    return op;
  }


}
