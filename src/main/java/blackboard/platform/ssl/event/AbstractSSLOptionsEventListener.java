package blackboard.platform.ssl.event;

import blackboard.util.SSLUtil;

/**
 * Abstract SSL Options Event listener that allows someone to implement only
 * the event that they care about.
 * 
 */
public class AbstractSSLOptionsEventListener implements SSLOptionsEventListener
{

  /*
   * (non-Javadoc)
   * @see blackboard.platform.ssl.event.SSLOptionsEventListener#sslSystemWideUpdated(blackboard.util.SSLUtil.Mode)
   */
  public void sslSystemWideUpdated(SSLUtil.Mode sslMode)
  {
    // Nothing
  }

}
