/*
 * Carries a request to take a child course out of its cross list; execute and validate both pass
 * this object to a handler that each operation instance creates for itself.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

public class CrossListRemoveOperation extends BaseRemoveOperation {

  private CrossListRemoveOperationHandler _handler = new CrossListRemoveOperationHandler();

  public CrossListRemoveOperation() {
    super(CrossListRemoveOperation.class.getSimpleName());
  }

  @Override
  public void execute(Log log) {
    _handler.handleOperation(this, log);
  }

  @Override
  public List<ValidationWarning> validate() {
    return _handler.validateOperation(this);
  }
}
