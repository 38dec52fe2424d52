/*
 * Identifies a collaboration object by course, optional group and link reference id, and lazily
 * loads its gradable item from GradableItemDAO. It also carries post-grade handler settings as
 * plain strings.
 */
package blackboard.platform.collab;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.util.StringUtil;

public class CollabObject
{
  private Id courseId;
  private Id groupId;
  private String linkRefId;
  
  /**
   * Cache filled by loadGradableItem; it stays null until a lookup returns an item.
   */
  private GradableItem _gradableItem;
  
  /**
   * Both default to empty strings, not null.
   */
  private String postGradeHandlerClassName = "";
  private String postGradeHandlerParams = "";

  
  public CollabObject(Id courseId, Id groupId, String linkRefId)
  {
    this.courseId = courseId;
    this.groupId = groupId;
    this.linkRefId = linkRefId;
  }

  public Id getCourseId()
  {
    return courseId;
  }
  
  public Id getGroupId()
  {
    return groupId;
  }
  
  public String getLinkRefId()
  {
    return linkRefId;
  }
  
  public boolean isGroup()
  {
    return null != getGroupId();
  }
  
  public GradableItem loadGradableItem()
  {
    // No lookup is made when linkRefId is null or empty. A lookup that returned null is repeated
    // on the next call, because the cache is still empty.
    if (null == _gradableItem && 
        StringUtil.notEmpty(linkRefId))
    {
      _gradableItem = GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(courseId, linkRefId);
    }
    
    return _gradableItem;
  }
  
  public String getPostGradeHandlerClassName() {
    return postGradeHandlerClassName;
  }

  public void setPostGradeHandlerClassName(String thePostGradeHandlerClassName) {
    this.postGradeHandlerClassName = thePostGradeHandlerClassName;
  }

  public String getPostGradeHandlerParams() {
    return postGradeHandlerParams;
  }

  public void setPostGradeHandlerParams(String thePostGradeHandlerParams) {
    this.postGradeHandlerParams = thePostGradeHandlerParams;
  }
}
