/*
 * Adapts Velocity's LogChute logging to the platform's default log by translating Velocity's
 * integer levels to and from platform Verbosity values through the LogLevel enum. Call init before
 * any other method, because _log stays null until then.
 */
package blackboard.persist.impl.external;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.platform.log.LogServiceFactory;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

public class BbLogChute implements LogChute
{
  public void init(RuntimeServices rs) throws Exception
  {
    _log = LogServiceFactory.getInstance().getDefaultLog();
  }

  public boolean isLevelEnabled(int level)
  {
    // The log's own verbosity is converted to a level number, and a level at or above it is
    // enabled. With a WARNING log the threshold is 2, so level 1 (info) is off and level 3 (error)
    // is on.
    Verbosity verbosity = _log.getVerbosityLevel();
    if (LogLevel.fromVerbosity(verbosity).toLevel() <= level)
      return true;
    return false;
  }

  public void log(int level, String msg)
  {
    _log.log(msg, LogLevel.fromLevel(level).toVerbosity());
  }

  public void log(int level, String msg, Throwable t)
  {
    _log.log(msg, t, LogLevel.fromLevel(level).toVerbosity());
  }

  private Log _log = null;

  /**
   * Levels are numbered 0 to 3 in order of rising severity, and isLevelEnabled depends on that
   * order for its comparison.
   */
  private enum LogLevel
  {
    Debug(0, Verbosity.DEBUG),
    Info(1, Verbosity.INFORMATION),
    Warning(2, Verbosity.WARNING),
    Error(3, Verbosity.ERROR);

    private int _level;
    private Verbosity _verbosity;

    LogLevel(int level, Verbosity verbosity)
    {
      _level = level;
      _verbosity = verbosity;
    }

    public static LogLevel fromLevel(int level)
    {
      LogLevel logLevel = null;
      for (LogLevel tmp : values())
      {
        if (tmp.toLevel() == level)
        {
          logLevel = tmp;
          break;
        }
      }
      // Any level other than 0 to 3 or -1 throws a RuntimeException, and that exception reaches
      // the callers of log.
      if (logLevel == null)
      {
        // Level -1 is logged as debug
        if (level == -1)
          logLevel = Debug;
        else
          throw new RuntimeException("");
      }
      return logLevel;
    }

    public static LogLevel fromVerbosity(Verbosity verbosity)
    {
      LogLevel logLevel = null;
      for (LogLevel tmp : values())
      {
        if (tmp.toVerbosity() == verbosity)
        {
          logLevel = tmp;
          break;
        }
      }
      // Any verbosity with no enum entry other than FATAL throws a RuntimeException, and that
      // exception reaches the callers of isLevelEnabled.
      if (logLevel == null)
      {
        // FATAL has no level of its own and is treated as error
        if (verbosity == Verbosity.FATAL)
          logLevel = Error;
        else
          throw new RuntimeException("");
      }
      return logLevel;
    }

    public int toLevel()
    {
      return _level;
    }

    public Verbosity toVerbosity()
    {
      return _verbosity;
    }
  }
}
