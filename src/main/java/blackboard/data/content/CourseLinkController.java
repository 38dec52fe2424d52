package blackboard.data.content;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbPersister;

import java.sql.Connection;

/**
 * Adds a course link item to a content folder: the CourseLink item and the Link from it to the
 * object it points at.
 */
public class CourseLinkController
{
  private boolean _isContent = false;
  private boolean _isAdd = false;
  private Id _parentId = null;
  private Id _courseId = null;
  private String _courseLinkTitle = null;
  private String _linkTitle = null;
  private Id _referredToId = null;
  private Link.ReferredToType _referredToType = null;
  private boolean _isAvailable = true;
  private int _position = -1;

  /**
   * @param isContent whether the link item is placed in a content folder
   */
  public void setIsContent(boolean isContent)
  {
    _isContent = isContent;
  }

  /**
   * @param isAdd whether a new link item is made
   */
  public void setIsAdd(boolean isAdd)
  {
    _isAdd = isAdd;
  }

  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  /**
   * @param courseLinkTitle the title of the link item in the folder
   */
  public void setCourseLinkTitle(String courseLinkTitle)
  {
    _courseLinkTitle = courseLinkTitle;
  }

  /**
   * @param linkTitle the title of the Link, which tells where the target is
   */
  public void setLinkTitle(String linkTitle)
  {
    _linkTitle = linkTitle;
  }

  public void setReferredToId(Id referredToId)
  {
    _referredToId = referredToId;
  }

  public void setReferredToType(Link.ReferredToType referredToType)
  {
    _referredToType = referredToType;
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }

  public void setPosition(int position)
  {
    _position = position;
  }

  /**
   * Stores a new link item in the parent folder and the Link from it to its target.
   *
   * @throws IllegalStateException unless a new link item in a content folder is asked for
   */
  public void persistCourseLink(Connection con) throws PersistenceException, ValidationException
  {
    if (!_isContent || !_isAdd)
    {
      throw new IllegalStateException("Only a new course link item in a content folder can be stored.");
    }
    CourseLink item = new CourseLink();
    item.setCourseId(_courseId);
    item.setParentId(_parentId);
    item.setTitle(_courseLinkTitle);
    item.setIsAvailable(_isAvailable);
    item.setPosition(_position);
    ContentDbPersister.Default.getInstance().persist(item, con);

    Link link = new Link();
    link.setReferrerType(Link.ReferrerType.CONTENT);
    link.setReferrerId(item.getId());
    link.setReferredToType(_referredToType);
    link.setReferredToId(_referredToId);
    link.setTitle(_linkTitle);
    link.setIsAvailable(_isAvailable);
    LinkDbPersister.Default.getInstance().persist(link, con);
  }
}
