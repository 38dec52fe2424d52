/*
 * Field names for the eud_item_group table, which links a notification item to a group.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.impl.mapping.annotation.Table;

@Table(value="eud_item_group")
public class NotificationItemGroupDef implements IdentifiableDef
{
  public static final String EUD_ITEM_PK1 = "eudItemId";
  public static final String GROUP_PK1 = "groupId";
  
}
