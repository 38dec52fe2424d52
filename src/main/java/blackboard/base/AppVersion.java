package blackboard.base;

/**
 * Names an application, its type and its version, e.g. ("blackboard", "bb", "6.x"). Persistence
 * bindings are chosen by it.
 */
public class AppVersion
{
  private final String _appName;
  private final String _type;
  private final String _versionNum;

  public AppVersion(String appName, String type, String versionNum)
  {
    _appName = appName;
    _type = type;
    _versionNum = versionNum;
  }

  public String getAppName()
  {
    return _appName;
  }

  public String getType()
  {
    return _type;
  }

  public String getVersionNum()
  {
    return _versionNum;
  }

  @Override
  public String toString()
  {
    return _appName + ":" + _type + ":" + _versionNum;
  }
}
