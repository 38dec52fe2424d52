/*
 * Defines how a QueueTask is stored in the queued_tasks table; it is built once when the class
 * loads and shared by the loader and the persister through MAP. Each mapping pairs a property name
 * with a column. Two enum mappings store Type and Status as one-letter codes, and each has a
 * default value. The property names here are the ones that the loader's where and order clauses
 * refer to.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.queue.data.QueueTask;

public class QueueTaskDbMap {
    /**
     * Filled by the static block below; class initialisation completes that block before any other
     * code can read MAP.
     */
    public static final DbObjectMap MAP;

    static {
        MAP = new DbBbObjectMap(QueueTask.class, "queued_tasks");
        // Mapped to pk1 with OUTPUT and NONE as its two uses, unlike the INPUT, INPUT of the task
        // fields further down.
        MAP.addMapping(new DbIdMapping("id", QueueTask.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // Both date columns use NONE for both uses, so neither mapping carries an INPUT flag.
        MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
        MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
        MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        // Each Type is bound to a distinct one-letter code in task_type. A new Type needs its own
        // unused letter, because reusing one would give two values the same stored code.
        DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "task_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        mapping.bind(QueueTask.Type.COURSE_CREATE, "N");
        mapping.bind(QueueTask.Type.COURSE_COPY, "C");
        mapping.bind(QueueTask.Type.CCWIZARD, "Z");
        mapping.bind(QueueTask.Type.CC_POST_EVENT, "P");
        mapping.bind(QueueTask.Type.CS_RECYCLEBIN, "T");
        mapping.bind(QueueTask.Type.CX_ACTION, "X");
        mapping.bind(QueueTask.Type.POST_CX_IMPORT_EVENT, "M");
        mapping.bind(QueueTask.Type.EWS_RULE_REFRESH, "R");
        mapping.bind(QueueTask.Type.SCHEDULED_REPORT, "S");
        mapping.bind(QueueTask.Type.SCHEDULED_WORKFLOW, "F");
        mapping.bind(QueueTask.Type.USER_LOGOUT, "L");
        mapping.bind(QueueTask.Type.NG_CONVERT_USERS, "U");
        mapping.bind(QueueTask.Type.NG_CONVERT_COURSES, "V");
        mapping.bind(QueueTask.Type.LMS_REMOVE_INTEGRATION, "I");
        mapping.bind(QueueTask.Type.POST_BATCH_ENROLL_EVENT, "B");
        mapping.bind(QueueTask.Type.NAUTILUS_CONTENT_BLITZ, "A");
        mapping.setDefault(QueueTask.Type.DEFAULT);
        MAP.addMapping(mapping);

        mapping = new DbBbEnumMapping("Status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        mapping.bind(QueueTask.Status.WAITING, "W");
        mapping.bind(QueueTask.Status.ASSIGNED, "A");
        mapping.bind(QueueTask.Status.RUNNING, "R");
        mapping.bind(QueueTask.Status.COMPLETE, "C");
        mapping.bind(QueueTask.Status.COMPLETE_ERRORS, "E");
        mapping.bind(QueueTask.Status.INCOMPLETE, "I");
        mapping.setDefault(QueueTask.Status.DEFAULT);
        MAP.addMapping(mapping);

        MAP.addMapping(new DbIdMapping("InitiatorUserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // loadByEntryNodeAndStatus filters on this EntryNode name.
        MAP.addMapping(new DbStringMapping("EntryNode", "entry_node", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("ProcessNode", "process_node", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbClobMapping("Arguments", "arguments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbClobMapping("Results", "results", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    }
}
