/*
 * Binds the attribute keys that LayoutUIStyle stores (BackgroundColor, UiStyle, BorderSize and so
 * on) to columns of the layout_ui_style table, in a single shared map that
 * LayoutUIStyleDbLoaderImpl builds all its select queries on.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.LayoutUIStyle;

/**
 * Database mapping for LayoutUIStyle
 *
 */
public class LayoutUIStyleDbMap
{
  public static DbObjectMap MAP = new DbBbObjectMap(LayoutUIStyle.class, "layout_ui_style");
  /**
   * Java runs this block when the class is first used, right after MAP is assigned, so every
   * mapping is registered before any loader query reads MAP.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", LayoutUIStyle.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Loader filters name the attribute "UiStyle", not this column, which shares the table's name.
    MAP.addMapping(new DbStringMapping("UiStyle", "layout_ui_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("BackgroundColor", "background_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("BorderColor", "border_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Integer mapping, matching the setInteger default of 1 for BorderSize.
    MAP.addMapping(new DbIntegerMapping("BorderSize", "border_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TitleBackgroundColor", "title_background_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TitleColor", "title_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
