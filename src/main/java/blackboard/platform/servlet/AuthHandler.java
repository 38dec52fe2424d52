package blackboard.platform.servlet;

/**
 * isAuthorized takes no arguments, so an implementation must find the current user and request on
 * its own.
 */
public interface AuthHandler
{
  /**
   * Logic to determine if the user has authorization to access the resource.
   * 
   * @return true if the user is authorized
   */
  public boolean isAuthorized();

}
