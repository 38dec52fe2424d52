/*
 * Describes how ReportTag objects map onto the report_tag table, taking the id from pk1 and the
 * report and tag ids from report_pk1 and tag_pk1. The map is built once, when the class loads, by
 * passing a reflection map through buildMapping, and getMap returns that shared instance.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportTag;
import blackboard.platform.tagging.Tag;

/**
 * Factory for the object map of report tags.
 */
public class ReportTagMappingFactory implements MappingStrategy<DbObjectMap>
{
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", ReportTag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping(ReportTagDef.REPORT_ID, Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping(ReportTagDef.TAG_ID, Tag.DATA_TYPE, "tag_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return map;
  }

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportTag.class, "report_tag"), new ReportTagMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
