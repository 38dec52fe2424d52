/*
 * Builds the object-to-table map for AssociationEntity against the association_entity table once,
 * and exposes it through getMap. The loader and persister both use this one map. It binds the
 * primary id to pk1 and maps eight further id properties, one per AssociationEntity.Type, each
 * declared with that type's data type.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * @see DbObjectMap
 * @see IdMapping
 * 
 */
public class AssociationEntityMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built once in the static initializer and returned as the same instance on every getMap call.
   */
  private static final DbObjectMap MAP;
  
  static
  {
    // A reflection map over AssociationEntity, named for the association_entity table, is passed
    // to MappingBuilder together with this strategy.
    MAP =(MappingBuilder.buildMapping(new ReflectionObjectMap(AssociationEntity.class, "association_entity"), 
        new AssociationEntityMappingFactory()));
  }
  
  @Override
  public DbObjectMap buildMapping(DbObjectMap objMap)
  {
    // The property names added here ("id", "sogId", "gradebookMainId" and so on) are the names
    // that addWhere calls and the Type mapping names must match. The primary id uses different Use
    // flags from the others, and is the only mapping passed true as its final argument.
    objMap.addMapping(new IdMapping("id", AssociationEntity.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // Each entity column takes its Type's data type, the same data type the loader and persister
    // read from an id to choose a column.
    objMap.addMapping(new IdMapping("sogId", AssociationEntity.Type.SOG.getDataType(), "clp_sog_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("sogActivityId", AssociationEntity.Type.SOG_ACTIVITY .getDataType(), "clp_sog_activity_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("portfolioTemplateId", AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType(), "prtfl_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("evidenceAreaTemplateId", AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType(), "evdnc_tmplt_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("evaluationSessionId", AssociationEntity.Type.EVALUATION_SESSION.getDataType(), "er_eval_session_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("evidenceItemId", AssociationEntity.Type.EVIDENCE_ITEM.getDataType(), "er_item_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("gradebookMainId", AssociationEntity.Type.GRADEBOOK_MAIN.getDataType(), "gradebook_main_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    objMap.addMapping(new IdMapping("qtiAsiDataId", AssociationEntity.Type.QTI_ASI_DATA.getDataType(), "qti_asi_data_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    return objMap;
  }
  
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
