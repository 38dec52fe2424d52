/*
 * Wraps a user remove request as an operation; its execute and validate calls go to a
 * UserRemoveOperationHandler that each instance creates once.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Data Integration operation for User Remove Operations.
 */
public class UserRemoveOperation extends BaseRemoveOperation
{

  private UserRemoveOperationHandler _handler = null;

  /**
   * Default constructor
   */
  public UserRemoveOperation()
  {
    // The base remove operation receives this class's simple name.
    super(UserRemoveOperation.class.getSimpleName());
    _handler = new UserRemoveOperationHandler();
  }

  @Override
  public void execute(Log log)
  {
    _handler.handleOperation(this, log);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }

}
