/*
 * Learn object type for associating observers. It takes its display name from the data_integration
 * bundle, returns new associate-observer operations for persist and for remove, and reports its
 * fixed TYPE key. Remove and persist types keep the base class default of accepting every type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.AssociateObserverOperation;
import blackboard.platform.dataintegration.operationdefinition.AssociateObserverRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.util.BundleUtil;

/**
 * A learn type for associating observers.
 */
@PublicAPI
public class AssociateObserverLearnObjectType extends  BaseDataIntegrationLearnObjectType
{
  /**
   * Key that getType returns for this learn type.
   */
  public static final String TYPE = "blackboard.platform.associateObserverLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.associate.observer");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    // A fresh instance per call; the base class reflects over its Attribute fields to build and
    // cache the attribute metadata once.
    return new AssociateObserverOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new AssociateObserverRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }
}
