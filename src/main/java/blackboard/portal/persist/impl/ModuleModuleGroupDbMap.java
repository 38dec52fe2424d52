/*
 * Describes how ModuleModuleGroup objects map to the module_module_group table, for the loader and
 * persister in this package. The static block fills MAP once, when the class first initialises,
 * with three id mappings: the record's own pk1 key and the two foreign keys that link a module to
 * a module group.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleModuleGroup;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbLoaderImpl
 * @see blackboard.portal.persist.impl.ModuleModuleGroupDbPersisterImpl
 */
public class ModuleModuleGroupDbMap
{

  public static DbObjectMap MAP = new DbBbObjectMap(ModuleModuleGroup.class, "module_module_group"); 
 
  static {
    // The own key is the only mapping here that is given Use.OUTPUT and Use.NONE, with true as its
    // last argument; the two foreign keys pass Use.INPUT twice and false.
    DbIdMapping mIdMapping = new DbIdMapping("id", ModuleModuleGroup.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true);
    MAP.addMapping(mIdMapping);
    DbIdMapping mModuleGroupId = 
                        new DbIdMapping("ModuleGroupId", ModuleGroup.DATA_TYPE, "module_group_pk1", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mModuleGroupId);
    DbIdMapping mModuleId = new DbIdMapping("ModuleId", Module.DATA_TYPE, "module_pk1", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mModuleId);
  }

}
