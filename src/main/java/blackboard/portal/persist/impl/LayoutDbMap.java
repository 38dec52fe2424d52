/*
 * Describes how Layout objects map onto the layout table: ids, a flag, strings, integer widths and
 * two enums stored as one-letter codes. The map is built once in a static initializer and shared
 * by LayoutDbLoaderImpl, which uses it for simple selects and for hand-written joins with
 * layout_family under the alias l, where getSelectColumnListSql and the unmarshaller read these
 * same mappings. Attribute names here are what addWhere refers to, and several column names are
 * also written literally into that loader's SQL, so a rename must be made in both places.
 */
package blackboard.portal.persist.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;

/**
 * Maps all of the fields between the Layout object
 * and the database
 *
 */
public class LayoutDbMap
{
  /**
   * Assigned in the static block below, so it is null only until class initialization finishes; it
   * is public and not final, so any caller could replace it.
   */
  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(Layout.class, "layout");
    // LayoutDbLoaderImpl.loadById filters on the attribute name id, so it must not be renamed; pk1
    // is the only column with OUTPUT as its insert use and the only one whose where-clause flag is
    // true.
    MAP.addMapping(new DbIdMapping("id", Layout.DATA_TYPE, "pk1",                             // attribute
                                            DbMapping.Use.OUTPUT,
                                            DbMapping.Use.NONE,
                                            true));
    // loadByFamilyLayoutId filters on the attribute LayoutFamilyId, and the loader's joins match
    // layout_family_pk1 against layout_family.pk1 by name, so both the attribute and the column
    // name are relied on elsewhere.
    MAP.addMapping(new DbIdMapping("LayoutFamilyId", LayoutFamily.DATA_TYPE,                  // attribute
                                            "layout_family_pk1",                              // column name
                                            DbMapping.Use.INPUT,                              // used in insert
                                            DbMapping.Use.INPUT,
                                            false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE,                              // attribute
                                            "crsmain_pk1",                                    // column name
                                            DbMapping.Use.INPUT,                              // used in insert
                                            DbMapping.Use.INPUT,
                                            false));                                          // used in where clause
    // The per-user query binds users_pk1 to a user id, while the default-layout query requires
    // users_pk1 is null, so a row with no user is what marks a tab's shared layout.
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE,                                  // attribute
                                            "users_pk1",                                      // column name
                                            DbMapping.Use.INPUT,                              // used in insert
                                            DbMapping.Use.INPUT,
                                            false));                                          // used in where clause
    // The default-layout query compares default_ind to 'Y' directly in its SQL text, so true
    // values must be stored as the character Y for default rows to be found.
    MAP.addMapping(new DbBooleanMapping("DefaultInd",                                         // attribute
                                              "default_ind",                                  // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause
    MAP.addMapping(new DbStringMapping("UIStyle",                                             // attribute
                                              "layout_ui_style",                              // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false,                                          // used in where clause
                                              true));
    MAP.addMapping(new DbStringMapping("MenuUIStyle",                                         // attribute
                                              "menu_layout_ui_style",                         // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause
    MAP.addMapping(new DbIntegerMapping("MenuColumnWidth",                                    // attribute
                                              "menu_column_width",                            // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause
    MAP.addMapping(new DbIntegerMapping("ContentColumn1",                                     // attribute
                                              "content_column_1",                             // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause
    MAP.addMapping(new DbIntegerMapping("ContentColumn2",                                     // attribute
                                              "content_column_2",                             // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause
    MAP.addMapping(new DbIntegerMapping("ContentColumn3",                                     // attribute
                                              "content_column_3",                             // column name
                                              DbMapping.Use.INPUT,                            // used in insert
                                              DbMapping.Use.INPUT,
                                              false));                                        // used in where clause

    // Each bind pairs an enum value with the one-letter code held in layout_type, for example USER
    // with U; letters already stored in rows must keep their meaning, or existing layouts will
    // read back as a different type.
    DbBbEnumMapping ltMap = new DbBbEnumMapping("LayoutType",                                 // attribute
                                                           "layout_type",                     // column name
                                                           DbMapping.Use.INPUT,
                                                           DbMapping.Use.INPUT,
                                                           false);                            // in  where clause
    ltMap.bind(Layout.Type.COURSE, "C");
    ltMap.bind(Layout.Type.DEFAULT_LAYOUT, "D");
    ltMap.bind(Layout.Type.USER, "U");
    // Layout.Type.DEFAULT is distinct from DEFAULT_LAYOUT: it has no bound letter and is
    // registered only as this mapping's default.
    ltMap.setDefault(Layout.Type.DEFAULT);
    MAP.addMapping(ltMap);

    // PERCENTAGE is stored as P and PIXEL as X rather than a second P, so the two codes stay
    // distinct within menu_column_width_type.
    DbBbEnumMapping lmwtMap = new DbBbEnumMapping("MenuColumnWidthType",                      // attribute
                                                            "menu_column_width_type",         // column name
                                                            DbMapping.Use.INPUT,
                                                            DbMapping.Use.INPUT,
                                                            false);                           // in where clause
    lmwtMap.bind(Layout.MenuColumnWidthType.PERCENTAGE, "P");
    lmwtMap.bind(Layout.MenuColumnWidthType.PIXEL, "X");
    // Like Layout.Type.DEFAULT above, MenuColumnWidthType.DEFAULT gets no letter of its own and is
    // only set as the mapping's default.
    lmwtMap.setDefault(Layout.MenuColumnWidthType.DEFAULT);
    // Each enum mapping is given all its binds and its default before it is added, and all of this
    // happens inside the static block, so MAP is complete before LayoutDbLoaderImpl builds its
    // first query.
    MAP.addMapping(lmwtMap);
  }
}
