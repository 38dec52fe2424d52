/*
 * Builds, once at class load, the map between LayoutFamilyRequiredModule objects and the
 * layout_family_req_module table, which the matching loader and persister pass to every select,
 * save and delete query.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;

public class LayoutFamilyRequiredModuleDbMap
{
  public static DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(LayoutFamilyRequiredModule.class, "layout_family_req_module");

    // The names "id", "LayoutFamilyId" and "ModuleId" are the keys that the loader's addWhere
    // calls and the persister's addParameter calls use. Renaming one here breaks those queries.
    // Only pk1 is mapped with OUTPUT, NONE and true; both foreign keys are INPUT both ways.
    MAP.addMapping(new DbIdMapping("id", LayoutFamilyRequiredModule.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("LayoutFamilyId", LayoutFamily.DATA_TYPE, "layout_family_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT, false));
  }
}
