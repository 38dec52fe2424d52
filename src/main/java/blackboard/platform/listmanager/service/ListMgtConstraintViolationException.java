/*
 * Unchecked exception for violated list constraints; it extends RuntimeException directly, so
 * catching ListManagementException never catches it.
 */
package blackboard.platform.listmanager.service;

public class ListMgtConstraintViolationException extends RuntimeException
{
  public ListMgtConstraintViolationException(String exceptionMessage)
  {
    super(exceptionMessage);
  }
  
  public ListMgtConstraintViolationException(String exceptionMessage, Throwable cause)
  {
    super(exceptionMessage, cause);
  }
}
