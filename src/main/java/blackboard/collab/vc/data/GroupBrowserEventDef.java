/*
 * Attribute name for a group browser URL, which GroupBrowserEvent itself keeps under TextArg.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface GroupBrowserEventDef extends BbObjectDef
{
  static final String URL = "Url";
}
