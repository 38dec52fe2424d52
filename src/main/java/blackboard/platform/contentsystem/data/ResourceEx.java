package blackboard.platform.contentsystem.data;

import blackboard.platform.queue.data.QueueTask;

/**
 * For Content System changes related to the Queue
 */
public interface ResourceEx
{
    /**
     * The resource's operation state, reported as a queue task status.
     */
    public QueueTask.Status getOpStatus();
}
