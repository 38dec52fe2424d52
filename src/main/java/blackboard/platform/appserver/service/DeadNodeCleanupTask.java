package blackboard.platform.appserver.service;

import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * A TimerTask that invokes the DeadNodeManager to clean up dead nodes. This is just a wrapper around
 * the DeadNodeManager. This class should not be risky to modify or refactor as it has no logic.
 */
@BackendProcess
public class DeadNodeCleanupTask extends SingletonTimerTask
{
  /**
   * Lock name for SingletonTimerTask. Renaming it gives this task a lock distinct from nodes still
   * using the old name.
   */
  private static final String LOCK_ID = "bb.dead.node.cleanup";

  public DeadNodeCleanupTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    // All cleanup logic lives in the manager.
    DeadNodeManager.Factory.getInstance().cleanUpDeadNodes();
  }

}
