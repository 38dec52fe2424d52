/*
 * Hands out TaskManager instances. Each call passes a new TaskManagerImpl to
 * TransactionInterfaceFactory and returns the TaskManager it produces.
 */
package blackboard.persist.task;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.persist.task.impl.TaskManagerImpl;

public class TaskManagerFactory {
    private TaskManagerFactory() {
    }

    public static TaskManager getInstance() {
        return TransactionInterfaceFactory.getInstance(TaskManager.class, new TaskManagerImpl());
    }
}
