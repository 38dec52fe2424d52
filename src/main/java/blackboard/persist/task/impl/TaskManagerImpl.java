/*
 * Creates, deletes and changes the status of course, group and personal tasks, and builds lookup
 * maps for group tasks. Each create checks the task type, then saves the task through
 * TaskDbPersister. A course task then gets one progress row in tasks_users for each course_users
 * row of its course. A personal task gets one row for its creator, and a group task gets none,
 * since its status sits on the tasks row. Status changes try tasks_users first and fall back to
 * the group task's own row. Checked persistence exceptions are rethrown wrapped in
 * RuntimeException.
 */
package blackboard.persist.task.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.task.Task;
import blackboard.data.task.Task.Type;
import blackboard.data.task.TaskProgress;
import blackboard.data.task.TaskProgress.Status;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.task.CourseGroupInfo;
import blackboard.persist.task.TaskDbPersister;
import blackboard.persist.task.TaskManager;
import blackboard.persist.task.TaskProgressDbPersister;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.HashMap;
import java.util.Map;

public class TaskManagerImpl implements TaskManager {

	/**
	 * Copies each course_users row of the course into tasks_users with status 'N', binding the
	 * task id as the first parameter and the course id as the second. The Oracle form draws pk1
	 * from tasks_users_seq, while the SQL Server form leaves pk1 out of the column list.
	 */
	private static final String ORACLE_TASK_PROGRESS_CREATE = "INSERT INTO tasks_users (pk1, users_pk1, tasks_pk1, status) "
			+ "(SELECT tasks_users_seq.nextval, users_pk1, ?, 'N' FROM course_users " + "WHERE crsmain_pk1 = ?)";
	private static final String MSSQL_TASK_PROGRESS_CREATE = "INSERT INTO tasks_users (users_pk1, tasks_pk1, status) "
			+ "(SELECT users_pk1, ?, 'N' FROM course_users " + "WHERE crsmain_pk1 = ?)";

	@Override
	public void createCourseTask(Task newTask) {
		if (newTask.getType() != Type.COURSE) {
			throw new IllegalArgumentException("Task is not a course task");
		}
		try {
			TaskDbPersister.Default.getInstance().persist(newTask);
			// This runs only after persist, because the task id bound as parameter 1 is the id the
			// task holds once it has been saved.
			JdbcQueryHelper createUserTasks = new JdbcQueryHelper(MSSQL_TASK_PROGRESS_CREATE,
					ORACLE_TASK_PROGRESS_CREATE, false);
			createUserTasks.setId(1, newTask.getId());
			createUserTasks.setId(2, newTask.getCourseId());
			createUserTasks.executeUpdate();
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteCourseTask(Id taskId, Id courseId) {
		try {
			TaskDbPersister.Default.getInstance().safeCourseTaskDelete(taskId, courseId);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteGroupTask(Id taskId, Id groupId) {
		try {
			TaskDbPersister.Default.getInstance().safeGroupTaskDelete(taskId, groupId);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteUserTask(Id taskId, Id userId) {
		try {
			TaskDbPersister.Default.getInstance().safeUserTaskDelete(taskId, userId);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Change status for group or personal task This method will first attempt
	 * to update the task status in tasks_users, and if no user record exists,
	 * will update the status in tasks if the user is part of the group to which
	 * the task is assigned
	 * 
	 * If either task updates occurs we return true
	 * 
	 * @param userId
	 * @param taskId
	 * @param status
	 * @return boolean Returns true if update was successful, false otherwise
	 */
	@Override
	public boolean changeTaskStatus(Id userId, Id taskId, Status status) {
		JdbcQueryHelper updateStatus = new JdbcQueryHelper("update tasks_users set status = ? where users_pk1 = ? and tasks_pk1 = ?");
		updateStatus.setString(1, status.getName().substring(0, 1));
		updateStatus.setId(2, userId);
		updateStatus.setId(3, taskId);
		// A count above zero means this user already had a progress row for the task, for example
		// for a course or personal task, so the group fallback is skipped.
		if (updateStatus.executeUpdate() > 0) {
			return true;
		}
		//user didnt have existing task record -- try to update status directly in tasks  
		updateStatus = new JdbcQueryHelper(
				"update tasks set status = ?, last_updater_pk1 = ? "
				+ "where task_type='G' and pk1 = ? "
				+ "and exists ( select 1 from group_users gu "
				+ "                      join course_users cu on cu.pk1 = gu.course_users_pk1 "
				+ "                      join tasks t on t.groups_pk1 = gu.groups_pk1 "
				+ "                      where t.pk1 = ? and cu.users_pk1 = ? )");
		// Parameters 3 and 4 are both the task id, one for the outer pk1 and one for the
		// subquery's t.pk1. Parameter 5 is the user, who must reach the task's group through
		// course_users and group_users. A result of false means the task is not of type 'G' or the
		// user is not in its group.
		updateStatus.setString(1, status.getName().substring(0, 1));
		updateStatus.setId(2, userId);
		updateStatus.setId(3, taskId);
		updateStatus.setId(4, taskId);
		updateStatus.setId(5, userId);
		return updateStatus.executeUpdate() > 0;
	}
	
	/**
	 * Change status for group task. Only a task that belongs to the given
	 * group is updated
	 * 
	 * @param userId
	 * @param taskId
	 * @param groupId
	 * @param status
	 */
	@Override
	public boolean changeGroupTaskStatus(Id userId, Id taskId, Id groupId, Status status) {
		// Unlike changeTaskStatus, there is no membership check here: the row is updated only when
		// its groups_pk1 equals the given group id, and the user is recorded only as the last
		// updater.
		JdbcQueryHelper updateStatus = new JdbcQueryHelper(
				"update tasks set status = ?, last_updater_pk1 = ? "
				+ "where task_type='G' and pk1 = ? and groups_pk1 = ?");
		updateStatus.setString(1, status.getName().substring(0, 1));
		updateStatus.setId(2, userId);
		updateStatus.setId(3, taskId);
		updateStatus.setId(4, groupId);
		return updateStatus.executeUpdate() > 0;
	}

	/**
	 * @param task
	 * @see blackboard.persist.task.TaskManager#createPersonalTask(blackboard.data.task.Task)
	 */
	@Override
	public void createPersonalTask(Task task) {
		if (task.getType() != Type.PERSONAL) {
			throw new IllegalArgumentException("Task is not a personal task");
		}
		try {
			// The task is saved first so that task.getId() holds a value for the creator's single
			// NOT_STARTED progress row.
			TaskDbPersister.Default.getInstance().persist(task);
			TaskProgress taskProgress = new TaskProgress();
			taskProgress.setStatus(Status.NOT_STARTED);
			taskProgress.setTaskId(task.getId());
			taskProgress.setUserId(task.getCreatorUserId());
			TaskProgressDbPersister.Default.getInstance().persist(taskProgress);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Persists a group task
	 * 
	 * @see blackboard.persist.task.TaskManager#createGroupTask(blackboard.data.task.Task)
	 */
	@Override
	public void createGroupTask(Task task) {
		if (task.getType() != Type.GROUP) {
			throw new IllegalArgumentException("Task is not a group task");
		}
		try {
			// No progress rows are written; a group task's status lives on the tasks row, where
			// both status-change methods write it.
			TaskDbPersister.Default.getInstance().persist(task);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Map<Id, String> getUpdaterNamesByUserId(Id groupId){
		// Returns one row per task in the group. The map is keyed by updater id, so several tasks
		// last updated by the same user end up as one entry.
		String query ="SELECT t.last_updater_pk1,firstname, lastname FROM Tasks t JOIN users u ON t.last_updater_pk1 = u.pk1 WHERE t.groups_pk1 = ?";
		BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
		JdbcQueryHelper updaterNameByIdQuery = new JdbcQueryHelper(query);
		try {
			updaterNameByIdQuery.setId(1, groupId);
			updaterNameByIdQuery.executeQuery();
			Map<Id, String> nameById = new HashMap<Id, String>();
			while(updaterNameByIdQuery.next()) {
	            // The name is built in the current locale's SHORT form from the first name and
	            // last name, with the other name parts passed as empty strings.
	            String shortLocaleName = locale.formatName(updaterNameByIdQuery.getString(2), "",
	            		updaterNameByIdQuery.getString(3), "", BbLocale.Name.SHORT);
	            nameById.put(updaterNameByIdQuery.getId(1, User.DATA_TYPE), shortLocaleName);
	        }
			return nameById;
		} finally {
			// The helper is closed in finally, so it is released even if binding, the query or
			// formatting throws.
			updaterNameByIdQuery.close();
		}
	}
	
	@Override
	public Map<Id, CourseGroupInfo> getTaskGroupInfoByIdForCourseUser(Id courseUserId, boolean includeCompleted){
		// The inner joins keep only groups that have at least one task and include the given
		// course user as a member. A group appears once per task and member row, and
		// loadAndBuildNameMap reduces this to one entry per group.
		String query = "SELECT g.pk1 ,group_name, g.crsmain_pk1, cm.course_name FROM groups g "
				+ "JOIN course_main cm on cm.pk1 = g.crsmain_pk1 "
				+ "JOIN Tasks t on t.groups_pk1 = g.pk1 "
				+ "JOIN group_users gu ON gu.groups_pk1 = g.pk1 "
				+ "WHERE gu.course_users_pk1 = ?";
		if (!includeCompleted) {
			// The filter applies per task, so a group stays in the result if any one of its tasks
			// is not completed.
			query = query + " and t.status<>'C'";
		}
		return loadAndBuildNameMap(courseUserId, query);
	}
	
	@Override
	public Map<Id, CourseGroupInfo> getTaskGroupInfoByIdForUser(Id userId, boolean includeCompleted){
		// Matches by user id through course_users instead of a course-user id, so it covers the
		// user's groups across every course.
		String query = "SELECT g.pk1 ,group_name, g.crsmain_pk1, cm.course_name FROM groups g "
				+ "JOIN course_main cm on cm.pk1 = g.crsmain_pk1 "
				+ "JOIN Tasks t on t.groups_pk1 = g.pk1 "
				+ "JOIN group_users gu ON gu.groups_pk1 = g.pk1 "
				+ "JOIN course_users cu ON gu.course_users_pk1 = cu.pk1 WHERE cu.users_pk1 = ? ";
		if (!includeCompleted) {
			query = query + " and t.status<>'C'";
		}
		return loadAndBuildNameMap(userId, query);
	}
	
	/**
	 * Binds the single parameter, builds one CourseGroupInfo per row and keys it by group id.
	 * Duplicate group rows overwrite each other, and the HashMap keeps no order.
	 */
	private Map<Id, CourseGroupInfo>  loadAndBuildNameMap(Id id, String query) {
		JdbcQueryHelper groupNameByIdQuery = new JdbcQueryHelper(query);
		try {
			groupNameByIdQuery.setId(1, id);
			groupNameByIdQuery.executeQuery();
			Map<Id, CourseGroupInfo> nameById = new HashMap<Id, CourseGroupInfo>();
			while(groupNameByIdQuery.next()) {
				CourseGroupInfo info = new CourseGroupInfo();
				info.setGroupId(groupNameByIdQuery.getId(1, Group.DATA_TYPE));
				info.setGroupName(groupNameByIdQuery.getString(2));
				info.setCourseId(groupNameByIdQuery.getId(3, Course.DATA_TYPE));
				info.setCourseName( groupNameByIdQuery.getString(4));
				nameById.put(info.getGroupId(), info);
			}
			return nameById;
		} finally {
			groupNameByIdQuery.close();
		}
	}
}
