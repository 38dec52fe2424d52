/*
 * Exception type for gradebook item grade lookups; each constructor passes its arguments unchanged
 * to NotificationSystemException.
 */
package blackboard.ls.ews;

/**
 * Occurs when a grade book item's  grade couldn't be queried 
 * 
 */
public class GradebookItemGradeException extends NotificationSystemException
{

    public GradebookItemGradeException()
    {
        super();
    }

    public GradebookItemGradeException(String oArg0)
    {
        super(oArg0);
    }

    public GradebookItemGradeException(String oArg0, Throwable oArg2)
    {
        super(oArg0, oArg2);
    }

    public GradebookItemGradeException(Throwable oArg0)
    {
        super(oArg0);
    }

    /**
     * The message, its parameter array and the cause all go to the parent constructor as given.
     */
    public GradebookItemGradeException(String oArg0, String[] oArg1,
            Throwable oArg2)
    {
        super(oArg0, oArg1, oArg2);
    }

    /**
     * Same as the three-argument form, but without a cause.
     */
    public GradebookItemGradeException(String oArg0, String[] oArg1)
    {
        super(oArg0, oArg1);
    }

    

}
