package blackboard.platform.user.event;

/**
 * Listens to and receives user events.
 */
@Deprecated
public interface UserEventListener
{
  /**
   * Extension point id for logout listeners, separate from the handler id the factory looks up.
   */
  public static final String LOGOUT_EXTENSION_POINT = "blackboard.platform.logoutEventListener";

  /**
   * Receives notification of a logout.
   * 
   * @param event
   */
  public void logout(UserEvent event);
}
