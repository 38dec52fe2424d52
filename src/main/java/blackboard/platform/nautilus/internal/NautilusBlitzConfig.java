/*
 * Serializable settings for a bulk notification run over one course or a set of courses. It
 * carries the data type, source name, host name, logger factory, task title and id, and whether
 * the run came from the command line. The course id and task id getters fill their fields lazily,
 * so their first call can change the object's state.
 */
package blackboard.platform.nautilus.internal;

import blackboard.util.ILoggerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.Serializable;
import java.util.Set;

public class NautilusBlitzConfig implements Serializable
{
  private static final long serialVersionUID = 4484855369623973313L;

  private String _courseId;

  private Set<String> _courseIdsSet;

  private String _blitzDataType;

  private String _hostName;

  private String _sourceName;

  private boolean _isCommandLineRequest = false;

  private ILoggerFactory _loggerFactory;

  private String _taskTitle;

  private String _taskId;

  private boolean _checkUserSettings = false;

  /**
   * Single-course form; the host name is set only through this constructor or setHostName.
   */
  public NautilusBlitzConfig(String courseId, String blitzDataType, String hostName, String sourceName, boolean isCommandLineRequest)
  {
    this._courseId = courseId;
    this._blitzDataType = blitzDataType;
    this._hostName = hostName;
    this._sourceName = sourceName;
    this._isCommandLineRequest = isCommandLineRequest;
  }

  /**
   * Multi-course form; the course id stays unset until getCourseId takes it from a one-element
   * set.
   */
  public NautilusBlitzConfig(Set<String> courseIdsSet, String blitzDataType, String sourceName, boolean isCommandLineRequest)
  {
    this._courseIdsSet = courseIdsSet;
    this._blitzDataType = blitzDataType;
    this._sourceName = sourceName;
    this._isCommandLineRequest = isCommandLineRequest;
  }

  public String getHostName()
  {
    return _hostName;
  }

  public void setHostName(String name)
  {
    this._hostName = name;
  }

  public boolean getIsCommandLineRequest()
  {
    return _isCommandLineRequest;
  }

  public void setIsCommandLineRequest(boolean commandLineRequest)
  {
    this._isCommandLineRequest = commandLineRequest;
  }

  public String getSourceName()
  {
    return _sourceName;
  }

  public void setSourceName(String name)
  {
    _sourceName = name;
  }

  public ILoggerFactory getLoggerFactory()
  {
    return _loggerFactory;
  }

  public void setLoggerFactory(ILoggerFactory factory)
  {
    _loggerFactory = factory;
  }

  public String getBlitzDataType()
  {
    return _blitzDataType;
  }

  /**
   * When no single id was given and the set holds exactly one id, that id is copied into _courseId
   * and returned from then on. With no set, an empty set or several ids, the result stays empty or
   * null.
   */
  public String getCourseId()
  {
    if (StringUtil.isEmpty(_courseId))
    {
      // then we process not only one course
      if (_courseIdsSet != null && _courseIdsSet.size() == 1)
      {
        _courseId = _courseIdsSet.iterator().next();
      }
    }
    return _courseId;
  }

  public Set<String> getCourseIdsSet()
  {
    return _courseIdsSet;
  }

  /**
   * Returns the set's toString when it holds two or more ids, for example "[a, b]"; otherwise
   * returns the single course id from getCourseId.
   */
  public String getAllCourseIds()
  {
    String idString = getCourseId();
    if (_courseIdsSet != null && _courseIdsSet.size() > 1)
      idString = _courseIdsSet.toString();

    return idString;
  }

  public String getTaskTitle()
  {
    return _taskTitle;
  }

  public void setTaskTitle(String title)
  {
    this._taskTitle = title;
  }

  /**
   * Generates a UUID on the first call when no id was set, then keeps returning that same value;
   * setTaskId can replace it.
   */
  public String getTaskId()
  {
    if (StringUtil.isEmpty(_taskId))
      _taskId = UuidFactory.createUuid();
    return _taskId;
  }

  public void setTaskId(String id)
  {
    this._taskId = id;
  }

  public void setCheckUserSettings(boolean checkUserSettings)
  {
    this._checkUserSettings = checkUserSettings;
  }
}
