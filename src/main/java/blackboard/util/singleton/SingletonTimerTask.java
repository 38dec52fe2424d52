package blackboard.util.singleton;

import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;

/**
 * A timer task that runs through SingletonManager so that only the lock
 * holder executes it.
 */
public abstract class SingletonTimerTask extends BbTimerTask implements SingletonOperation {

    private final String _lockId;
    private int _delayInterval;

    /**
     * @param lockId The lock filename.
     */
    public SingletonTimerTask(String lockId) {
        _lockId = lockId;
    }

    @Override
    public void init(TaskDescriptor td) {
        // The task's period becomes its minimum interval between runs.
        _delayInterval = td.getPeriod().intValue();
    }

    /**
     * Called when this task is scheduled to run.
     */
    public final void run() {
        // Final, so every scheduled run goes through the lock and interval check in
        // SingletonManager.
        SingletonManager.execute(this);
    }

    @Override
    public final String getLockId() {
        return _lockId;
    }

    @Override
    public int getInterval() {
        return _delayInterval;
    }

}
