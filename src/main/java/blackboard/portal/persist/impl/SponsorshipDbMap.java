/*
 * Describes how Sponsorship objects map to columns of the sponsorships table, for use by the
 * sponsorship loader and persister. MAP is created in its field initializer and filled in the
 * static block below. Java runs static initializers in textual order, so MAP is never null when
 * addMapping is called. Property names such as "TabId", "Area" and "Position" are the ones the
 * loader passes to addWhere and addOrderBy.
 */
package blackboard.portal.persist.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Sponsorship;

/** 
 * @persistent.bean table="sponsorships"
 */
public class SponsorshipDbMap
{
  public static DbObjectMap MAP = new DbBbObjectMap(Sponsorship.class, "sponsorships");

  static {
    // The key column pk1 is mapped with OUTPUT and NONE, unlike the data columns, which use INPUT
    // for both.
    MAP.addMapping(new DbIdMapping("id", Sponsorship.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("TabId", Tab.DATA_TYPE, "tab_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Area", "area_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Href", "href", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ImageSrc", "img", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Text is stored in a CLOB column, out_sourced_text, rather than a string column.
    MAP.addMapping(new DbClobMapping("Text", "out_sourced_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("ScreenShot", "screen_shot", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ImageHeight", "img_height", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("ImageWidth", "img_width", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Enum values are stored as strings: NONE as "NONE", IMAGE as "LOCAL" and TEXT as "OUT".
    // Sponsorship.Type.DEFAULT is the registered default.
    DbBbEnumMapping mgtMap = new DbBbEnumMapping("SponsorshipType", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    mgtMap.bind(Sponsorship.Type.NONE, "NONE");
    mgtMap.bind(Sponsorship.Type.IMAGE, "LOCAL");
    mgtMap.bind(Sponsorship.Type.TEXT, "OUT");
    mgtMap.setDefault(Sponsorship.Type.DEFAULT);
    MAP.addMapping(mgtMap);
  }
}
