/*
 * Holds the two property names that MaterializedListMemberCountDbMap keys its column mappings by.
 */
package blackboard.platform.listmanager.service.impl;

public interface MaterializedListMemberCountDef
{
  public static final String MATERIALIZED_LIST_ID = "materializedListId";
  
  public static final String MEMBER_COUNT = "memberCount";
}
