/*
 * An observer-association remove request that hands execution and validation to its own
 * AssociateObserverRemoveOperationHandler. The batch uid and remove type, DISABLE unless set, come
 * from BaseRemoveOperation.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

public class AssociateObserverRemoveOperation extends BaseRemoveOperation {

    public AssociateObserverRemoveOperation()
    {
        super(AssociateObserverRemoveOperation.class.getSimpleName());
    }

    private AssociateObserverRemoveOperationHandler _handler = new AssociateObserverRemoveOperationHandler();

    @Override
    public void execute(Log l)
    {
        _handler.handleOperation(this, l);
    }

    @Override
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }
}
