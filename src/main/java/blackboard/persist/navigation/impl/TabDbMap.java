/*
 * Builds a static object/relational map that ties Tab properties to columns of the tab table. The
 * map object is created when the class is initialized and filled by the static block that follows.
 * Because MAP is neither final nor copied, every reader shares this one instance.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Object/Relational mapping for Tab so that it will map to the tab table in
 * the database.
 *
 * @deprecated
 */
@Deprecated
public class TabDbMap
{
  /**
   * One shared map keyed on the Tab class and the tab table. Every addMapping call below changes
   * this same object.
   */
  public static DbObjectMap MAP =
      new DbBbObjectMap(Tab.class, "tab");

  /**
   * Runs once, during class initialization, so all mappings are in place before any code outside
   * the class can read MAP.
   */
  static
  {
    // The id maps to the pk1 column with uses OUTPUT and NONE. Every other mapping here uses INPUT
    // for both.
    MAP.addMapping(
        new DbIdMapping("id", Tab.DATA_TYPE, "pk1",
            DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // Property names are written with a capital first letter. Queries that address a mapping by
    // name must use exactly these strings.
    MAP.addMapping(new DbBooleanMapping("AllowDelete", "allow_delete",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("AllowDisable", "allow_disable",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Label, and the label-like string mappings further down, pass an extra trailing true that the
    // plain string mappings such as NavigationItemHandle and Url leave out.
    MAP.addMapping(new DbStringMapping("Label", "label",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // The property name differs from its column here: NavigationItemHandle is stored in
    // internal_handle.
    MAP.addMapping(new DbStringMapping("NavigationItemHandle",
                                       "internal_handle",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Position is the only integer column. Ordered Tab loads sort on it.
    MAP.addMapping(new DbIntegerMapping("Position", "position",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Url", "url",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("RestrictToRoles",
        "restrict_to_roles",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsLinksAvailable",
                                        "links_avl_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsSearchAvailable",
                                        "search_avl_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsSponsorsAvailable",
                                        "sponsors_avl_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsToolsAvailable", "tools_avl_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("LinksLabel", "links_label",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("SearchLabel", "search_label",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("SponsorsLabel", "sponsors_label",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("ToolsLabel", "tools_label",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("ShortName", "short_name",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

  }

}
