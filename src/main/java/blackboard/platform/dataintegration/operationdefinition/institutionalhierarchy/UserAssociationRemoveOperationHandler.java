package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.util.BundleUtil;

import java.util.List;

/**
 * Removes a user-to-node association found by the operation's batch uid. Validation accepts only
 * the DELETE remove type.
 */
public class UserAssociationRemoveOperationHandler
    extends BaseOperationHandler<UserAssociationRemoveOperation>
{
  private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
  private static final ObjectType O_TYPE = ObjectType.User;

  @Override
  public void handleOperation(UserAssociationRemoveOperation op, Log log)
  {

    try
    {
      NodeAssociationBean assocToRemove = _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
      // The data source comes from the stored association, not from the operation.
      _assocManager.dissociateFromNodeForSIS(assocToRemove.getObjectId(), O_TYPE, assocToRemove.getNodeId(), assocToRemove.getDataSourceId());

      log.logInfo("UserAssociation was removed successfully.");
    }
    catch (Exception e)
    {
      String msg = "An error occurred while processing UserAssociationRemoveOperation";
      log.logError(msg, e);
      throw new OperationHandlerException(msg, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ValidationWarning> validateOperation(UserAssociationRemoveOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);

    // A wrong remove type adds a warning, but validation goes on so every problem is reported
    // together.
    if (op.getRemoveType() != RemoveType.DELETE)
    {
      warnings.add(new ValidationWarning("RemoveType", BundleUtil.getFormattedMessage("data_integration", "di.error.userAssoc.removeType.invalid", op.getRemoveType())));
    }

    try
    {
      // Loaded only to test that the association exists; the result is discarded. Only
      // PersistenceRuntimeException becomes a warning; other exceptions propagate.
      _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
    }
    catch (PersistenceRuntimeException e)
    {
      warnings.add(new ValidationWarning("batchUid", BundleUtil.getFormattedMessage("data_integration", "di.error.userAssoc.removeBatchUid.invalid")));
    }
    return warnings;
  }

  /**
   * Create a composite uid that contains the nodeId, userId, and dataSourceId
   * <p>
   * This assumes the user id that is passed in is an internal ID and not its external ID
   * 
   * @param nodeId
   * @param userId
   * @param dataSrcId
   * @return the composite uid
   */
  public static String getCompositeUid(Id nodeId, Id userId, Id dataSrcId)
  {
    // The caller must pass internal Ids; the parts are written in the fixed order node, user, data
    // source.
    return CompositeUidHandler.getAssociationBatchUid(nodeId, userId, dataSrcId);
  }



  private static class CompositeUidHandler
  {
    /**
     * The index order must match the argument order: 0 is node, 1 is user, 2 is data source.
     */
    private static final String[] ID_PREFIX = new String[] { "nodeId", "userId", "dataSourceId" };

    /**
     * Placed only between the three parts. Each prefix is joined straight to its id with no
     * separator.
     */
    private static final String SEPARATOR = "::";

    /**
     * Create composite uid from node id, user id and data source id.
     * 
     * @param nodeId
     *          node id
     * @param userId
     *          user id
     * @param dataSrcId
     *          data source id
     * @return batch uid with the format nodeId'nodeId.externalString'::userId'userId.externalString'::dataSourceId'dataSourceId.externalString'
     */
    private static String getAssociationBatchUid(Id nodeId, Id userId, Id dataSrcId)
    {
      // With external strings N, U and D, the result is "nodeIdN::userIdU::dataSourceIdD". All
      // three Ids must be non-null, or a NullPointerException is thrown.
      return ID_PREFIX[0] + nodeId.getExternalString() + SEPARATOR + ID_PREFIX[1] + userId.getExternalString() + SEPARATOR + ID_PREFIX[2] + dataSrcId.getExternalString();
    }
  }
}
