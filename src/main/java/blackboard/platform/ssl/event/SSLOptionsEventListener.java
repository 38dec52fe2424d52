package blackboard.platform.ssl.event;

import blackboard.platform.events.EventHandler;
import blackboard.util.SSLUtil;

/**
 * This listens for the SSL options to be updated.
 */
public interface SSLOptionsEventListener extends EventHandler
{

  /**
   * Extension point that implements this so operations can be added when SSL
   * options change.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.sslOptionsEventListener";

  /**
   * This fires when the system wide SSL mode changes.
   * 
   * @param sslMode
   */
  public void sslSystemWideUpdated(SSLUtil.Mode sslMode);

}
