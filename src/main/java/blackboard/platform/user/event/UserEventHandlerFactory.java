/*
 * Gets the logout UserEventHandler by asking the extension registry for the extension registered
 * under a fixed id. The result is null when no registry is available.
 */
package blackboard.platform.user.event;

import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * Gets an instance of a UserEventHandler.
 */
@Deprecated
public class UserEventHandlerFactory
{
  public static UserEventHandler getLogoutHandlerInstance()
  {
    ExtensionRegistry er = ExtensionRegistryFactory.getInstance();
    UserEventHandler ueh = null;

    if (er != null)
      ueh = (UserEventHandler) er.getExtension("blackboard.platform.logoutEventHandler");

    return ueh;
  }
}
