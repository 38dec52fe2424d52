/*
 * Attribute name for a bookmark name, which BookmarkEvent itself keeps under TextArg.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface BookmarkEventDef extends BbObjectDef
{
  static final String BOOKMARK_NAME = "BookmarkName";
}
