/*
 * A queued operation whose execute always throws a RuntimeException, so the queue's error handling
 * can be exercised on purpose. createTaskInternal builds the matching hidden QueueTask and stores
 * the delete flag as its argument string, which isDeleteTaskImmediately parses back when the task
 * runs.
 */
package blackboard.platform.queue;

import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;

public class ErrorHandlingTestTask extends BaseQueuedOperation
{
    public static final String TYPE_CODE = "ErrorHandlingTestTask";

    @Override
    public String execute()
    {
        throw new RuntimeException("ErrorHandlingTestTask throwing error");
    }

    @Override
    public String getTypeCode()
    {
        return ErrorHandlingTestTask.TYPE_CODE;
    }

    @Override
    public boolean isVisible()
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        return BundleUtil.getMessage("platform", "platform.queuetask.type.unknown");
    }

    @Override
    public boolean isDeleteTaskImmediately()
    {
        // Parses the string written by createTaskInternal: "true" in any letter case gives true,
        // while any other text, or null, gives false.
        return Boolean.valueOf(_task.getArguments());
    }

    @Override
    public boolean isEmailEnabled()
    {
        return false;
    }

    public static QueueTask createTaskInternal(boolean deleteImmediately)
    {
        QueueTask task = new QueueTask();
        task.setTitle(ErrorHandlingTestTask.TYPE_CODE);
        task.setType(ErrorHandlingTestTask.TYPE_CODE);
        task.setArguments(String.valueOf(deleteImmediately));
        return task;
    }
}
