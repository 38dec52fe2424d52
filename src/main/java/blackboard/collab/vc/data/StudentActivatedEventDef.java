/*
 * Attribute name for the activated student, the same TargetUserId key that ArchiveEvent uses.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface StudentActivatedEventDef extends BbObjectDef
{
  static final String TARGET_USER_ID = "TargetUserId";
}
