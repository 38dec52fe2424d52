/*
 * Contract for registering and unregistering this app server's heartbeat, for purging stale
 * heartbeats, and for reading the version, app server and node address from a heartbeat payload
 * string.
 */
package blackboard.platform.appserver.service;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.appserver.service.impl.NodeHeartbeatManagerImpl;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;

/**
 * Interface to manage app server node heartbeats.
 */
public interface NodeHeartbeatManager
{
  /**
   * Get the singleton instance of this class
   */
  @SuppressWarnings("unchecked")
  public static final IFactory<? extends NodeHeartbeatManager> Factory = SingletonFactory.getFactory(NodeHeartbeatManagerImpl.class);

  //Constants
  public static final String APP_SERVER_SERVICE_ID = "app_server";
  public static final String APP_SERVER_PAYLOAD_PREFIX = "app_server://";
  public static final String APP_SERVER_VERSION_PREFIX = "bb_version:";
  public static final String APP_SERVER_NODE_ADDRESS = "node_address:";

  public void registerAppServer();

  public void unregisterAppServer();

  /**
   * NodeHeartbeatCleanupTask passes the bbconfig.node.heartbeat.stale value here, or 86400 when
   * that value is unset or unparseable.
   */
  public void purgeStaleHeartbeatsAndNotify(int staleAge);

  /**
   * NodeVersionUtil treats a null result as failing the version check.
   */
  public Version getVersion(final String payload) throws VersionException;
  
  public String getAppServer(final String payload);
  
  public String getNodeAddress(final String payload);

}
