/*
 * Builds, once at class load, the single shared column map that persists LayoutFamily objects to
 * the layout_family table. Each mapping ties a LayoutFamily property to a column: seven Id
 * columns, one boolean flag, and three enum columns stored as one-character codes.
 */
package blackboard.portal.persist.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;

public class LayoutFamilyDbMap
{
  /**
   * Every caller shares this one instance, so a mapping added to it later would change how
   * LayoutFamily is persisted everywhere.
   */
  public static final DbObjectMap MAP;
  static
  {
    MAP = new DbBbObjectMap(LayoutFamily.class, "layout_family");
    // The primary key is the only mapping here whose last flag is true and whose second Use is
    // NONE rather than INPUT.
    MAP.addMapping(new IdMapping("id", LayoutFamily.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("TabId", Tab.DATA_TYPE, "tab_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("HeaderModuleId", Module.DATA_TYPE, "header_module_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("FooterModuleId", Module.DATA_TYPE, "footer_module_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("Column1TopModuleId", Module.DATA_TYPE, "column1_top_module_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("Column2TopModuleId", Module.DATA_TYPE, "column2_top_module_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("Column3TopModuleId", Module.DATA_TYPE, "column3_top_module_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new BooleanMapping("CustomizableInd", "customizable_ind", Use.INPUT, Use.INPUT, false));

    // Each enum constant is stored as the code bound to it; for example, LAYOUT_3COL is written as
    // "U". Type.DEFAULT is registered through setDefault.
    BbEnumMapping lftMap = new BbEnumMapping("LayoutFamilyType", "layout_family_type", Use.INPUT, Use.INPUT, false);
    lftMap.bind(LayoutFamily.Type.COURSE, "C");
    lftMap.bind(LayoutFamily.Type.LAYOUT_3COL, "U");
    lftMap.bind(LayoutFamily.Type.LAYOUT_2COL, "A");
    lftMap.bind(LayoutFamily.Type.LAYOUT_1COL, "1");
    lftMap.setDefault(LayoutFamily.Type.DEFAULT);
    MAP.addMapping(lftMap);

    BbEnumMapping lfHeaderWidthMap = new BbEnumMapping("HeaderWidth", "header_width", Use.INPUT, Use.INPUT, false);
    // Header and footer reuse the codes "A" and "C" that the type column also uses. They don't
    // clash, because each BbEnumMapping holds its own bindings for its own column.
    lfHeaderWidthMap.bind(LayoutFamily.Header.ALLCOLUMNS, "A");
    lfHeaderWidthMap.bind(LayoutFamily.Header.CONTENTCOLUMNS, "C");
    lfHeaderWidthMap.setDefault(LayoutFamily.Header.DEFAULT);
    MAP.addMapping(lfHeaderWidthMap);

    BbEnumMapping lfFooterWidthMap = new BbEnumMapping("FooterWidth", "footer_width", Use.INPUT, Use.INPUT, false);
    lfFooterWidthMap.bind(LayoutFamily.Footer.ALLCOLUMNS, "A");
    lfFooterWidthMap.bind(LayoutFamily.Footer.CONTENTCOLUMNS, "C");
    lfFooterWidthMap.setDefault(LayoutFamily.Footer.DEFAULT);
    MAP.addMapping(lfFooterWidthMap);
  }
}
