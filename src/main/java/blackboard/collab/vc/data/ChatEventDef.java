/*
 * Attribute name for chat text, which ChatEvent itself stores under TextArg.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface ChatEventDef extends BbObjectDef
{
  static final String TEXT = "Text";
}
