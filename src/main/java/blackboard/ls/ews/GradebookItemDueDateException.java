/*
 * Exception type for gradebook item due-date lookups; each constructor passes its arguments
 * unchanged to NotificationSystemException.
 */
package blackboard.ls.ews;

/**
 * Occurs when a grade book item's  due date couldn't be queried 
 * 
 */
public class GradebookItemDueDateException extends NotificationSystemException
{

    /**
     * Relies on the implicit no-argument NotificationSystemException constructor.
     */
    public GradebookItemDueDateException()
    {
    }

    public GradebookItemDueDateException(String pMessage)
    {
        super(pMessage);
    }

    public GradebookItemDueDateException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }

    public GradebookItemDueDateException(Throwable pCause)
    {
        super(pCause);
    }

    /**
     * The message, its parameter array and the cause all go to the parent constructor as given.
     */
    public GradebookItemDueDateException(String pMessage, String[] pParams,
            Throwable pCause)
    {
        super(pMessage, pParams, pCause);
    }

    public GradebookItemDueDateException(String pMessage, String[] pParams)
    {
        super(pMessage, pParams);
    }

    

}
