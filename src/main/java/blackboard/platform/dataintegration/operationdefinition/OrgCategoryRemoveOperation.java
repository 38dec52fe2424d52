/*
 * Describes a request to delete or disable an organization category. It hands both execution and
 * validation to its own OrgCategoryRemoveOperationHandler, passing itself so the handler can read
 * the batch uid and remove type from it.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * The Class OrgCategoryRemoveOperation.
 */
public class OrgCategoryRemoveOperation extends BaseRemoveOperation {
    
    /** The _handler. */
    private OrgCategoryRemoveOperationHandler _handler = new OrgCategoryRemoveOperationHandler();

    /**
     * Instantiates a new org category remove operation.
     */
    public OrgCategoryRemoveOperation() 
    {
        super(OrgCategoryRemoveOperation.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Log log) 
    {
        // Failures surface as the handler's OperationHandlerException; nothing is caught here.
        _handler.handleOperation(this, log);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }
    
}
