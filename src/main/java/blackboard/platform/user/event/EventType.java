package blackboard.platform.user.event;

import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * What happened to the user of a UserLifecycleEvent.
 */
@EnumValueMapping(values = { "C", "M", "D" })
public enum EventType
{
  Created,
  Modified,
  Deleted
}
