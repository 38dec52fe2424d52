/*
 * Holds the tab id, link, layout family and one owner of a module page, either a Content or a
 * CourseToc. Each constructor sets the owner type to match the owner it takes and nulls the other
 * owner field, so callers should branch on getOwnerType before calling getContent or getCourseToc.
 */
package blackboard.platform.modulepage;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.portal.data.LayoutFamily;

/**
 * This holds the Tab id, Link, layout family and Content/CourseToc objects
 * associated with a module page.
 *
 */
public class CourseModulePage
{
  public enum OwnerType
  {
    CONTENT,
    COURSE_TOC
  }

  /**
   * Set by the constructor and never changed afterwards; it tells which of the two owner fields
   * was filled in.
   */
  private OwnerType _type;
  private Content _content;
  private CourseToc _courseToc;
  private Link _link;
  private Id _tabId;
  private LayoutFamily _layoutFamily;

  public CourseModulePage(Content content, Link link, Id tabId, LayoutFamily lf)
  {
    _type = OwnerType.CONTENT;
    _content = content;
    _courseToc = null;
    _link = link;
    _tabId = tabId;
    _layoutFamily = lf;
  }

  public CourseModulePage(CourseToc toc, Link link, Id tabId, LayoutFamily lf)
  {
    _type = OwnerType.COURSE_TOC;
    _content = null;
    _courseToc = toc;
    _link = link;
    _tabId = tabId;
    _layoutFamily = lf;
  }

  public Content getContent()
  {
    return _content;
  }

  public CourseToc getCourseToc()
  {
    return _courseToc;
  }

  public Link getLink()
  {
    return _link;
  }

  public Id getTabId()
  {
    return _tabId;
  }

  public LayoutFamily getLayoutFamily()
  {
    return _layoutFamily;
  }

  public OwnerType getOwnerType()
  {
    return _type;
  }
}
