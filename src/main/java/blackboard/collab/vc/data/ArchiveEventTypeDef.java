/*
 * Attribute name for the single class-name field of ArchiveEventType.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface ArchiveEventTypeDef extends BbObjectDef
{
  static final String EVENT_CLASS_NAME = "EventClassName";
}
