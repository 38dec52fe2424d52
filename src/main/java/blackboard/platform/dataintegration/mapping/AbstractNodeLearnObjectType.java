/*
 * Learn object type for institutional hierarchy nodes. It hands out node persist and remove
 * operations, accepts only the DELETE remove type, and keeps the base class default of accepting
 * every persist type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.NodePersistOperation;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.NodeRemoveOperation;

public abstract class AbstractNodeLearnObjectType extends BaseDataIntegrationLearnObjectType
{

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // A new operation is built on each call, so callers never share operation state; the base
    // class reads this instance's Attribute fields once to build its cached metadata.
    return new NodePersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new NodeRemoveOperation();
  }

  /** SIS integration can only delete nodes. */
  @Override
  public boolean supportsRemoveType(RemoveType removeType)
  {
    // Any other RemoveType, or null, gives false.
    return removeType == RemoveType.DELETE;
  }
}
