package blackboard.platform.appserver.service;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.appserver.service.impl.DeadNodeManagerImpl;

/**
 * Interface to manage dead nodes. A DeadNode records a node that has stopped sending heartbeats, so that its
 * stale entries can be cleaned up by a background task.
 */
public interface DeadNodeManager
{
  /**
   * Get the singleton instance of this class
   */
  @SuppressWarnings("unchecked")
  public static final IFactory<? extends DeadNodeManager> Factory = SingletonFactory.getFactory(DeadNodeManagerImpl.class);

  /**
   * Tries to add a DeadNode using the given information if it does not exist based on machineName and fullhostname.
   *
   * @param machineName
   *          - Unique name of the machine
   * @param fullHostName
   *          - Full hostname of the machine. Can have information other than the hostname
   * @param description
   *          - Any description
   * @param nodeAddres - Address of the node
   */
  public void addDeadNode(String machineName, String fullHostName, String description, String nodeAddres);

  /**
   * Cleans up nodes which are considered dead. A scheduled background process periodically invokes this method.
   */
  public void cleanUpDeadNodes();
}
