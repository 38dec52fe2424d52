/*
 * Declares how CollabTool objects map to the collab_tool table. The static map is built once when
 * the class is loaded and is shared by the tool loader, its container query and the tool
 * persister.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabTool;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CollabToolDbMap 
{
	public static DbObjectMap MAP = null;

	static
	{
		MAP = new DbBbObjectMap(CollabTool.class, "collab_tool");
	
		// The mapping name "id", bound to column pk1, is the key loadById filters on.
		MAP.addMapping(new DbIdMapping("id",
		                                 CollabTool.DATA_TYPE, "pk1", 
		                                 DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

		// Title passes an extra sixth argument, true, which IconUrl and WebappContextPath do not.
		MAP.addMapping(new DbStringMapping("Title",             "title",                 DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("IconUrl",           "icon_url",              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("WebappContextPath", "webapp_context_path",   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
