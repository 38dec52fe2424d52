/*
 * Property names of ListDefinitionMapping, matching those in ListDefinitionMappingDbMapFactory and
 * the loader's and persister's where clauses.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names of ListDefinitionMapping.
 */
public interface ListDefinitionMappingDef extends BbObjectDef
{
  public static final String LIST_DEFINITION_PK1 = "listDefinitionId";
  public static final String DEPLOYMENT_PK1 = "deploymentId";
}
