package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Columns in deployment_mat_list table I care about
 */
public interface RecipientListMappingDef extends BbObjectDef
{  
  /**
   * Property names bound to the deployment_mat_list columns by RecipientListMappingDbMap.
   */
  public static final String RECIPIENT_LIST_PK1 = "recipientListId";
  public static final String DEPLOYMENT_PK1 = "deploymentId";
}
