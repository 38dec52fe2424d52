/*
 * Declares a serializable factory whose getLogger method supplies an ILogger.
 */
package blackboard.util;

import java.io.Serializable;

public interface ILoggerFactory extends Serializable
{
  public ILogger getLogger();
}
