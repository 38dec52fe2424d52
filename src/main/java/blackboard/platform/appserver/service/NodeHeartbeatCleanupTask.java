package blackboard.platform.appserver.service;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * A TimerTask that invokes the NodeHeartbeatManager to clean stale nodes. This is a SingletonTimerTask.
 * This class should not be risky to modify or refactor as it has no logic.
 */
@BackendProcess
public class NodeHeartbeatCleanupTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.node.heartbeat.cleanup";
  
  /**
   * Default stale age handed to purgeStaleHeartbeatsAndNotify. It is also the fallback when the
   * configured value is not a number.
   */
  private static final Integer DEFAULT_NODE_HEARTBEAT_STALE = 86400;
  private static final Boolean DEFAULT_NODE_HEARTBEAT_BASED_CLEANUP_ENABLE = false;
  
  ConfigurationService _configService;
  /**
   * Static and loaded once by the first instance, with null meaning not yet loaded. Later
   * instances keep these values even if the configuration changes.
   */
  private static Integer NODE_HEARTBEAT_STALE;
  private static boolean NODE_HEARTBEAT_BASED_CLEANUP_ENABLE;
  
  /**
   * Constructor which sets the lock id and heartbeat staleness
   */
  public NodeHeartbeatCleanupTask()
  {
    super(LOCK_ID);
    if (null == NODE_HEARTBEAT_STALE)
    {
      _configService = ConfigurationServiceFactory.getInstance();
      String nodeHeartbeatPurgeAgeString = _configService.getBbProperty("bbconfig.node.heartbeat.stale",
          Integer.toString(DEFAULT_NODE_HEARTBEAT_STALE.intValue()));
      try
      {
        // A non-numeric setting, e.g. "1d", is logged and replaced by 86400.
        NODE_HEARTBEAT_STALE = Integer.parseInt(nodeHeartbeatPurgeAgeString);
      }
      catch (NumberFormatException nfe)
      {
        LogServiceFactory.getInstance().logError("Stale node heartbeat bb-config value was not in a proper number format. A default of '"
            + DEFAULT_NODE_HEARTBEAT_STALE + "' will be used instead.", nfe);
        NODE_HEARTBEAT_STALE = DEFAULT_NODE_HEARTBEAT_STALE;
      }
      // A missing property parses as false. Running in SaaS forces cleanup on regardless of the
      // enable setting.
      boolean learnInSaaS =  Boolean.parseBoolean(_configService.getBbProperty("bbconfig.learn.in.saas"));
      NODE_HEARTBEAT_BASED_CLEANUP_ENABLE = learnInSaaS || Boolean.parseBoolean(_configService.
        getBbProperty("bbconfig.node.heartbeat.based.cleanup.enable",DEFAULT_NODE_HEARTBEAT_BASED_CLEANUP_ENABLE.toString()));
    }
  }

  
  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.tasks.Task#execute()
   */
  @Override
  public void execute() throws Exception
  {
    // When disabled, nothing is purged or notified.
    if (NODE_HEARTBEAT_BASED_CLEANUP_ENABLE)
    {
      // Whenever the task is invoked it would first check each heartbeat's timestamp and purge the stale ones.
      NodeHeartbeatManager.Factory.getInstance().purgeStaleHeartbeatsAndNotify(NODE_HEARTBEAT_STALE);
    }
  }
}
