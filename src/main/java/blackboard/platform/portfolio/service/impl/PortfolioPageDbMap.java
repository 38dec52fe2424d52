/*
 * Builds, once at class load, the shared map that stores PortfolioPage objects in the prtfl_page
 * table. It covers the page's keys, title, description, its display order within the portfolio,
 * and an optional header and footer. The page's persister uses this map to save, delete and copy
 * pages and to reorder them.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.PortfolioPage;

public class PortfolioPageDbMap
{
  public static final DbObjectMap MAP;

  /**
   * Lists the prtfl_page column names so that the mappings below and other code share one spelling
   * of each column. getName() returns the lowercase column string, for example
   * "header_available_ind" for HEADER_IND.
   */
  public static enum PortfolioPageDbColumns 
  {
    PK1("pk1"),
    DTCREATED("dtcreated"),    
    DTMODIFIED("dtmodified"),
    PRTFL_PK1("prtfl_pk1"),
    PRTFL_PAGE_TMPLT_PK1("prtfl_page_tmplt_pk1"),
    TITLE("title"), 
    DESCRIPTION("description"),  
    DISPLAY_ORDER("display_order"),
    HEADER_IND("header_available_ind"),
    HEADER("header"),
    HEADER_TYPE("header_type"),
    FOOTER_IND("footer_available_ind"),
    FOOTER("footer"),
    FOOTER_TYPE("footer_type");
    
    public final String name;

    private PortfolioPageDbColumns(String iColumnName)
    {
      name = iColumnName;
    }
    
    public String getName()
    {
      return name;
    }
  }
  
  static
  {
    MAP = new ReflectionObjectMap(PortfolioPage.class, "prtfl_page");

    // The primary key is the only mapping flagged true and marked OUTPUT then NONE.
    MAP.addMapping(new IdMapping("id", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PK1.getName(),
                               Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("portfolioId", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PRTFL_PK1.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("portfolioPageTemplateId", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PRTFL_PAGE_TMPLT_PK1.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", PortfolioPageDbColumns.TITLE.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("description", PortfolioPageDbColumns.DESCRIPTION.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // display_order holds the page's position in its portfolio. The persister's changeDisplayOrder
    // rewrites it when pages are moved.
    MAP.addMapping(new IntegerMapping("displayOrder", PortfolioPageDbColumns.DISPLAY_ORDER.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // This flag is stored apart from the header text in header_available_ind, so a page can keep
    // header text while the flag is off.
    MAP.addMapping(new BooleanMapping("headerInd", PortfolioPageDbColumns.HEADER_IND.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    // A single mapping covers two columns: the header body goes in the header column and its text
    // type goes in header_type. For that reason HEADER_TYPE has no mapping of its own. The footer
    // mapping below is built the same way.
    MAP.addMapping(new FormattedTextClobMapping("header", PortfolioPageDbColumns.HEADER.getName(), PortfolioPageDbColumns.HEADER_TYPE.getName(),
                                Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new BooleanMapping("footerInd", PortfolioPageDbColumns.FOOTER_IND.getName(),
                               Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new FormattedTextClobMapping("footer", PortfolioPageDbColumns.FOOTER.getName(), PortfolioPageDbColumns.FOOTER_TYPE.getName(),
                                Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
