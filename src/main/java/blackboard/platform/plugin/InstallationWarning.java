/*
 * Carries one warning message string, which getMessage returns unchanged.
 */
package blackboard.platform.plugin;

public class InstallationWarning
{
  String _msg;
  
  public InstallationWarning(String msg)
  {
    _msg = msg;
  }
  
  public String getMessage()
  {
    return _msg;
  }
}
