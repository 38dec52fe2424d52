package blackboard.platform.dataintegration;

import blackboard.platform.log.LogService.Verbosity;

/**
 * Log levels of a data integration, from least to most severe. The ordinal is what gets stored,
 * and each name is also a valid external {@link Verbosity} string.
 */
public enum LogLevel
{
  DEBUG, INFORMATION, WARNING, ERROR;

  public static LogLevel fromOrdinal( int ordinal )
  {
    return values()[ ordinal ];
  }

  /**
   * Fatal and audit messages are kept as errors.
   */
  public static LogLevel fromVerbosity( Verbosity verbosity )
  {
    if ( Verbosity.DEBUG.equals( verbosity ) )
    {
      return DEBUG;
    }
    if ( Verbosity.INFORMATION.equals( verbosity ) )
    {
      return INFORMATION;
    }
    if ( Verbosity.WARNING.equals( verbosity ) )
    {
      return WARNING;
    }
    return ERROR;
  }
}
