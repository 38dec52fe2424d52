/*
 * Attribute name for the expelled user, which ExpelUserEvent itself stores under TargetUserId.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface ExpelUserEventDef extends BbObjectDef
{
  static final String EXPELLED_USER_ID = "ExpelledUserId";
}
