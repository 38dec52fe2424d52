/*
 * A serializable record of one user's conversion outcome: the user name, whether the conversion
 * succeeded, and a log message. All three are set in the constructor and can each be replaced
 * through a setter.
 */
package blackboard.platform.integration.service.impl;

import java.io.Serializable;

public class LmsUserConversionResult implements Serializable
{
  private static final long serialVersionUID = -3434407308356145422L;
  private String _userName;
  private boolean _converted;
  private String _logMessage;

  public LmsUserConversionResult(String userName, boolean converted, String logMessage)
  {
    _userName = userName;
    _converted = converted;
    _logMessage = logMessage;
  }

  public boolean isConverted()
  {
    return _converted;
  }

  public void setConverted(boolean converted)
  {
    _converted = converted;
  }

  public String getLogMessage()
  {
    return _logMessage;
  }

  /**
   * Replaces the single stored message; it does not append to it.
   */
  public void setLogMessages(String logMessage)
  {
    _logMessage = logMessage;
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String name)
  {
    _userName = name;
  }

}
