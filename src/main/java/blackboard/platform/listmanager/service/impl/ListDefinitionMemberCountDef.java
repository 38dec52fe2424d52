/*
 * Property-name keys that ListDefinitionMemberCountDbMap binds to columns of list_definition_vw.
 */
package blackboard.platform.listmanager.service.impl;

public class ListDefinitionMemberCountDef
{
  public static final String LIST_DEF_ID   = "listDefId";
  public static final String MEMBER_COUNT  = "memberCount";
  public static final String REFRESHABLE   = "refreshable";
}
