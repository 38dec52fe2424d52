/*
 * Looks up a member manager in the extension registry, using the recipients-list type as the
 * extension key.
 */
package blackboard.platform.listmanager.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * Factory for instances of materialized list member managers.
 * 
 */
public class MaterializedListMemberManagerFactory
{
  public static MaterializedListMemberManager getInstance(String recipientsListType)
  {
    // The cast is unchecked, so an extension of another type throws ClassCastException here.
    return (MaterializedListMemberManager)ExtensionRegistryFactory.getInstance().getExtension(recipientsListType); 
  }
}
