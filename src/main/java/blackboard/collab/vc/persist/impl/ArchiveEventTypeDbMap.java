/*
 * Maps vc_archive_event_type rows to ArchiveEventType, giving each type's primary key and the
 * class name ArchiveEventDbMap instantiates for events of that type.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.ArchiveEventType;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Maps Database values to ArchiveEventType instance variables.
 */
public class ArchiveEventTypeDbMap 
{
	public static DbObjectMap MAP = null;
	
	static {
		MAP = new DbBbObjectMap(ArchiveEventType.class, "vc_archive_event_type");

		MAP.addMapping(new DbIdMapping(
				"id",
				ArchiveEventType.DATA_TYPE, 
				"pk1", 
				DbMapping.Use.OUTPUT, 
				DbMapping.Use.NONE, 
				true
		));
		// This column must hold a class name Class.forName can resolve, or reading events of that
		// type fails with a PersistenceException.
		MAP.addMapping(new DbStringMapping(
                "EventClassName",
                "archive_event_class",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
        ));
	}
}
