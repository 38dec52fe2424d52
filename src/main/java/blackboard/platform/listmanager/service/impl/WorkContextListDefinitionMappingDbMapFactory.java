/*
 * Maps WorkContextListDefinitionMapping beans onto work_ctx_list_def, where each row links one
 * work context to one list definition. Though named a factory, it is itself a ReflectionObjectMap,
 * and its single MAP instance is filled once by the static block.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.WorkContextListDefinitionMapping;
import blackboard.platform.workctx.WorkContext;

/**
 * List definition mapping factory for workcontext mapping bean
 */
public class WorkContextListDefinitionMappingDbMapFactory extends ReflectionObjectMap
{
  public static final DbObjectMap MAP = new WorkContextListDefinitionMappingDbMapFactory(WorkContextListDefinitionMapping.class, "work_ctx_list_def");
  
  static
  {
    MAP.addMapping(
        new DbIdMapping("id", WorkContextListDefinitionMapping.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(
        new DbIdMapping(WorkContextListDefinitionMappingDef.LIST_DEFINITION_ID, ListDefRecord.DATA_TYPE, "list_definition_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(
        new DbIdMapping(WorkContextListDefinitionMappingDef.WORK_CONTEXT_ID, WorkContext.DATA_TYPE, "work_ctx_pk1", Use.INPUT, Use.INPUT, false));
  }
  
  public WorkContextListDefinitionMappingDbMapFactory(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
  
  /**
   * Returns the same instance as the public MAP field, which class initialization has already
   * filled by the time this method runs.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
