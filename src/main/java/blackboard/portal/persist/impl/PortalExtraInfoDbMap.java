/*
 * Describes how PortalExtraInfo properties map to columns of the portal_extra_info table. The
 * names "id", "ModuleId", "PortalViewerId" and "FolderName" are the ones
 * PortalExtraInfoDbLoaderImpl filters on. The mappings are registered in a static initializer, so
 * they are in place before MAP is first read.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.data.PortalViewer;

/**
 * PortalExtraInfo database store map.
 * 
 */
public class PortalExtraInfoDbMap
{
  public static DbObjectMap MAP = new DbBbObjectMap(PortalExtraInfo.class, "portal_extra_info");

  static
  {
    // The id maps to the pk1 key column with OUTPUT and NONE flags, the same layout the branding
    // map uses for its key.
    MAP.addMapping(new DbIdMapping       ("id",                PortalExtraInfo.DATA_TYPE, "pk1",                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    // The viewer id, module id and folder name columns, which form the composite lookup key, have
    // NONE as their second Use flag, while the extra_info column has INPUT for both.
    MAP.addMapping(new DbIdMapping       ("PortalViewerId",
                                                              PortalViewer.DATA_TYPE, "portal_viewer_pk1",       DbMapping.Use.INPUT, DbMapping.Use.NONE,  false));
    MAP.addMapping(new DbIdMapping       ("ModuleId",
                                                              Module.DATA_TYPE,  "module_pk1",                   DbMapping.Use.INPUT, DbMapping.Use.NONE,  false));
    MAP.addMapping(new DbStringMapping   ("FolderName", "folder_name", DbMapping.Use.INPUT, DbMapping.Use.NONE,  false, true));
    // The extra_info column has its own mapping type, DbExtraInfoMapping, instead of one of the
    // library's generic mappings.
    MAP.addMapping(new DbExtraInfoMapping("ExtraInfo",  "extra_info",                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
