package blackboard.util.singleton;

/**
 * An operation which needs to run exclusively. It is recommended to use the
 * abstract class SingletonTimerTask instead of directly realizing this
 * interface.
 */
public interface SingletonOperation {

    /**
     * The ID (filename) of this exclusive operation.
     */
    public String getLockId();

    /**
     * The minimum interval in milliseconds that the task should wait
     * between each execution.
     */
    public int getInterval();

    /**
     * Executes this operation. Must throw an exception if the run cannot
     * be completed.
     */
    public void execute() throws Exception;
}
