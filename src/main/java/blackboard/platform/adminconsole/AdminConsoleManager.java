package blackboard.platform.adminconsole;

/**
 * The administration console, a plug-in that adds its own pages to the administrator panel.
 */
public interface AdminConsoleManager
{
  /**
   * @return whether the console is installed and may be offered
   */
  boolean isAdminConsoleAvailable();
}
