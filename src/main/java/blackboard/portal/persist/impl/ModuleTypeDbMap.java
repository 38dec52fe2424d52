/*
 * Describes how ModuleType objects map to the module_type table, for this package's loader and
 * persister. The static block builds MAP when the class initialises and adds one mapping for each
 * stored property: the pk1 key, the owning plug-in's id, string columns for title, external
 * reference, class name, the JSP directory and three JSP paths, two boolean indicator columns, and
 * the web-app context.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.ModuleType;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleTypeDbLoaderImpl
 * @see blackboard.portal.persist.impl.ModuleTypeDbPersisterImpl
 */
public class ModuleTypeDbMap
{
  /**
   * MAP starts as null and is assigned at the top of the static block, so it is set before any
   * mapping is added and before other classes can read it.
   */
  public static DbObjectMap MAP = null;
  static {
    MAP = new DbBbObjectMap(ModuleType.class, "module_type"); 
    // Only the id mapping passes Use.OUTPUT and Use.NONE with true after them; every other mapping
    // here passes Use.INPUT twice followed by false.
    DbIdMapping mIdMapping = new DbIdMapping("id", ModuleType.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true);
    MAP.addMapping(mIdMapping);
    // "PlugInId" is the name that loadByPluginId filters on, and it is stored in column
    // plugins_pk1.
    DbIdMapping mPlugindIdMapping = new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mPlugindIdMapping);
    // Title is the only mapping given a sixth argument, true. Its name is also the sort key that
    // loadAll uses.
    DbStringMapping mTitle = new DbStringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true);
    MAP.addMapping(mTitle );
    // "ExtRef" is the name that loadByExtRef filters on, and loadAll reads the same value when it
    // seeds cache keys.
    DbStringMapping mExtRef = new DbStringMapping("ExtRef", "ext_ref", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mExtRef);
    // The ClassName property is stored in a column named class.
    DbStringMapping mClassName = new DbStringMapping("ClassName", "class", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mClassName);
    DbStringMapping mJspDir = new DbStringMapping("JspDir", "jsp_dir", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mJspDir);
    DbStringMapping mViewJsp = new DbStringMapping("ViewJsp", "view_jsp", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mViewJsp);
    DbStringMapping mEditJsp = new DbStringMapping("EditJsp", "edit_jsp", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mEditJsp);
    DbStringMapping mAdminJsp = new DbStringMapping("AdminJsp", "admin_jsp", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mAdminJsp);
    DbBooleanMapping mUICreateable = new DbBooleanMapping("UICreatableInd", "ui_creatable_ind", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mUICreateable);
    DbBooleanMapping mEnabled = new DbBooleanMapping("EnabledInd", "enabled_ind", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mEnabled);
    DbStringMapping mWebappContext = new DbStringMapping("WebappContext", "webapp_context", Use.INPUT, Use.INPUT, false);
    MAP.addMapping(mWebappContext);
  }
}
