/*
 * Attribute names for ArchiveEvent, the same strings that ArchiveEvent uses as keys in its
 * attribute map, one for each common or shared slot.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface ArchiveEventDef extends BbObjectDef
{
  static final String ARCHIVE_ID = "ArchiveId";

  static final String TIMESTAMP = "Timestamp";

  static final String SOURCE_USER_ID = "SourceUserId";

  static final String EVENT_TYPE = "EventType";

  static final String EVENT_ID = "EventId";

  static final String TARGET_USER_ID = "TargetUserId";

  static final String TEXT_ARG = "TextArg";

  static final String PARENT_EVENT_ID = "ParentEventId";
}
