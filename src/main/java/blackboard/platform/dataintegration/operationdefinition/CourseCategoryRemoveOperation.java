/*
 * Operation that removes a course category by batch uid, passing both execution and validation to
 * a CourseCategoryRemoveOperationHandler.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Remove the given category
 */
public class CourseCategoryRemoveOperation extends BaseRemoveOperation
{
    private CourseCategoryRemoveOperationHandler _handler;

    public CourseCategoryRemoveOperation()
    {
        super(CourseCategoryRemoveOperation.class.getSimpleName());
        // Each operation builds its own handler when it is constructed.
        _handler = new CourseCategoryRemoveOperationHandler();
    }

    /** {@inheritDoc} */
    @Override
    public void execute(Log l)
    {
        _handler.handleOperation(this, l);
    }

    /** {@inheritDoc} */
    @Override
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }
}
