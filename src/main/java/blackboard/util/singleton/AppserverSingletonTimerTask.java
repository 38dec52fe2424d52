package blackboard.util.singleton;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.FileUtil;

/**
 * A {@link SingletonTimerTask} that is distinguished from other such tasks by its appserver.
 * It is expected that many appservers can be connecting to the same database, and this class
 * allows singleton tasks to be node-unique.
 * <p/>
 * The name of the appserver is pulled from the {@code bbconfig.appserver.machinename} setting.
 *
 * @see SingletonTimerTask
 */
public abstract class AppserverSingletonTimerTask extends SingletonTimerTask
{

  /**
   * Initializes the object with a wrapped ID, making it node-specific for this node.
   *
   * @param lockId the base ID, from which the node-specific ID is derived
   */
  public AppserverSingletonTimerTask(final String lockId)
  {
    // Each appserver derives its own lock ID, so the task runs once per node rather than once
    // across all nodes.
    super(getNodeSpecificLockId(lockId));
  }

  /**
   * Generates a node-specific ID based on the appserver name.
   *
   * @param lockId the base ID
   * @return      the node-specific ID
   */
  private static String getNodeSpecificLockId(final String lockId)
  {
    // The result is the base ID, a dot, then the escaped machine name. For example, base "purge"
    // on machine "app1" gives "purge." followed by the escaped "app1".
    final String hostname =
        ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.machinename");
    final StringBuilder sb = new StringBuilder();
    sb.append(lockId);
    sb.append(".");

    // just in case weird characters got in there, sanitize the appserver name
    sb.append(FileUtil.escapeFileName(hostname));

    return sb.toString();
  }
}
