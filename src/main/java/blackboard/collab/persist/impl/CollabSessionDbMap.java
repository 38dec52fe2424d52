/*
 * Defines the one table mapping shared by the collaboration session loaders and persister, tying
 * CollabSession properties to columns of the collab_session table. It is built once, in a static
 * block, when the class is first loaded. Queries look up mappings by property name, so these names
 * must match the strings passed to addWhere and getMapping, such as "CourseId", "GroupId" and
 * "IsAvailable".
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.data.CollabTool;
import blackboard.collab.vc.data.VcServer;
import blackboard.data.BbAttribute;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CollabSessionDbMap {
	public static DbObjectMap MAP = null;
	public static DbFunctionMapping DATE_CHECK_FN_MAP = null;

	/**
	 * Both fields are assigned in this block, which runs when the class is initialised, before
	 * other code can read them through the class.
	 */
	static 
	{
		MAP = new DbBbObjectMap(CollabSession.class, "collab_session");
		MAP.addMapping(new DbIdMapping("id", CollabSession.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbCalendarMapping("StartDate", "scheduled_start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbCalendarMapping("EndDate", "scheduled_end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("IsAvailable", "is_available", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("ToolTypeId", CollabTool.DATA_TYPE, "collab_tool_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "groups_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("VcServerId", VcServer.DATA_TYPE, "vc_server_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		
		// DateCheck maps to no stored column. It maps to a call of is_date_in_range on the start
		// date, the end date and the JDBC escape {fn now()}, which the driver turns into the
		// database's current time. Its boolean result lets a query filter with
		// addWhere("DateCheck", Boolean.TRUE).
		DATE_CHECK_FN_MAP = new DbFunctionMapping("DateCheck", "is_date_in_range", DbMapping.Use.NONE, DbMapping.Use.NONE);
		DATE_CHECK_FN_MAP.setResultType(BbAttribute.Type.BOOLEAN);
		DATE_CHECK_FN_MAP.addLiteralParameter("scheduled_start_date");
		DATE_CHECK_FN_MAP.addLiteralParameter("scheduled_end_date");
		DATE_CHECK_FN_MAP.addLiteralParameter("{fn now()}");
		MAP.addMapping(DATE_CHECK_FN_MAP);
	}

}
