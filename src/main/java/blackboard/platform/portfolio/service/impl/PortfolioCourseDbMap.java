/*
 * Maps PortfolioCourse objects onto the prtfl_course table, where each row links a portfolio id to
 * a course id. Column names are taken from the nested enum rather than written as literals, and
 * the mappings are added once in a static block when the class initialises.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioCourse;

/**
 * Class for DB mapping associating ePortfolios and courses
 * 
 */
public class PortfolioCourseDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioCourse.class, "prtfl_course");
  
  /**
   * Each constant carries its column name. The static block reads the public name field directly,
   * and getName returns the same value.
   */
  public enum PortfolioCourseDbColumns
  {
    PK1("pk1"),
    PRTFL_PK1("prtfl_pk1"),
    CRSMAIN_PK1("crsmain_pk1");
    
    public final String name;
    PortfolioCourseDbColumns(String iColumnName)
    {
      this.name = iColumnName;
    }
    public String getName()
    {
      return this.name;
    }
  }

  /**
   * This block runs after MAP is assigned above it; placed before the field, it would not compile
   * as a forward reference.
   */
  static
  {
    // As in the content-area map, only the id uses OUTPUT with NONE and true, while both
    // foreign-key mappings use INPUT with false.
    MAP.addMapping(new IdMapping("id", PortfolioCourse.DATA_TYPE, PortfolioCourseDbColumns.PK1.name, Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("portfolioId", Portfolio.DATA_TYPE, PortfolioCourseDbColumns.PRTFL_PK1.name, Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("courseId", Course.DATA_TYPE, PortfolioCourseDbColumns.CRSMAIN_PK1.name, Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }

}
