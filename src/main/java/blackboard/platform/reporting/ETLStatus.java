package blackboard.platform.reporting;

import java.util.Date;

/**
 * The outcome of the latest runs of the reporting data refresh (ETL).
 *
 */
public class ETLStatus
{
  private Date _lastSuccessfulRuntime;
  private Date _lastUnsuccessfulRuntime;
  private String _errorMsg;

  /**
   * @return When the last successful run ended, or null if none did.
   */
  public Date getLastSuccessfulRuntime()
  {
    return _lastSuccessfulRuntime;
  }

  public void setLastSuccessfulRuntime(Date lastSuccessfulRuntime)
  {
    _lastSuccessfulRuntime = lastSuccessfulRuntime;
  }

  /**
   * @return When the last failed run ended, or null if none did.
   */
  public Date getLastUnsuccessfulRuntime()
  {
    return _lastUnsuccessfulRuntime;
  }

  public void setLastUnsuccessfulRuntime(Date lastUnsuccessfulRuntime)
  {
    _lastUnsuccessfulRuntime = lastUnsuccessfulRuntime;
  }

  /**
   * @return The error of the last failed run, or null.
   */
  public String getErrorMsg()
  {
    return _errorMsg;
  }

  public void setErrorMsg(String errorMsg)
  {
    _errorMsg = errorMsg;
  }
}
