/*
 * Declares, in one static block, the column mappings used to load and save attempt files. MAP
 * describes the files table, and ATTEMPT_FILES_MAP describes the attempt_files join table that
 * links a file to its attempt and file type. FILE_TYPE_MAPPING is also kept as its own static, so
 * the loader and persister can bind and read the file_type column directly. All three fields stay
 * null until class initialization runs the block.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.Action;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AttemptFileDbMap extends DbBbObjectMap
{
	public static DbObjectMap MAP = null;
	public static DbObjectMap ATTEMPT_FILES_MAP = null;
	public static DbBbEnumMapping FILE_TYPE_MAPPING = null;

	static
	{
		MAP = new AttemptFileDbMap(AttemptFile.class, "files");

		// The id and modifiedDate mappings pass Use values other than INPUT, INPUT, unlike every
		// other mapping in this block.
		MAP.addMapping(new DbIdMapping("id", AttemptFile.DATA_TYPE, "pk1", Use.OUTPUT,
				Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE,
				false));

		MAP.addMapping(new DbIdMapping("ParentId", AttemptFile.DATA_TYPE, "parent_pk1",
				Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", Use.INPUT, Use.INPUT,
				false));
		MAP.addMapping(new DbLongMapping("FileSize", "file_size", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Name", "file_name", Use.INPUT, Use.INPUT, false,
				true));
		MAP.addMapping(new DbStringMapping("LinkName", "link_name", Use.INPUT, Use.INPUT, false,
				true));

		//action map
		DbBbEnumMapping mapping = new DbBbEnumMapping("Action", "file_action", Use.INPUT, Use.INPUT,
				false);
		// Only EMBED, LINK and PACKAGE get stored codes; Action.DEFAULT is given to setDefault
		// rather than bound to a code.
		mapping.bind(Action.EMBED, "EMBED");
		mapping.bind(Action.LINK, "LINK");
		mapping.bind(Action.PACKAGE, "PACKAGE");
		mapping.setDefault(Action.DEFAULT);
		MAP.addMapping(mapping);

		//join table mapping for attempt id and attempt file type
		ATTEMPT_FILES_MAP = new DbBbObjectMap(AttemptFile.class, "attempt_files");
		ATTEMPT_FILES_MAP.addMapping(new DbIdMapping("id", AttemptFile.DATA_TYPE, "files_pk1", Use.INPUT, Use.INPUT,
				false));
		ATTEMPT_FILES_MAP.addMapping(new DbIdMapping("AttemptId", Attempt.DATA_TYPE, "attempt_pk1", Use.INPUT, Use.INPUT,
				false));

		FILE_TYPE_MAPPING = new DbBbEnumMapping("FileType", "file_type", Use.INPUT, Use.INPUT,
				false);
		// File types are stored as one-letter codes, and queries marshal them into the file_type
		// parameter.
		FILE_TYPE_MAPPING.bind(FileType.STUDENT, "S");
		FILE_TYPE_MAPPING.bind(FileType.INSTRUCTOR_COMMENTS, "C");
		FILE_TYPE_MAPPING.bind(FileType.INSTRUCTOR_NOTES, "N");
		FILE_TYPE_MAPPING.setDefault(FileType.DEFAULT);
		// Added to the join-table map, not MAP, because file_type is an attempt_files column.
		ATTEMPT_FILES_MAP.addMapping(FILE_TYPE_MAPPING);
	}

	public AttemptFileDbMap(Class<?> objectClass, String strTableName)
	{
		super(objectClass, strTableName);
	}
}
