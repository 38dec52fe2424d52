/*
 * Describes how ReportDefinitionTag objects map to the report_def_tag table: id to pk1,
 * reportDefinitionId to report_def_pk1, and tagId to tag_pk1. The map is built once when the class
 * initializes, and getMap hands that instance to callers such as ReportDefinitionSearch's tag
 * joins and untagged subquery.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionTag;
import blackboard.platform.tagging.Tag;

/**
 * Mapping for the join table between report definitions and tags.
 * 
 */
public class ReportDefinitionTagMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built during class initialization, by passing a reflection map for the table to buildMapping
   * on a fresh instance of this factory.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportDefinitionTag.class, "report_def_tag"),
                                                    new ReportDefinitionTagMappingFactory());
  
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", ReportDefinitionTag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // The property names reportDefinitionId and tagId must match
    // ReportDefinitionTagDef.REPORT_DEF_ID and TAG_ID, which ReportDefinitionSearch uses when
    // joining.
    map.addMapping(new DbIdMapping("reportDefinitionId", ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("tagId", Tag.DATA_TYPE, "tag_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    return map;
  }
  
  /**
   * Called to retrieve the one, global instance of this map.
   */
  public static final DbObjectMap getMap()
  {
    // Every caller shares this single map instance.
    return MAP;
  }
}
