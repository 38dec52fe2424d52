/*
 * Attribute keys for TaskProgress fields; PRIORITY has the same value as Task's key.
 */
package blackboard.data.task;

import blackboard.data.BbObjectDef;

public interface TaskProgressDef extends BbObjectDef
{
	/**
	 * Constants
	 */
    public static final String PRIORITY = "Priority";
    public static final String STATUS = "Status";
    public static final String TASK_ID = "TaskId";
    public static final String USER_ID = "UserId";

}
