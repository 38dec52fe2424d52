package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.log.Log;
import blackboard.util.BundleUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Handles NodeRemoveOperation.
 */
public class NodeRemoveOperationHandler extends BaseOperationHandler<NodeRemoveOperation>
{
  /**
   * A static manager is shared by all handler instances.
   */
  private static NodeManager _manager = NodeManagerFactory.getHierarchyManager();

  /**
   * Handles the operation by loading the node with the operation's batchUID and deleting that node.
   * Fails if no node with that batchUID exists.
   */
  public void handleOperation(final NodeRemoveOperation op, final Log log)
  {
    try
    {
      Node node = _manager.loadNodeByBatchUid(op.getBatchUid().get());
      // deleteNodes takes a list, so the single id is wrapped. Root-node deletion is not checked
      // here, only in validateOperation.
      _manager.deleteNodes(Arrays.asList(new Id[]{node.getNodeId()}));

      log.logInfo("Node '" + node.getIdentifier() + "' removed successfully.");
    }
    catch (KeyNotFoundException e)
    {
      // This catch must precede the generic one so that a missing node gets its own message.
      throw new OperationHandlerException("Failed to handle MultiInstNodeRemoveOperation. " +
                                          "Node with specified batchUid could not be found", e);
    }
    catch (Exception e)
    {
      throw new OperationHandlerException("Failed to handle MultiInstNodeRemoveOperation", e);
    }
  }

  /**
   * Adds warnings to list of current warnings if removing a node results in any of the following:
   * -removeType is set to disable
   * -the batchUid set on the remove op refers to the root node
   * -the batchUid is invalid
   */
  public List<ValidationWarning> validateOperation(final NodeRemoveOperation op)
  {
    List<ValidationWarning> warnings = super.validateOperation(op);

    // Only DISABLE is flagged; every other remove type is accepted here.
    if(op.getRemoveType() == RemoveType.DISABLE)
    {
      warnings.add(new ValidationWarning("removeType",
                    BundleUtil.getMessage("data_integration", "di.error.node.remove.disable.unsupported")));
    }
    // An unset batch UID skips the lookup and adds no warning here.
    if(op.getBatchUid().isSet())
    {
      try
      {
        Node node = _manager.loadNodeByBatchUid(op.getBatchUid().get());
        if(_manager.isRootNode(node.getNodeId()))
        {
          // Warnings are keyed "nodeBatchUid", not "batchUid".
          warnings.add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration", "di.error.node.remove.rootNode.deletion")));
        }
      }
      catch(KeyNotFoundException knf)
      {
        warnings.add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration", "di.error.node.remove.batchuid.invalid")));
      }
      catch(PersistenceException pe)
      {
        // The PersistenceException cause is not attached.
        throw new OperationHandlerException("Error determining if node to delete is the root node");
      }
    }
    return warnings;
  }
}
