/*
 * Describes how ModuleGroup objects map onto the module_group table: primary key, title, portal
 * role id and group type. MAP is created in its field initialiser, which runs before the static
 * block because it comes first in the class text, so the block can add mappings to it.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.ModuleGroup;

public class ModuleGroupDbMap  {
	public static DbObjectMap MAP = new DbBbObjectMap(ModuleGroup.class,
			"module_group");

	static {
		MAP.addMapping(new DbIdMapping("id",
				ModuleGroup.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbStringMapping("Title", "title",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbIdMapping("PortalRoleId",
				PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false));

		// Group type is stored as E for EVERYONE and R for INST_ROLE, with DEFAULT registered as
		// the mapping's default.
		DbBbEnumMapping mgtMap = new DbBbEnumMapping("ModuleGroupType",
				"module_group_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
		mgtMap.bind(ModuleGroup.Type.EVERYONE, "E");
		mgtMap.bind(ModuleGroup.Type.INST_ROLE, "R");
		mgtMap.setDefault(ModuleGroup.Type.DEFAULT);
		MAP.addMapping(mgtMap);
	}
}
