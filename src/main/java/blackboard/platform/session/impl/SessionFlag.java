package blackboard.platform.session.impl;

/**
 * How a session's folder is named: by the secure MD5 session id or by the MD5 session id, and
 * whether the folder sits under a directory named by the id's first two characters.
 */
public class SessionFlag
{
  private final boolean _usingSessionFolderBasedOnSecureMd5;
  private final boolean _requiresPrefix;

  public SessionFlag(boolean usingSessionFolderBasedOnSecureMd5, boolean requiresPrefix)
  {
    _usingSessionFolderBasedOnSecureMd5 = usingSessionFolderBasedOnSecureMd5;
    _requiresPrefix = requiresPrefix;
  }

  public boolean isUsingSessionFolderBasedOnSecureMd5()
  {
    return _usingSessionFolderBasedOnSecureMd5;
  }

  public boolean requiresPrefix()
  {
    return _requiresPrefix;
  }
}
