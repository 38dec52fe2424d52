/*
 * Defines how RubricRow objects map to rubric_row columns and builds that mapping once.
 * buildMapping fills the map it is given and returns it. MappingBuilder runs it over a
 * ReflectionObjectMap for RubricRow when the class loads, and getMap then hands that one shared
 * map to every caller.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FloatMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;

public class RubricRowMappingFactory implements MappingStrategy<DbObjectMap>
{
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The id is the only mapping with OUTPUT and NONE uses and a true last flag; every other
    // property uses INPUT for both, so only the id is handled differently from plain data columns.
    map.addMapping(new IdMapping("id", RubricRow.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    map.addMapping(new IdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", Use.INPUT, Use.INPUT, false));
    map.addMapping(new StringMapping("header", "header", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new IntegerMapping("position", "position", Use.INPUT, Use.INPUT, false));
    map.addMapping(new FloatMapping("percentage", "percentage", Use.INPUT, Use.INPUT, false));

    return map;
  }

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricRow.class, "rubric_row"),
                                                                     new RubricRowMappingFactory());


  

  static public final DbObjectMap getMap()
  {
    return MAP;
  }
}
