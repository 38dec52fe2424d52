/*
 * Describes how a Report is stored in the database. Each property is mapped to a column of the
 * table aliased "report", and property names come from ReportDef. The mapping is built once into a
 * static map that getMap hands out. Ids, strings, the format enum, calendars, a long and three
 * flags each use the matching Db*Mapping type.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.workctx.WorkContext;

/**
 * Mapping factory for Report; the property names are those of ReportDef.
 *
 */
public class ReportMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built when the class is first initialised, from a reflection map over Report named "report",
   * with a fresh instance of this class passed as the strategy.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(Report.class, "report"), new ReportMappingFactory());

  /**
   * Adds one mapping per column to the given map and returns that same map.
   */
  public DbObjectMap buildMapping(DbObjectMap mapping)
  {
    // The only property named by a literal rather than a ReportDef constant, and the only mapping
    // whose uses are OUTPUT and NONE instead of INPUT and INPUT.
    mapping.addMapping(new DbIdMapping("id", Report.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Foreign-key columns are each typed with the DATA_TYPE of the object they refer to.
    mapping.addMapping(new DbIdMapping(ReportDef.REPORT_DEFINITION_ID, ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbIdMapping(ReportDef.REPORT_BRAND_ID, ReportBrand.DATA_TYPE, "report_brand_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbIdMapping(ReportDef.WORK_CONTEXT_ID, WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbStringMapping(ReportDef.NAME, "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    mapping.addMapping(new DbStringMapping(ReportDef.DESCRIPTION, "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    mapping.addMapping(new DbStringMapping(ReportDef.REPORT_OWNER, "report_owner", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbStringMapping(ReportDef.REPORT_FILE_NAME, "report_file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The enum mapping is given every Report.Format constant.
    mapping.addMapping(new DbJavaEnumMapping(ReportDef.FORMAT, "format", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Report.Format.values()));
    mapping.addMapping(new DbCalendarMapping(ReportDef.DATE_SCHEDULED, "date_scheduled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbCalendarMapping(ReportDef.DATE_EXECUTED, "date_executed", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbLongMapping(ReportDef.EXECUTION_DURATION, "execution_duration", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbBooleanMapping(ReportDef.IS_IN_QUEUE, "in_queue_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbBooleanMapping(ReportDef.IS_PUBLIC, "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbBooleanMapping(ReportDef.IS_SECURE, "secure_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return mapping;
  }

  /**
   * Returns the same shared map on every call.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
