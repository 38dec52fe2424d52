/*
 * Builds, when the class loads, the map between ModuleAdmin objects and the module_admin table.
 * ModuleAdminDbLoaderImpl and ModuleAdminDbPersisterImpl pass it to every query. They name columns
 * by the properties registered here.
 */
package blackboard.portal.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleAdmin;

public class ModuleAdminDbMap
{
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(ModuleAdmin.class, "module_admin");
    // Only pk1 uses OUTPUT, NONE and true. The user and module links are INPUT both ways.
    MAP.addMapping(new DbIdMapping("id", ModuleAdmin.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
