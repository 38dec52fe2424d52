package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.BaseRemoveOperation;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * NodeRemoveOperation indicates a node contained within the hierarchy should be removed.
 */
public class NodeRemoveOperation extends BaseRemoveOperation
{
  /**
   * Each operation owns its own handler.
   */
  private NodeRemoveOperationHandler _handler;
  public NodeRemoveOperation()
  {
    super(NodeRemoveOperation.class.getSimpleName());
    _handler = new NodeRemoveOperationHandler();
  }

  @Override
  public void execute(Log log)
  {
    // The handler deletes for any remove type; DISABLE is only flagged by validate.
    _handler.handleOperation(this, log);
  }

  /**
   * Validates the operation along the following rules:
   * If a user sets the operation to disable a node, a warning is added.
   * If the batchuid is set but is invalid or refers to the root node, a warning is added.
   */
  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }
}
