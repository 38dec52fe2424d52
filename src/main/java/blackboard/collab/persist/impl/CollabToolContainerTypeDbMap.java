/*
 * Declares how CollabToolContainerType objects map to the collab_tool_ctr_type table. The static
 * map is built once when the class is loaded, and the container type loader uses it for both its
 * queries.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabToolContainerType;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CollabToolContainerTypeDbMap 
{
	public static DbObjectMap MAP = null;

	static
	{
		MAP = new DbBbObjectMap(CollabToolContainerType.class, "collab_tool_ctr_type");

		// The mapping name "id" is the key the loader filters on, bound to column pk1.
		MAP.addMapping(new DbIdMapping("id",
                CollabToolContainerType.DATA_TYPE, "pk1", 
                DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

		// The mapping name "Name", bound to column name, is the key loadByName filters on.
		MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
