/*
 * Describes the cross-list learn object type. It gives a fixed type key, a display name from the
 * data_integration bundle, and new cross-list persist and remove operations. No further setup is
 * applied to them.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.CrossListPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.CrossListRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class CrossListLearnObjectType extends BaseDataIntegrationLearnObjectType
{

  /**
   * Key returned by getType and used to identify this learn object type.
   */
  public static final String TYPE = "blackboard.platform.crossListLearnObjectType";

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.crossList");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // No service type or level is set, unlike the course and category types.
    return new CrossListPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new CrossListRemoveOperation();
  }
}
