/*
 * Unchecked exception that VirtualInstallationManager throws when lookups fail or count queries
 * fail.
 */
package blackboard.platform.vxi.service;

public class VirtualSystemException extends RuntimeException
{
  public VirtualSystemException()
  {}
  
  public VirtualSystemException(String msg)
  {
    super(msg);
  }
}
