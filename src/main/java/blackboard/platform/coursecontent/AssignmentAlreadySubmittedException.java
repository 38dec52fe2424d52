package blackboard.platform.coursecontent;

import blackboard.base.NestedException;

/**
 * Exception thrown when a student already submitted work on their assignment...
 *
 */
public class AssignmentAlreadySubmittedException extends NestedException
{
    /**
     * SVUID
     */
    private static final long serialVersionUID = 1L;
    /**
     * AssignmentAlreadySubmittedException default constructor
     */
    public AssignmentAlreadySubmittedException()
    {
        // The default constructor passes an empty message rather than null, so callers reading the
        // message get an empty string.
        super("");
    }

    /**
     * AssignmentAlreadySubmittedException constructor with message
     *
     * @param reason reason
     */
    public AssignmentAlreadySubmittedException(String reason)
    {
        super(reason);
    }

}
