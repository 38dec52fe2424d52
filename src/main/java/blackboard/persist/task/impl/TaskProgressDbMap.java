/*
 * Registers how TaskProgress fields map to tasks_users columns, once, in a static initializer. The
 * map covers the pk1 id, the task and user foreign keys, a status stored as a one-letter code and
 * a Priority mapping taken from TaskDbMap. The loaders and the persister share this MAP.
 */
package blackboard.persist.task.impl;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.task.TaskProgress.Status;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class TaskProgressDbMap {
	public static DbObjectMap MAP = null;

	static {
		MAP = new DbBbObjectMap(TaskProgress.class, "tasks_users");
		MAP.addMapping(new DbIdMapping("id", TaskProgress.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
		MAP.addMapping(new DbIdMapping("TaskId", Task.DATA_TYPE, "tasks_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
		DbBbEnumMapping mapping = new DbBbEnumMapping("Status", "status", Use.INPUT, Use.INPUT, false);
		// These letters are the ones used as literals in raw SQL elsewhere, such as the 'N'
		// inserted for course tasks and the 'C' filtered as completed.
		mapping.bind(Status.NOT_STARTED, "N");
		mapping.bind(Status.IN_PROGRESS, "I");
		mapping.bind(Status.COMPLETED, "C");
		mapping.setDefault(Status.DEFAULT);
		MAP.addMapping(mapping);
		// Reading TaskDbMap.MAP here triggers that class's initialization, so its Priority mapping
		// is built before it is reused.
		MAP.addMapping(TaskDbMap.MAP.getMapping("Priority"));
	}
}
