/*
 * Holds a request to remove one course and passes it to a CourseRemoveOperationHandler: execute
 * gives this operation and the log to the handler's handleOperation, and validate returns the
 * handler's warnings.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.platform.log.Log;

import java.util.List;

public class CourseRemoveOperation
        extends BaseRemoveOperation
{

    /**
     * The operation handler for this operation.
     */
    private CourseRemoveOperationHandler _handler = new CourseRemoveOperationHandler();

    /**
     * Creates the operation.
     */
    public CourseRemoveOperation()
    {
        super(CourseRemoveOperation.class.getSimpleName());
    }

    public void setServiceLevel(Course.ServiceLevel serviceLevel)
    {
        _serviceLevel = serviceLevel;
    }

    public Course.ServiceLevel getServiceLevel()
    {
        return _serviceLevel;
    }

    /**
     * Defaults to FULL; the handler checks only for COMMUNITY, which changes the operation name in
     * its log messages.
     */
    private Course.ServiceLevel _serviceLevel = Course.ServiceLevel.FULL;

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
