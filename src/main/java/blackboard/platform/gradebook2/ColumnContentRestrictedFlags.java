/*
 * Computes a three-state restriction flag once, at construction: null when there is no gradable
 * item or no linked content id, false when editing content or course areas is allowed for the
 * item's course, otherwise true unless the content's hierarchy visibility is VISIBLE.
 */
package blackboard.platform.gradebook2;

import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.platform.coursecontent.CourseContentManagerFactory;

/**
 * Determines whether a grade center column is restricted or not based on the content system's logic.
 *
 */
public class ColumnContentRestrictedFlags
{
  private Boolean _restricted = null;
  
  public ColumnContentRestrictedFlags(GradableItem gradableItem)
  {
    if (null == gradableItem)
    {
      return;
    }
    
    Id contentId = gradableItem.getCourseContentId();
    if (null == contentId)
    {
      return;
    }
    
    if (CourseContentManagerFactory.getInstance().isAllowedToEditContentOrCourseAreas(
        gradableItem.getCourseId()))
    {
      _restricted = Boolean.FALSE;
    }
    else
    {
      Content content = gradableItem.getCourseContent();
      Content.ContentVisibility status = content.getHierarchyVisibility();
      _restricted = !Content.ContentVisibility.VISIBLE.equals(status);
    }
  }
  
  
  /**
   * Callers must treat null as a third state, distinct from false.
   */
  public Boolean getRestricted()
  {
    return _restricted;
  }
}
