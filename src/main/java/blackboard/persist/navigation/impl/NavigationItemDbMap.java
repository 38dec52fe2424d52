/*
 * Builds the one column mapping between NavigationItem properties and the navigation_item table,
 * filled in a static block when the class loads. The loader and persister pass MAP to their
 * select, persist and delete queries, and name columns by these property names in addWhere and
 * addOrderBy calls, such as "Family", "SubGroup" and "Position".
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Class for defining database mapping for blackboard.data.navigation.NavigationItem.
 *
 */
public class NavigationItemDbMap
{
  /**
   * Property names registered here must match the strings the loader uses exactly, or its where
   * and order-by clauses cannot find the column.
   */
  public static DbObjectMap MAP = new DbBbObjectMap(NavigationItem.class, "navigation_item");

  static
  {
    // The id property maps to the pk1 column and is the one entry using OUTPUT and NONE rather
    // than INPUT and INPUT; loadById and deleteById address rows through it.
    MAP.addMapping(new DbIdMapping("id", NavigationItem.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Application", "application", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Description", "description", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("EntitlementUid", "entitlement_uid", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Family", "family", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Href", "href", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbMaskMapping("IsEnabledMask", "enabled_mask", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("LaunchInd", "launch_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("RedirectUrl", "redirect_url", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Src", "src", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("SubGroup", "sub_group", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("UserLabel", "user_label", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsVisible", "visible_ind", Use.INPUT, Use.INPUT, false));

    // ComponentType is stored in component_type as the constant's name, so a constant queried by
    // the loader, such as COURSE_ENTRY in loadByCourseApplication, needs a binding here.
    DbBbEnumMapping ctMap = new DbBbEnumMapping("ComponentType", "component_type", Use.INPUT, Use.INPUT, false);
    ctMap.bind(NavigationItem.ComponentType.ADMIN_ENTRY, "ADMIN_ENTRY");
    ctMap.bind(NavigationItem.ComponentType.CHILD, "CHILD");
    ctMap.bind(NavigationItem.ComponentType.COURSE_ENTRY, "COURSE_ENTRY");
    ctMap.bind(NavigationItem.ComponentType.CP_ENTRY, "CP_ENTRY");
    ctMap.bind(NavigationItem.ComponentType.MENU_ITEM, "MENU_ITEM");
    ctMap.bind(NavigationItem.ComponentType.NONE, "NONE");
    ctMap.bind(NavigationItem.ComponentType.SYSTEM_ENTRY, "SYSTEM_ENTRY");
    // DEFAULT gets no column string of its own; it is registered through setDefault instead.
    ctMap.setDefault(NavigationItem.ComponentType.DEFAULT);
    MAP.addMapping(ctMap);

    // NavigationType follows the same scheme with three bound constants and its own DEFAULT.
    DbBbEnumMapping ntMap = new DbBbEnumMapping("NavigationType", "navigation_type", Use.INPUT, Use.INPUT, false);
    ntMap.bind(NavigationItem.NavigationType.COURSE, "COURSE");
    ntMap.bind(NavigationItem.NavigationType.SYSTEM, "SYSTEM");
    ntMap.bind(NavigationItem.NavigationType.GROUP, "GROUP");
    ntMap.setDefault(NavigationItem.NavigationType.DEFAULT);
    MAP.addMapping(ntMap);

  }
}
