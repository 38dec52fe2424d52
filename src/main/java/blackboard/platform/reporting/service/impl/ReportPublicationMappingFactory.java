/*
 * Describes how ReportPublication objects map to the report_pub_ctx table. The map is built once
 * at class load by passing a new factory to MappingBuilder, which calls buildMapping. The loader,
 * the persister and the join queries all share it through getMap.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.workctx.WorkContext;

/**
 * Mapping factory for ReportPublication.
 *
 */
public class ReportPublicationMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportPublication.class, "report_pub_ctx"), new ReportPublicationMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap mapping)
  {
    mapping.addMapping(new DbIdMapping("id", ReportPublication.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Property names come from ReportPublicationDef so they match the names used by the loader's
    // criteria and join; reportId and workContextId are typed as Report and WorkContext ids.
    mapping.addMapping(new DbIdMapping(ReportPublicationDef.REPORT_ID, Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbIdMapping(ReportPublicationDef.WORK_CONTEXT_ID, WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The created date uses the library's standard mapping, with no column named here.
    mapping.addMapping(new DateCreatedMapping());
    mapping.addMapping(new DbBooleanMapping(ReportPublicationDef.IS_INCLUDE_DESCENDANTS, "incl_descendant_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    return mapping;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
