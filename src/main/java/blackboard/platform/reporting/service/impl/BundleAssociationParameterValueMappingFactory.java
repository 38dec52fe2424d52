/*
 * Builds the DbObjectMap that ties BundleAssociationParameterValue to the report_bdl_asc_param_reg
 * table. It is built once in the static initializer, with buildMapping called as the
 * MappingBuilder strategy, and then shared through getMap. The DAO uses this one map for parameter
 * deletes, inserts and joins. Its property names must match the constants in
 * BundleAssociationParameterValueDef, because the DAO's criteria and joins look up columns by
 * those names.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.ReportDefinition;

public class BundleAssociationParameterValueMappingFactory
    implements MappingStrategy<DbObjectMap>
{
  @SuppressWarnings("synthetic-access")
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The primary key pk1 is typed with this class's DATA_TYPE.
    map.addMapping(new DbIdMapping("id", BundleAssociationParameterValue.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The property name here equals BundleAssociationParameterValueDef.BUNDLE_ASSOC_ID, which the
    // DAO filters and joins on.
    map.addMapping(new DbIdMapping("bundleAssociationId",
        BundleAssociation.DATA_TYPE, "report_bundle_assoc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("reportDefinitionId",
        ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("name", "param_name",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The value is stored through the valueAsString property in the param_value column.
    map.addMapping(new DbStringMapping("valueAsString", "param_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

  private static final DbObjectMap MAP;

  /**
   * Runs at class load, so MAP is set before getMap can be called.
   */
  static
  {
    MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(
        BundleAssociationParameterValue.class, "report_bdl_asc_param_reg"),
        new BundleAssociationParameterValueMappingFactory());
  }
}
