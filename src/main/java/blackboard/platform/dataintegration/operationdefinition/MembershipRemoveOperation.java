/*
 * Represents the removal of one course membership; both execute and validate pass this operation
 * to the MembershipRemoveOperationHandler that each instance creates for itself.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

public class MembershipRemoveOperation extends BaseRemoveOperation {

    private MembershipRemoveOperationHandler _handler = new MembershipRemoveOperationHandler();

    public MembershipRemoveOperation() {
        // The simple class name, MembershipRemoveOperation, is what gets passed up as the
        // operation type.
        super(MembershipRemoveOperation.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Log l) {
        _handler.handleOperation(this, l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ValidationWarning> validate() {
        return _handler.validateOperation(this);
    }

}
