/*
 * Describes how ReportBrand properties map to columns of the report_brand table. The mapping is
 * built once into a static map, and the queries in ReportBrandManagerImpl reuse it through getMap.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.workctx.WorkContext;

public class ReportBrandMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * Built when the class loads, with a new instance of this class passed to MappingBuilder as the
   * MappingStrategy that supplies the column mappings.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(
      ReportBrand.class, "report_brand"), new ReportBrandMappingFactory());

  /**
   * Adds one mapping per property. Only the id uses OUTPUT followed by NONE; every other property
   * uses INPUT in both positions, and unitId is typed NULL_DATA_TYPE rather than a specific data
   * type.
   */
  @Override
  public DbObjectMap buildMapping(DbObjectMap oMap)
  {
    // Id ==> pk1
    oMap.addMapping(new DbIdMapping("id", ReportBrand.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    // Unit Id ==> clp_operating_unit_pk1
    oMap.addMapping(new DbIdMapping("unitId", DataType.NULL_DATA_TYPE, "clp_operating_unit_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Work Context ID ==> work_ctx_pk1
    oMap.addMapping(new DbIdMapping("workCtxId", WorkContext.DATA_TYPE, "work_ctx_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Name ==> name
    oMap.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));

    // Description ==> description
    oMap.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    // The footer and header text and image names follow the same string mapping pattern as name
    // and description.
    oMap.addMapping(new DbStringMapping("footerAltText", "footer_alt_text", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    oMap.addMapping(new DbStringMapping("footerImgName", "footer_img_name", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    // Boolean flags such as footerLocal are stored in the indicator columns ending in _ind.
    oMap.addMapping(new DbBooleanMapping("footerLocal", "footer_local_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    oMap.addMapping(new DbStringMapping("headerAltText", "header_alt_text", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    oMap.addMapping(new DbStringMapping("headerImgName", "header_img_name", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    oMap.addMapping(new DbBooleanMapping("headerLocal", "header_local_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    // Default ==> default_ind
    oMap.addMapping(new DbBooleanMapping("default", "default_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    // The same map that was passed in is returned after being filled.
    return oMap;
  }

  /**
   * Returns the single shared map, so every caller works against the same mapping instance.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
