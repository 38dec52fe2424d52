/*
 * Creates or updates the link between a user and a hierarchy node from a data-integration persist
 * operation, and checks such operations before they run. handleOperation resolves user and node
 * ids from their batch uids, reads any stored association batch uid and resolves the data source.
 * It then either rewrites only the data source key of an existing association or inserts a new one
 * under the operation's batch uid. validateOperation turns unresolvable batch uids, an invalid
 * data source and a root-node target into warnings, and enforceConstraintViolation limits which
 * constraints apply outside a create.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerUtil;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.List;

public class UserAssociationPersistOperationHandler
    extends AssociationPersistOperationHandler<UserAssociationPersistOperation>
{

  private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
  private NodeManager _nodeManager = NodeManagerFactory.getHierarchyManager();

  /**
   * All association calls here are limited to users through this type.
   */
  private static final ObjectType O_TYPE = ObjectType.User;

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleOperation(UserAssociationPersistOperation op, Log log)
  {

    String batchUid = null;
    try
    {
      Id userId = getUserId(op);
      Id nodeId = getNodeId(op);
      // The stored batch uid, if there is one, is what the finally block writes back onto the
      // operation.
      batchUid = _assocManager.loadAssociationBatchUID(userId, O_TYPE, nodeId);

      Id dsId = setDataSourceId(batchUid, op);

      if (OperationHandlerUtil.isObjNodeAssociationUpdate(userId, nodeId, O_TYPE))
      {
        // Association when updated would only involve update of datasource
        _assocManager.updateAssociationDataSourceKey(O_TYPE, userId, nodeId, dsId);
      }
      else
      {
        // User associations are created with a null primary indicator, and the operation's own
        // batch uid becomes the association's identifier.
        _assocManager.associateToNodeForSIS(userId, O_TYPE, nodeId, dsId, op.getBatchUid().get(), null);
      }

      log.logInfo("UserAssociation '" + op.getUserBatchUid().get() + "' with node '"
          + op.getNodeBatchUid().get() + "' was processed successfully.");
    }
    catch (IllegalStateException e)
    {
      log.logWarning(e.getMessage());
      throw new OperationHandlerException("CoursePersistOperation failed.", e);
    }
    catch (Exception e)
    {
      // There is no separate catch for OperationHandlerException here, so one raised inside the
      // try is also logged and wrapped by this block.
      String msg = "An error occurred while processing UserAssociationPersistOperation";
      log.logError(msg, e);
      throw new OperationHandlerException(msg, e);
    }
    finally
    {
      // Update the operation's BatchUid with the stored association batch uid
      if (StringUtil.notEmpty(batchUid))
      {
        // Runs even on failure, and only for a non-empty stored uid.
        op.getBatchUid().set(batchUid);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ValidationWarning> validateOperation(UserAssociationPersistOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);

    // The data source batch uid is checked only when it is set; an unset one is left to the
    // IsValueSet constraint.
    if (op.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
    {
      warnings.add(new ValidationWarning("dataSourceBatchUid", BundleUtil.getMessage("data_integration", "di.error.dataSourceId.invalid")));
    }

    try
    {
      // The user id is resolved only to test that the user exists and is not kept; there is no
      // check against the stored association on update.
      if (op.getUserBatchUid().isSet() && null == getUserId(op))
      {
        warnings.add(new ValidationWarning("userBatchUid", BundleUtil.getMessage("data_integration", "di.error.userAssoc.userBatchUid.invalid")));
      }

      Id nodeId = null;
      if (op.getNodeBatchUid().isSet())
      {
        nodeId = getNodeId(op);
        if (null == nodeId)
        {
          warnings
              .add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration",
                  "di.error.association.nodeBatchUid.invalid")));
        }
      }

      // Linking a user to the root node is reported as a warning.
      if (_nodeManager.isRootNode(nodeId))
      {
        warnings.add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration",
            "di.error.userAssoc.associate.rootNode")));
      }
    }
    catch (PersistenceException e)
    {
      // Persistence failures stop validation instead of becoming warnings.
      throw new OperationHandlerException("Error loading user or node to validate UserAssociationOperation.");
    }

    return warnings;
  }

  /**
   * Loads the user by its batch uid.
   * 
   * @param op
   * @return the user id, or null if not found
   * @throws PersistenceException
   */
  @SuppressWarnings("deprecation")
  private Id getUserId(UserAssociationPersistOperation op) throws PersistenceException
  {
    try
    {
      // Only KeyNotFoundException maps to null; other persistence errors go to the caller.
      User user = UserDbLoader.Default.getInstance().loadByBatchUid(op.getUserBatchUid().get());
      return user.getId();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Loads the node by its batch uid.
   * 
   * @param op
   * @return the node id, or null if not found
   * @throws PersistenceException
   */
  private Id getNodeId(UserAssociationPersistOperation op) throws PersistenceException
  {
    try
    {
      // Same rule for nodes: a missing node gives null, and other errors go to the caller.
      Node node = _nodeManager.loadNodeByBatchUid(op.getNodeBatchUid().get());
      return node.getNodeId();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Enforce the validation rules
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    UserAssociationPersistOperation cpo = (UserAssociationPersistOperation) cv.getTarget();
    // Every violation counts on create; otherwise only IsValueSet violations other than the one on
    // dataSourceBatchUid count. So on update the 256-character limit on the data source is not
    // enforced, but a missing userBatchUid still is.
    if (cpo.getPersistType() != PersistType.CREATE)
    {
      if (!(cv.getConstraint() instanceof IsValueSet) || "dataSourceBatchUid".equals(cv.getPropertyName()))
        return false;
    }

    return true;
  }
}
