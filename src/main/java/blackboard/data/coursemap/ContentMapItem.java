/*
 * Wraps a Content as a course-menu MapItem: the constructor derives the title, the icon, the view
 * and edit URLs and the lesson flag from the Content, then records it as a CONTENT link. The
 * isAvailable method that ContainsContent requires is inherited from MapItem.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.persist.Id;

/**
 * A MapItem that represents a Content.
 */
public class ContentMapItem extends MapItem implements ContainsContent
{
  private boolean _reviewed;
  private Content _content;

  public ContentMapItem(Content cnt, boolean isAvailable, boolean isReviewed, 
                        boolean inLesson, Id courseId)
  {
    // An item counts as a lesson if the Content is a lesson itself or sits inside one, and that
    // flag also feeds the view URL.
    super(cnt.getTitle(), 
      cnt.getIsFolder() ? "/images/ci/icons/folderopen_ti.gif" : "/images/ci/icons/document_ti.gif",
      MapItemUtil.getContentViewUrl(cnt.getId(), cnt.getParentId(), courseId, cnt.getIsFolder(), cnt.getIsLesson() || inLesson), 
      MapItemUtil.getContentEditUrl(cnt.getId(), cnt.getParentId(), courseId, cnt.getIsFolder()), 
      isAvailable,
      cnt.getIsLesson() || inLesson);
    
    _content = cnt;
    _reviewed = isReviewed;
    
    // A folder starts with a null child list, so getChildren returns null until MapItem.addChild
    // creates a list on the first add.
    if(_content.getIsFolder())
      _children = null;
    
    setLinkInfo(Link.ReferredToType.CONTENT, cnt.getId());    
  }
  
  public Content getContent()
  {
    return _content;
  }
  
  public boolean isReviewed()
  {
    return _reviewed;
  }
  
}
