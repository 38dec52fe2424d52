/*
 * Unchecked exception for list management failures, with a message and an optional cause.
 */
package blackboard.platform.listmanager.service;

public class ListManagementException extends RuntimeException
{
  public ListManagementException(String exceptionMsg)
  {
    super(exceptionMsg);
  }
  
  public ListManagementException(String exceptionMsg, Throwable cause)
  {
    super(exceptionMsg, cause);
  }
}
