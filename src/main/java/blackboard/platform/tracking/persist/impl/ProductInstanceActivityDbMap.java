/*
 * Defines the column mapping for ProductInstanceActivity against the name system_tracking. The
 * static block fills in one integer counter mapping per column plus a single calendar mapping for
 * TIMESTAMP. Java class initialization runs the block right after MAP is created and before any
 * other class can read MAP, so every mapping is present on first use. The loader builds its select
 * from this map, and each mapped column name has an identically spelled STR_XML constant in
 * ProductInstanceActivityXmlDef.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.tracking.data.ProductInstanceActivity;

/**
 *  The map for loading a Product Instance Activity from the database.
 */
public class ProductInstanceActivityDbMap {

	/**
	 * A single shared instance; every loader query built from it sees the same list of mappings.
	 */
	public static final DbObjectMap MAP = new DbBbObjectMap(
			ProductInstanceActivity.class, "system_tracking");
	
	static {
		// Each integer mapping passes the same string for both name arguments and INPUT in both
		// use slots; renaming a column means changing both strings and the matching XML name
		// constant.
		MAP.addMapping(new DbIntegerMapping("ACTIVE_COURSE_USERS", 
				"ACTIVE_COURSE_USERS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// The trailing false appears on every entry in the block, including the calendar one.
		MAP.addMapping(new DbIntegerMapping("ACTIVECOURSES", 
				"ACTIVECOURSES", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("ACTIVEORGANIZATIONS", 
				"ACTIVEORGANIZATIONS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// Mappings run roughly alphabetically by column name, but nothing here depends on that
		// order.
		MAP.addMapping(new DbIntegerMapping("ACTIVEUSERS", "ACTIVEUSERS",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// A single counter column, mapped like the others as an integer.
		MAP.addMapping(new DbIntegerMapping("CARTRIDGES", "CARTRIDGES",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// This one differs from PAGE_VIEWS further down and is a separate column.
		MAP.addMapping(new DbIntegerMapping("COURSE_PAGE_VIEWS",
				"COURSE_PAGE_VIEWS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// COURSE_USERS_B through COURSE_USERS_U are six columns with a shared prefix. Each is
		// mapped by hand, since nothing here loops over suffixes.
		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_B", "COURSE_USERS_B",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_G", "COURSE_USERS_G",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_P", "COURSE_USERS_P",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_S", "COURSE_USERS_S",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_T", "COURSE_USERS_T",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("COURSE_USERS_U", "COURSE_USERS_U",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// Distinct from ACTIVECOURSES above; the two are separate columns.
		MAP.addMapping(new DbIntegerMapping("COURSES", "COURSES", DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false));

		// INST_USERS_1 through INST_USERS_20 are twenty numbered columns, each added one by one.
		// Another slot would need a mapping here and a new constant in the XML definitions.
		MAP.addMapping(new DbIntegerMapping("INST_USERS_1", "INST_USERS_1",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_2", "INST_USERS_2",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_3", "INST_USERS_3",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_4", "INST_USERS_4",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_5", "INST_USERS_5",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_6", "INST_USERS_6",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_7", "INST_USERS_7",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_8", "INST_USERS_8",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_9", "INST_USERS_9",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// From 10 up the number has two digits; the strings are exact, with no zero padding.
		MAP.addMapping(new DbIntegerMapping("INST_USERS_10", "INST_USERS_10",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_11", "INST_USERS_11",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_12", "INST_USERS_12",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_13", "INST_USERS_13",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_14", "INST_USERS_14",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_15", "INST_USERS_15",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_16", "INST_USERS_16",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_17", "INST_USERS_17",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_18", "INST_USERS_18",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_19", "INST_USERS_19",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("INST_USERS_20", "INST_USERS_20",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// Failure is added before success here, while the XML definitions list success first;
		// match the two files by name, not by position.
		MAP.addMapping(new DbIntegerMapping("LOGIN_ATTEMPTS_FAILURE",
				"LOGIN_ATTEMPTS_FAILURE", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("LOGIN_ATTEMPTS_SUCCESS",
				"LOGIN_ATTEMPTS_SUCCESS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// Distinct from ACTIVEORGANIZATIONS above.
		MAP.addMapping(new DbIntegerMapping("ORGANIZATIONS", "ORGANIZATIONS",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("PAGE_VIEWS", "PAGE_VIEWS", DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false));

		// Mapped as an integer like the page view counters.
		MAP.addMapping(new DbIntegerMapping("SESSIONS", "SESSIONS", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("SYSTEMEXTENSIONS",
				"SYSTEMEXTENSIONS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		
		// The only calendar mapping, and the only entry using NONE rather than INPUT in both use
		// slots.
		MAP.addMapping(new DbCalendarMapping("TIMESTAMP", "TIMESTAMP", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

		// USERS and AVAILABLE_USERS break the alphabetical run by following TIMESTAMP.
		MAP.addMapping(new DbIntegerMapping("USERS", "USERS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIntegerMapping("AVAILABLE_USERS", "AVAILABLE_USERS", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// USERS_A through USERS_Z are eight single-letter suffix columns. The XML definitions list
		// USERS_Z first, while here it comes last.
		MAP.addMapping(new DbIntegerMapping("USERS_A", "USERS_A", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));
		
		MAP.addMapping(new DbIntegerMapping("USERS_C", "USERS_C", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("USERS_H", "USERS_H", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("USERS_N", "USERS_N", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("USERS_O", "USERS_O", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("USERS_R", "USERS_R", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbIntegerMapping("USERS_U", "USERS_U", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		// The final entry; the block adds nothing after it.
		MAP.addMapping(new DbIntegerMapping("USERS_Z", "USERS_Z", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));	
	}
	
}
