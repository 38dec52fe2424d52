/*
 * Maps PortfolioPageTemplate beans to rows of table prtfl_page_tmplt. It does this through a
 * single shared ReflectionObjectMap, which a static initializer fills with one mapping per bean
 * property. Column names come from the nested enum. The header and the footer each pair a text
 * column with a type column, and creation and modification dates use their own date mappings.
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
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;

public class PortfolioPageTemplateDbMap
{

  /**
   * This map is shared by the persister's save, delete and reorder code. Its mappings are added in
   * the static block, which runs during class initialization, before any outside code can read
   * MAP.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioPageTemplate.class,"prtfl_page_tmplt");
  
  // Database table column names
  public enum PortfolioPageTemplateDbColumns
  {
    PK1("pk1"), 
    DTCREATED("dtcreated"), 
    DTMODIFIED("dtmodified"), 
    PRTFL_TMPLT_PK1("prtfl_tmplt_pk1"), 
    DISPLAY_ORDER("display_order"), 
    INSTRUCTIONS("instructions"), 
    FOOTER("footer"), 
    FOOTER_IND("footer_available_ind"), 
    FOOTER_TYPE("footer_type"), 
    HEADER("header"), 
    HEADER_IND("header_available_ind"), 
    HEADER_TYPE("header_type"),
    TITLE("title"), 
    REMOVABLE("removable_ind"), 
    DESCRIPTION("description");

    /**
     * The literal column name. The static block reads this field directly rather than calling
     * getName.
     */
    public final String name;

    PortfolioPageTemplateDbColumns(String iColumnName)
    {
      name = iColumnName;
    }

    public String getName()
    {
      return name;
    }
  }

  
  static {
    // The Id mapping is the only one here with use flags OUTPUT and NONE and a trailing true;
    // every other property mapping uses INPUT and INPUT.
    MAP.addMapping(new IdMapping("id", PortfolioPageTemplate.DATA_TYPE, PortfolioPageTemplateDbColumns.PK1.name,
        Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // This stores the owning PortfolioTemplate's Id, typed with that class's DATA_TYPE, in the
    // prtfl_tmplt_pk1 column.
    MAP.addMapping(new IdMapping("portfolioTemplateId", PortfolioTemplate.DATA_TYPE, PortfolioPageTemplateDbColumns.PRTFL_TMPLT_PK1.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("displayOrder",PortfolioPageTemplateDbColumns.DISPLAY_ORDER.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("removable",PortfolioPageTemplateDbColumns.REMOVABLE.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("instructions",PortfolioPageTemplateDbColumns.INSTRUCTIONS.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false,true));
    MAP.addMapping(new StringMapping("title",PortfolioPageTemplateDbColumns.TITLE.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false,true));
    MAP.addMapping(new StringMapping("description",PortfolioPageTemplateDbColumns.DESCRIPTION.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false,true));
    // The footer text goes to the footer column and its format goes to footer_type; the header
    // mapping below does the same with its own pair of columns.
    MAP.addMapping(new FormattedTextClobMapping("footer", 
        PortfolioPageTemplateDbColumns.FOOTER.name, 
        PortfolioPageTemplateDbColumns.FOOTER_TYPE.name, 
        Mapping.Use.INPUT, Mapping.Use.INPUT, false,true));
    MAP.addMapping(new FormattedTextClobMapping("header", 
        PortfolioPageTemplateDbColumns.HEADER.name, 
        PortfolioPageTemplateDbColumns.HEADER_TYPE.name, 
        Mapping.Use.INPUT, Mapping.Use.INPUT, false,true));
    // These flags are stored in the *_available_ind columns, separately from the header and footer
    // text.
    MAP.addMapping(new BooleanMapping("footerInd",PortfolioPageTemplateDbColumns.FOOTER_IND.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("headerInd",PortfolioPageTemplateDbColumns.HEADER_IND.name,
        Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    
    // Created and modified dates are added without column arguments, unlike the other mappings.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
