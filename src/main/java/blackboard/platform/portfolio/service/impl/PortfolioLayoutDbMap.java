/*
 * Builds, once at class load, the shared map that stores PortfolioLayout objects in the
 * prtfl_layout table. The column names are kept in a nested enum, and each mapping takes its
 * column from a constant through getName(). Other code can then use the same constants when it
 * refers to these columns.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

public class PortfolioLayoutDbMap
{
  public static final DbObjectMap MAP;
  
  /**
   * Lists the prtfl_layout column names as constants so that the column strings are written in one
   * place.
   */
  public static enum PortfolioLayoutDbColumns 
  {
   PK1("pk1"), 
   DTCREATED("dtcreated"),    
   DTMODIFIED("dtmodified"),
   LAYOUT_ID("layout_id"),
   TITLE("title"), 
   DESCRIPTION("description"),
   IMAGE_URL("image_url"),  
   CSS_URL("css_url");
    
    /**
     * This field holds the database column name, which differs from Enum.name(). For example,
     * LAYOUT_ID.getName() returns "layout_id", while LAYOUT_ID.name() returns "LAYOUT_ID".
     */
    public final String name;

    private PortfolioLayoutDbColumns(String iColumnName)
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
    MAP = new ReflectionObjectMap(PortfolioLayout.class, "prtfl_layout");
    
    MAP.addMapping(new IdMapping("id", PortfolioLayout.DATA_TYPE, PortfolioLayoutDbColumns.PK1.getName(),
                                 Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new StringMapping("layoutId", PortfolioLayoutDbColumns.LAYOUT_ID.getName(),
                                      Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("imageUrl", PortfolioLayoutDbColumns.IMAGE_URL.getName(),
                                      Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // cssUrl uses the five-argument StringMapping constructor, while the other string fields pass
    // an extra trailing true.
    MAP.addMapping(new StringMapping("cssUrl", PortfolioLayoutDbColumns.CSS_URL.getName(),
                                      Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new StringMapping("title", PortfolioLayoutDbColumns.TITLE.getName(),
                                      Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("description", PortfolioLayoutDbColumns.DESCRIPTION.getName(),
                                      Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
  }
  
}
