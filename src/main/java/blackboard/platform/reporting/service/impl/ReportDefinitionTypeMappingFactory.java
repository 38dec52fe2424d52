/*
 * Describes how ReportDefinitionType maps to the report_def_type table: pk1 holds its id,
 * report_def_pk1 its definition and name its type name.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportDefinition;

/**
 * Mapping factory for ReportDefinitionType.
 *
 */
public class ReportDefinitionTypeMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built once when the class loads, with this factory as the mapping strategy; getMap hands every
   * caller this one instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportDefinitionType.class, "report_def_type"), new ReportDefinitionTypeMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap mapping)
  {
    mapping.addMapping(new DbIdMapping("id", ReportDefinitionType.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Typed with ReportDefinition.DATA_TYPE, so the stored key is read as a report definition id,
    // not a type id.
    mapping.addMapping(new DbIdMapping("reportDefinitionId", ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return mapping;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
