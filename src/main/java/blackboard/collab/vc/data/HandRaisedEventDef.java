/*
 * Holds the IsHandRaised attribute name for hand-raise records.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface HandRaisedEventDef extends BbObjectDef
{
  static final String IS_HAND_RAISED = "IsHandRaised";
}
