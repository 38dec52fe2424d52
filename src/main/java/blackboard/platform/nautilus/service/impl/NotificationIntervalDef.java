/*
 * Property names for notification interval records: an item reference and the interval value.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationIntervalDef extends IdentifiableDef
{
  public static final String EUD_ITEM_PK1 = "eudItemId";

  public static final String INTERVAL = "interval";
}
