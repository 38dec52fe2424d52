/*
 * Describes how a report definition's availability in a work context is stored as a row of the
 * report_def_avail table. The static map is built once, when the class loads, by handing a
 * reflection-based object map and a new instance of this class, as the MappingStrategy, to
 * MappingBuilder. getMap returns that one shared map.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.forms.Instructions;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.workctx.WorkContext;

/**
 * Maps a ReportDefContextAssociation to and from the db
 *
 */
public class ReportDefContextAssociationMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportDefContextAssociation.class, "report_def_avail"),
                                                                    new ReportDefContextAssociationMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The primary key pk1 is only read back (OUTPUT) and never written, while the definition and
    // work-context ids below are written as INPUT.
    map.addMapping(new DbIdMapping("id", ReportDefContextAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("reportDefinitionId", ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
