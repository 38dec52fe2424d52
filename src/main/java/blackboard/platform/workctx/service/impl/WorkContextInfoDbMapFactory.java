/*
 * Describes how a WorkContextInfo is read from the work_ctx_info_vw view. The static MAP is built
 * once by MappingBuilder, which calls buildMapping on a new instance of this class and caches the
 * result for getMap. Every column uses NONE for both uses except ctx_public_ind, which is INPUT
 * for both. This makes the map essentially load-only.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.DbTypedIdMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.forms.Form;
import blackboard.platform.workctx.WorkContextInfo;

public class WorkContextInfoDbMapFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built during class initialization, so every loader shares this one map instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(WorkContextInfo.class, "work_ctx_info_vw"), new WorkContextInfoDbMapFactory());
  
  public static final DbObjectMap getMap()
  {
    return MAP;
  }

  @Override
  public DbObjectMap buildMapping(DbObjectMap map) {
    // The view's work_ctx_pk1 supplies the WorkContextInfo id. This is the id that loadById
    // matches against.
    map.addMapping(new DbIdMapping("id", WorkContextInfo.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, true));
    // The owner id is typed: its key comes from ctx_pk1 and its type from ctx_type.
    map.addMapping(new DbTypedIdMapping("ownerId","ctx_pk1","ctx_type",DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // ctx_type is also read as a plain string. This lets loadByTypeAndBatchUid filter ownerType
    // against a type id.
    map.addMapping(new DbStringMapping("ownerType", "ctx_type", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
    map.addMapping(new DbStringMapping("title", "ctx_title", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
    map.addMapping(new DbStringMapping("description", "ctx_description", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
    map.addMapping(new DbStringMapping("batchUid", "ctx_batch_uid", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
    // The form id is mapped as a Form id, with its title alongside from the same view.
    map.addMapping(new DbIdMapping("formId",Form.DATA_TYPE,"ctx_form_pk1",DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DbStringMapping("formTitle", "ctx_form_title", DbMapping.Use.NONE, DbMapping.Use.NONE,false));
    // This is the only mapping with INPUT uses. The public flag is read as a boolean from
    // ctx_public_ind.
    map.addMapping(new DbBooleanMapping("isPublic", "ctx_public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT,false));
    return map;
  }
}
