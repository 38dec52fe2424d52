/*
 * Learn object type for course associations in the institutional hierarchy. It provides a
 * localized display name, new course-association persist and remove operations on every call, and
 * its TYPE key. It limits removal to DELETE while accepting every persist type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.CourseAssociationPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.CourseAssociationRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class CourseAssociationLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  /**
   * Key that getType returns for this learn type.
   */
  public static final String TYPE = "blackboard.platform.courseAssociationLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.courseAssociation");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // A fresh instance each time, so the base class can reflect over its Attribute fields without
    // sharing state.
    return new CourseAssociationPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new CourseAssociationRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  /** SIS integration can only delete course associations. */
  @Override
  public boolean supportsRemoveType(RemoveType removeType)
  {
    // Any other RemoveType, or null, gives false, so callers asking for other removal modes are
    // refused.
    return removeType == RemoveType.DELETE;
  }

  /** All persist types are supported. */
  @Override
  public boolean supportsPersistType(PersistType persistType)
  {
    // Gives the same answer as the base class default, for every value including null.
    return true;
  }
}
