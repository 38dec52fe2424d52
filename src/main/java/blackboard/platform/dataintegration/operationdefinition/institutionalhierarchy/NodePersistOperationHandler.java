package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerUtil;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.institutionalhierarchy.service.BbNode;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.impl.NodeManagerUtil;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.BundleUtil;

import java.util.List;

/**
 * Handles NodePersistOperation.
 */
public class NodePersistOperationHandler extends BaseOperationHandler<NodePersistOperation>
{
  /**
   * A static manager is shared by all handler instances and obtained when the class loads.
   */
  private static NodeManager _manager = NodeManagerFactory.getHierarchyManager();

  /**
   * Attempts to find a node with the batch uid of the provided operation. If no such node exists,
   * a new node is created whose parent is the node identified by the parentBatchUid, or the root
   * node when no parentBatchUid is given. If the node exists and the parentBatchUid refers to a
   * different parent, the node is moved to that parent after saving.
   * The replacementBatchUid (if set) and the data source are set on the node being persisted.
   * Finally, the node is saved.
   */
  public void handleOperation(final NodePersistOperation op, final Log log)
  {
    // The finally block writes this value back to the operation's batch UID. A failure before
    // assignment therefore leaves the op's batch UID null.
    String batchUid = null;

    try
    {
      Node node = getNode(op, log);

      Node newParentNode = null;
      // A node loaded from storage has a valid id. A node built by getNode does not, and takes the
      // insert path.
      if(Id.isValidPkId(node.getNodeId()))
      {
        // On update, ignore-on-update fields are cleared before any op values are copied onto the
        // node.
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
        // The parent change is computed before saving, against the stored parent id.
        newParentNode = getNewParentNode(node, op);
        batchUid = node.getIdentifier();
      }
      else
      {
        // For a new node, an unset or null parentBatchUid places it under the root node.
        if(op.getParentBatchUid().isSet() && op.getParentBatchUid().get() != null)
        {
          // This is null when the parent batch UID matches no node. validateOperation warns about
          // that case.
          node.setParentId(getParentNodeId(op));
        }
        else
        {
          Node rootNode = _manager.loadRootNode();
          node.setParentId(rootNode.getNodeId());
        }
        batchUid = op.getBatchUid().get();
      }

      // set datasource
      BbNode bbNode = new BbNode();
      // The node's current data source id is seeded into a scratch BbNode. It passes through
      // setDataSourceId with the op, and the result is copied back.
      bbNode.getBbAttributes().setId("dataSourceId", node.getDataSourceId());
      setDataSourceId(bbNode, "dataSourceId", op);
      node.setDataSourceId(bbNode.getBbAttributes().getId("dataSourceId"));

      //set batchUid
      if(op.getReplacementBatchUid().isSet())
        node.setIdentifier(op.getReplacementBatchUid().get());
      else
        node.setIdentifier(batchUid);

      //set other properties from the op
      if(op.getName().isSet())
      {
        node.setName(op.getName().get());
      }
      if(op.getDescription().isSet())
      {
        node.setDescription(op.getDescription().get());
      }

      // save to persistence layer
      _manager.saveNode(node);

      log.logInfo("Node '" + node.getIdentifier() + "' processed successfully.");

      // move node
      if(newParentNode != null)
      {
        // Only existing nodes can have a new parent. The move runs after the save, so a failed
        // save leaves the node under its old parent.
        _manager.moveNode(node.getNodeId(), newParentNode.getNodeId());
        log.logInfo("Node '" + node.getIdentifier() + "' moved successfully to node " + newParentNode.getIdentifier() + ".");
      }
    }
    catch (IllegalStateException e)
    {
      // This comes from a persist-type mismatch in getNode, which has already logged it as an
      // error.
      log.logWarning(e.getMessage());
      throw new OperationHandlerException("MultiInstNodePersistOperation failed.", e);
    }
    catch (Exception e)
    {
      // "unknown" is used when the batch UID is unset or null.
      String theBatchUid = "unknown";
      if(op.getBatchUid().isSet() && op.getBatchUid().get() != null)
      {
        theBatchUid = op.getBatchUid().get();
      }

     log.logError("An error occurred while processing MultiInstNodePersistOperation for batchUid [" + theBatchUid + "]", e);
     throw new OperationHandlerException("MultiInstNodePersistOperation failed.", e);
    }
    finally
    {
      // This restores the pre-replacement batch UID, not replacementBatchUid, even when
      // replacementBatchUid was applied.
      op.getBatchUid().set(batchUid);
    }
  }

  /**
   * Validates the provided NodePersistOperation.
   * Returns a list of warnings based upon the parent and data source batchUid's
   */
  public List<ValidationWarning> validateOperation(final NodePersistOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);
    // The data source is checked only when set; a missing value is left to constraint validation.
    if (op.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
    {
      warnings.add(new ValidationWarning("dataSourceBatchUid", BundleUtil.getMessage("data_integration", "di.error.dataSourceId.invalid")));
    }
    try
    {
      // Parent checks run only for a set, non-null parentBatchUid.
      if(op.getParentBatchUid().isSet() && op.getParentBatchUid().get() != null)
      {
        // check parentBatchUid
        if(null == getParentNodeId(op))
        {
          warnings.add(new ValidationWarning("parentBatchUid", BundleUtil.getMessage("data_integration", "di.error.node.parentBatchUid.invalid")));
        }
        // when the node exists and op is for an update, check for valid move operation based on parentBatchUid
        else
        {
          Node node = null;
          try{
            // A missing node means an insert, so no move check is needed.
            node = _manager.loadNodeByBatchUid(op.getBatchUid().get());
          }
          catch(KeyNotFoundException knf)
          {
            // ignored
          }
          if(node != null)
          {
            Node newParentNode = getNewParentNode(node, op);
            if(newParentNode != null)
            {
              try{
                // Two error keys become warnings; any other move error aborts validation.
                NodeManagerUtil.validateMove(node.getNodeId(), newParentNode.getNodeId());
              }
              catch(InstitutionalHierarchyException me)
              {
                if(me.getErrorKey() == InstitutionalHierarchyException.ErrorKey.InvalidDestinationNodeForMove)
                  warnings.add(new ValidationWarning("parentBatchUid", BundleUtil.getMessage("data_integration", "di.error.node.move.invalid")));
                else if(me.getErrorKey() == InstitutionalHierarchyException.ErrorKey.InvalidUseOfRootNode)
                  warnings.add(new ValidationWarning("parentBatchUid", BundleUtil.getMessage("data_integration", "di.error.node.move.rootNode")));
                else
                  throw new OperationHandlerException("Error determining node move validity in MultiInstNodePersistOperation.", me);
              }
            }
          }
        }
      }
    }
    catch(PersistenceException pe)
    {
      // This also covers lookup failures inside getNewParentNode, including KeyNotFoundException.
      throw new OperationHandlerException("Error loading parent node to validate MultiInstNodePersistOperation.", pe);
    }
    return warnings;
  }

  /**
   * Loads Node from NodePersistOperation batchUid if possible, or creates one if it doesn't exist.
   */
  private Node getNode(NodePersistOperation op, Log log)
  {
    // Try to load the node
    Node node = null;
    try
    {
      node = _manager.loadNodeByBatchUid(op.getBatchUid().get());
    }
    catch (KeyNotFoundException e)
    {
      // If no node matching the provided batchUid is found, then create a new node.
      // null node is used to indicate if the node hasn't been found.
      node = null;
    }
    catch(PersistenceException pe)
    {
      // The PersistenceException cause is not attached.
      throw new OperationHandlerException("Error loading the node during the persistence operation.");
    }

    // depending on integration type, validate based on whether the node is new or exists
    switch(op.getPersistType())
    {
      case CREATE:
        // CREATE accepts only unknown batch UIDs and UPDATE only known ones. A mismatch raises
        // IllegalStateException, which handleOperation logs as a warning.
        if(null == node)
        {
          node = new Node();
        }
        else
        {
          String msg = "Can not update Hierarchy Node because record exists and integration is set to inserts only.";
          log.logError(msg);
          throw new IllegalStateException(msg);
        }
        break;
      case UPDATE:
        if(null == node)
        {
          String msg = "Can not insert Hierarchy Node because integration is set to updates only.";
          log.logError(msg);
          throw new IllegalStateException(msg);
        }
        break;
      case SMART_UPDATE:
        if(null == node)
          node = new Node();
        break;
    }
    return node;
  }

  /**
   * Returns null only when no node has the parent batch UID; other persistence errors propagate.
   */
  private Id getParentNodeId(NodePersistOperation op) throws PersistenceException
  {
    String batchUid = op.getParentBatchUid().get();
    try
    {
      Node parent = _manager.loadNodeByBatchUid(batchUid);
      return parent.getNodeId();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Returns the new parent node that this op would like to have the provided node moved to.
   * If the node is already under that parent then null is returned.
   * Otherwise the new parent node is loaded and returned.
   */
  private Node getNewParentNode(Node node, NodePersistOperation op) throws KeyNotFoundException, PersistenceException
  {
    Node newParentNode = null;
    // An unset or null parentBatchUid never requests a move.
    if(op.getParentBatchUid().isSet())
    {
      String parentBatchUid = op.getParentBatchUid().get();
      if(parentBatchUid != null)
      {
        // For a node with no parent id, the old value is null, so any given parent counts as a
        // change.
        String oldParentBatchUid = null == node.getParentId() ? null : _manager.loadNodeById(node.getParentId()).getIdentifier();
        // The comparison is on batch UID strings, so "A1" and "a1" are different parents.
        if(!parentBatchUid.equals(oldParentBatchUid))
        {
          // This throws KeyNotFoundException if the parent batch UID matches no node.
          newParentNode = _manager.loadNodeByBatchUid(parentBatchUid);
        }
      }
    }
    return newParentNode;
  }

  /**
   * Enforces all constraint violations for CREATE; otherwise only IsValueSet violations
   * on properties other than dataSourceBatchUid are enforced.
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    // This assumes every violation target is a NodePersistOperation.
    NodePersistOperation cpo = (NodePersistOperation)cv.getTarget();
    // Example: a 300-character name is enforced on CREATE but not on SMART_UPDATE. A missing name
    // blocks both.
    if(cpo.getPersistType() != PersistType.CREATE)
    {
      if(cv.getConstraint() instanceof IsValueSet && !"dataSourceBatchUid".equals(cv.getPropertyName()))
        return true;
      return false;
    }

    return true;
  }
}
