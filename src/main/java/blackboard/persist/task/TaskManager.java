package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Map;

public interface TaskManager {
    @Transaction
    public void createCourseTask(Task task);
    @Transaction
    public void deleteCourseTask(Id courseId, Id taskId);
    /**
     * Change the completion status of the given task for the given person.
     * @param personPk1
     * @param taskPk1
     * @param status
     * @return True if the value had to be changed from the current value, false
     * otherwise.
     */
    public boolean changeTaskStatus(Id personPk1, Id taskPk1, TaskProgress.Status status);
    /**
     * This method is just a specific version of changeTaskStatus for cases in which we are
     * changing the status for a task inside a group
     */
    public boolean changeGroupTaskStatus(Id personPk1, Id groupPk1, Id taskPk1, TaskProgress.Status status);
    @Transaction
    public void createPersonalTask(Task task);
    @Transaction
    public void deleteUserTask(Id pk1, Id dbTaskPk1);

    
    /**
     * Creates a group task.
     *
     * @param task
     */
    public void createGroupTask(Task task);

    public Map<Id, String> getUpdaterNamesByUserId(Id userId);

    /**
     * Keys are task ids; each value names the group and course the task belongs to.
     */
    public Map<Id, CourseGroupInfo> getTaskGroupInfoByIdForUser(Id userId, boolean loadCompletedTasks);

    public Map<Id, CourseGroupInfo> getTaskGroupInfoByIdForCourseUser(Id courseUserId, boolean loadCompletedTasks);

    /**
     * @param pk1 the group id
     * @param taskId
     */
    public void deleteGroupTask(Id pk1, Id taskId);

}
