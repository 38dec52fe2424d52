/*
 * Finds the console manager registered at the extension point and falls back to a manager that
 * reports the console unavailable, so callers never need a null check.
 */
package blackboard.platform.adminconsole;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Returns the {@link AdminConsoleManager} extension installed into the server.
 */
public class AdminConsoleManagerFactory
{
  private static final String EXTENSION_POINT = "blackboard.platform.adminConsoleManager";

  public static AdminConsoleManager getInstance()
  {
    Collection<AdminConsoleManager> extensions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT, true);
    if (!extensions.isEmpty())
    {
      // With several registered, the first one the collection's iterator yields wins.
      return extensions.iterator().next();
    }
    // A new fallback is built on each call when nothing is registered.
    return new NullAdminConsoleManager();
  }
}
