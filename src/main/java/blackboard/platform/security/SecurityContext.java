package blackboard.platform.security;

import blackboard.persist.Id;

/**
 * All secured contexts extend this interface
 * 
 * 
 */
public interface SecurityContext extends Entitled
{
  /**
   * Get the Id of security context
   *
   * @return The Id of this security context
   */
  public Id getContextId();
}
