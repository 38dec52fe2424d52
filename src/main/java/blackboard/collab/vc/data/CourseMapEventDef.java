/*
 * Attribute name for a course map URL, which CourseMapEvent itself keeps under TextArg.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObjectDef;

public interface CourseMapEventDef extends BbObjectDef
{
  static final String CONTENT_URL = "ContentUrl";
}
