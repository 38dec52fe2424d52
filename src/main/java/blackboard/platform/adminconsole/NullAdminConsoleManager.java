package blackboard.platform.adminconsole;

/**
 * Stands for the console when no plug-in provides it.
 */
public class NullAdminConsoleManager implements AdminConsoleManager
{
  @Override
  public boolean isAdminConsoleAvailable()
  {
    return false;
  }
}
