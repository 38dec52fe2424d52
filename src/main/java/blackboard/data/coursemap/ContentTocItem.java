package blackboard.data.coursemap;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;

/**
 * A CourseTocItem that represents a Content linked to a CourseToc.
 */
public class ContentTocItem extends CourseTocItem implements ContainsContent
{
  private boolean _reviewed;
  private Content _content;
  
  /**
   * Constructor for ContentTocItem
   * 
   * @param toc the linked CourseToc
   * @param cnt the linked Content
   * @param isAvailable if toc evaluates to be available
   * @param isReviewed if content is reviewed
   * @param courseId for url generation
   */
  public ContentTocItem(CourseToc toc, Content cnt, boolean isAvailable, 
                        boolean isReviewed, Id courseId)
  {
    // Always uses the folder icon and never marks the item as a lesson; the edit url falls back to
    // the view url when the content target is not editable.
    super(toc, 
      "/images/ci/icons/folderopen_ti.gif", 
      MapItemUtil.getContentViewUrl(toc.getContentId(), null, courseId, true, false),
      MapItemUtil.isContentEditable(CourseToc.Target.CONTENT, null) 
        ? MapItemUtil.getContentEditUrl(toc.getContentId(), null, courseId, true) 
        : MapItemUtil.getContentViewUrl(toc.getContentId(), null, courseId, true, false),
      isAvailable); //Content links to a CourseToc can not be lessons
    
    _reviewed = isReviewed;
    // A null child list marks this item as a content container whose children are not built here;
    // addChild recreates the list on first use.
    _children = null;

    setLinkInfo(Link.ReferredToType.CONTENT, toc.getContentId());
    
    // A null content leaves the field null, so getContent may return null and callers such as
    // getLaunchInNewWindow must check for it.
    if(cnt != null)
      _content = cnt;
  }

  /**
   * @see blackboard.data.coursemap.ContainsContent#getContent()
   */
  public Content getContent()
  {
    return _content;
  }

  /**
   * @see blackboard.data.coursemap.CourseTocItem#getIsEmptyContainer()
   */
  @Override
  public boolean getIsEmptyContainer()
  {
    // Emptiness comes from the linked CourseToc instead of this item's child list, which stays
    // null.
    return _toc.getContentEmpty();
  }  

  /**
   * @see blackboard.data.coursemap.ContainsContent#isReviewed()
   */
  public boolean isReviewed()
  {
    return _reviewed;
  }
}
