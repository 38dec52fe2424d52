/*
 * Checked exception that tags each failure with an ErrorKey so callers can branch on the kind of
 * tool-settings problem rather than parse the message. Constructors that take no key set Generic,
 * and the key can be read or replaced after construction.
 */
package blackboard.data.navigation;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;

@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public class ToolSettingsException extends Exception
{
  private static final long serialVersionUID = -6890352448351055952L;

  public enum ErrorKey {UnsupportedTypeForTool, CannotOverrideLockedSetting, HierarchyUnavailable, Generic};
  /**
   * Starts as Generic, so the key is null only when null is passed to a constructor or to
   * setErrorKey.
   */
  private ErrorKey _errorKey = ErrorKey.Generic;
  
  /**
   * Leaves message and cause unset, so getMessage returns null and only the key describes the
   * failure.
   */
  public ToolSettingsException(ErrorKey errorKey)
  {
    _errorKey = errorKey;
  }

  /**
   * Exception(Throwable) builds the message from cause.toString() when the cause is non-null.
   */
  public ToolSettingsException(Throwable cause)
  {
    super(cause);
    _errorKey = ErrorKey.Generic;
  }

  public ToolSettingsException(String description)
  {
    super(description);
    _errorKey = ErrorKey.Generic;
  }
  
  public ToolSettingsException(ErrorKey errorKey, Throwable cause)
  {
    super(cause);
    _errorKey = errorKey;
  }

  public ToolSettingsException(ErrorKey errorKey, String description)
  {
    super(description);
    _errorKey = errorKey;
  }
  
  public ToolSettingsException(String description, Throwable cause)
  {
    super(description, cause);
    _errorKey = ErrorKey.Generic;
  }
  
  public ToolSettingsException(ErrorKey errorKey, String description, Throwable cause)
  {
    super(description, cause);
    _errorKey = errorKey;
  }

  public ErrorKey getErrorKey()
  {
    return _errorKey;
  }

  public void setErrorKey(ErrorKey errorKey)
  {
    _errorKey = errorKey;
  }

}
