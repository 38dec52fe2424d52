package blackboard.platform.plugin;

/**
 * <b>Description:</b><br>
 *Exception thrown when the version of a plugin is too high to be downloaded
 */
public class MaxVersionException extends Exception
{

  /**
   * The package that exceeded the allowed version. It can be replaced after construction.
   */
  PackageInstaller _badPackage;

  public MaxVersionException(final String msg, final PackageInstaller packageInstaller)
  {
    super(msg);
    _badPackage=packageInstaller;
  }

  public PackageInstaller getBadPackage()
  {
    return _badPackage;
  }

  public void setBadPackage(final PackageInstaller badPackage)
  {
    _badPackage = badPackage;
  }

}
