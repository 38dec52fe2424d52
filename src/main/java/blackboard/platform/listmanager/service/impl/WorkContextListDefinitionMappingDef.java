/*
 * Names the two WorkContextListDefinitionMapping properties that
 * WorkContextListDefinitionMappingDbMapFactory binds to list_definition_pk1 and work_ctx_pk1.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Column definitions in work_ctx_list_def table
 */
public interface WorkContextListDefinitionMappingDef extends BbObjectDef
{
  public static final String LIST_DEFINITION_ID = "listDefinitionId";
  public static final String WORK_CONTEXT_ID = "workContextId";
}
