/*
 * Defines, once at class initialization, how PlugIn properties map to columns of the plugins
 * table. PlugInDbLoaderImpl's select query and the plug-in persister both use this map. Each entry
 * names a property and its column or columns, how the value is used on insert and on update, and
 * whether it is the primary key. Enumerated properties are stored as single-letter codes.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;

public class PlugInDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(PlugIn.class,"plugins");
    // The id lives in pk1. On insert it is an OUTPUT value, read back rather than supplied, and it
    // is left out of updates. The final true marks it as the primary key, and no other mapping
    // sets that flag.
    MAP.addMapping(new DbIdMapping("id", PlugIn.DATA_TYPE,"pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Handle", "handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorId", "vendor_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("VendorName", "vendor_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("VendorURL", "vendor_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("VendorDescription", "vendor_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("DefaultLocale", "default_locale", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionConfig", "action_http_config", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionRemove", "action_http_remove", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Version is spread over three columns by DbVersionMapping. A null Version writes null to all
    // three, and a constraint violation while reading yields a null Version.
    MAP.addMapping(new DbVersionMapping("Version", "version_major", "version_minor", "version_patch", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbClobMapping("PermissionsString", "permissions", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("LegacyUi", "legacy_ui_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("Hidden", "hidden_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    DbBbEnumMapping STATUS_MAPPING = new DbBbEnumMapping("Status", "available_flag", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    STATUS_MAPPING.bind(PlugIn.Status.AVAILABLE,    "Y");
    STATUS_MAPPING.bind(PlugIn.Status.UNAVAILABLE,  "N");
    STATUS_MAPPING.bind(PlugIn.Status.INACTIVE,     "I");
    STATUS_MAPPING.bind(PlugIn.Status.CORRUPT,      "C");
    STATUS_MAPPING.setDefault(PlugIn.Status.DEFAULT);
    MAP.addMapping(STATUS_MAPPING);

    // DefaultOn has only two codes, Y and N, kept in the default_on column.
    DbBbEnumMapping DEFAULT_ON_MAPPING = new DbBbEnumMapping("DefaultOn", "default_on", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    DEFAULT_ON_MAPPING.bind(PlugIn.DefaultOn.AVAILABLE,    "Y");
    DEFAULT_ON_MAPPING.bind(PlugIn.DefaultOn.UNAVAILABLE,  "N");
    DEFAULT_ON_MAPPING.setDefault(PlugIn.DefaultOn.DEFAULT);
    MAP.addMapping(DEFAULT_ON_MAPPING);

    // The codes only have meaning within their own column. Here N means NET_WEBAPP, while in
    // available_flag and default_on it means unavailable.
    DbBbEnumMapping DEPLOY_TYPE_MAPPING = new DbBbEnumMapping("DeployType", "deploy_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.JAVA_WEBAPP,    "J");
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.JAVA_EXT_WEBAPP,  "X");
    DEPLOY_TYPE_MAPPING.bind(PlugIn.DeployType.NET_WEBAPP,  "N");
    DEPLOY_TYPE_MAPPING.setDefault(PlugIn.DeployType.DEFAULT);
    MAP.addMapping(DEPLOY_TYPE_MAPPING);
  }
}
