/*
 * Requests removal of a term by batch UID; execute and validate hand this operation to its own
 * TermRemoveOperationHandler, which deletes or disables the term.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

public class TermRemoveOperation extends BaseRemoveOperation
{
  public TermRemoveOperation() {
    super(TermRemoveOperation.class.getSimpleName());
  }

  private TermRemoveOperationHandler _handler = new TermRemoveOperationHandler();

  @Override
  public void execute(Log l) {
    _handler.handleOperation(this, l);
  }

  @Override
  public List<ValidationWarning> validate() {
    return _handler.validateOperation(this);
  }
}
