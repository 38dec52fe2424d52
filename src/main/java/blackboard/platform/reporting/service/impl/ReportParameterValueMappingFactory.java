/*
 * Describes how ReportParameterValue objects are stored in the report_param_reg table. The static
 * map is built once, when the class loads, by handing a fresh factory instance to MappingBuilder,
 * which calls buildMapping to register the column bindings. getMap then returns that one shared
 * map to every caller.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportParameterValue;

/**
 * Mapping factory for report parameter values.
 *
 */
public class ReportParameterValueMappingFactory implements MappingStrategy<DbObjectMap>
{
    private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportParameterValue.class, "report_param_reg"), new ReportParameterValueMappingFactory());

    public DbObjectMap buildMapping(DbObjectMap mapping)
    {
        // The primary key binds to pk1 and is tied to the ReportParameterValue data type; its Use
        // settings differ from the other three columns, which all take INPUT in both positions.
        mapping.addMapping(new DbIdMapping("id", ReportParameterValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        mapping.addMapping(new DbIdMapping("reportId", Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        mapping.addMapping(new DbStringMapping("name", "param_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        mapping.addMapping(new DbStringMapping("valueAsString", "param_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        
        return mapping;
    }
    
    public static final DbObjectMap getMap()
    {
        return MAP;
    }
}
