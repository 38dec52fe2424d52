/*
 * Maps PortfolioContentArea objects onto the prtfl_cntnt table through a reflection-based object
 * map. The map is filled once, when the class initialises, and each row links a portfolio page to
 * a content area at a display position.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioPage;

/**
 * Class for DB mapping the Portfolio Content Area
 * 
 */
public class PortfolioContentAreaDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioContentArea.class, "prtfl_cntnt");

  /**
   * Static initialisers run in textual order, so MAP is already assigned when this block adds its
   * mappings.
   */
  static
  {
    // Only id uses OUTPUT with NONE and the trailing true. All other mappings here use INPUT both
    // ways with false.
    MAP.addMapping(new IdMapping("id", PortfolioContentArea.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("portfolioPageId", PortfolioPage.DATA_TYPE, "prtfl_page_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("contentAreaId", ContentArea.DATA_TYPE, "cntnt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // displayOrder is the only non-id column, stored as an integer.
    MAP.addMapping(new IntegerMapping("displayOrder", "display_order", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }

}
