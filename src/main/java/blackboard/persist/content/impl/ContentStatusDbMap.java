/*
 * Maps ContentStatus to course_contents_reviewed. The row id, user, content and review date are
 * stored columns; PassesRule is a call to the content_passes_avl_rules database function, and
 * AvailGroup is a value that only the loader's joined queries produce. A single shared instance,
 * MAP, is built once in the static block after the function mapping is complete.
 */
package blackboard.persist.content.impl;

import blackboard.data.BbAttribute;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;

/**
 * Defines the mapping from a Blackboard data object to the course_contents_reviewed table. 
 */

public class ContentStatusDbMap extends DbBbObjectMap
{
	static ContentStatusDbMap MAP = null;
	
	/**
	 * DbMap definition.
	 */
	static DbFunctionMapping FN_MAP = new DbFunctionMapping("PassesRule", 
											"content_passes_avl_rules", 
											DbMapping.Use.NONE, 
											DbMapping.Use.NONE);
	
	static 
	{
		// The order of these calls sets the function's argument order: content pk1, the bound user
		// id, the availability flag, start and end dates, then the current time through the JDBC
		// {fn now()} escape.
		FN_MAP.addLiteralParameter("pk1");
		FN_MAP.addBoundParameter("users_pk1", BbAttribute.Type.ID);
		FN_MAP.addLiteralParameter("available_ind");
		FN_MAP.addLiteralParameter("start_date");
		FN_MAP.addLiteralParameter("end_date");
		// return the default current date
		FN_MAP.addLiteralParameter("{fn now()}");

		FN_MAP.setResultType(BbAttribute.Type.BOOLEAN);
		
		// Created last, because static initializers run in text order and the constructor adds
		// FN_MAP, which must be set up first.
		MAP = new ContentStatusDbMap();
	}
	
	/**
	 * Constructor.
	 */
	private ContentStatusDbMap()
	{
		super(ContentStatus.class, "course_contents_reviewed");
		addMapping(FN_MAP);
		addMapping(new DbIdMapping("id", ContentStatus.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		addMapping(new DbBooleanMapping("AvailGroup", "AvailGroup", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		addMapping(new DbCalendarMapping("ReviewedDate", "review_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
