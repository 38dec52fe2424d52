/*
 * Connects the user-association remove operation to its handler, passing itself as the operation
 * on each execute and validate call.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.BaseRemoveOperation;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Remove operation for user associations. Processing and validation are delegated to its
 * handler.
 */
public class UserAssociationRemoveOperation
    extends BaseRemoveOperation
{

  /**
   * Created with the operation, so each remove operation holds its own handler instance.
   */
  private UserAssociationRemoveOperationHandler _handler = new UserAssociationRemoveOperationHandler();

  public UserAssociationRemoveOperation()
  {
    super(UserAssociationRemoveOperation.class.getSimpleName());
  }

  /**
   * {@inheritDoc}
   */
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
