/*
 * Represents removal of a user's secondary institution role. execute and validate both delegate to
 * a SecondaryInstRolesRemoveOperationHandler created for each instance, which receives this object
 * itself.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * The Class SecondaryInstRolesRemoveOperation.
 */
public class SecondaryInstRolesRemoveOperation extends BaseRemoveOperation {
    
    /** The _handler. */
    private SecondaryInstRolesRemoveOperationHandler _handler = new SecondaryInstRolesRemoveOperationHandler();

    /**
     * Instantiates a new secondary inst roles remove operation.
     */
    public SecondaryInstRolesRemoveOperation() 
    {
        super(SecondaryInstRolesRemoveOperation.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Log log) 
    {
        // Execution errors are whatever the handler raises; none are caught here.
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
