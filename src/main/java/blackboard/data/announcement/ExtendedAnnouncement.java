/*
 * Pairs one announcement with the values its listing shows: the author's first and last name, a
 * course id and name, an availability flag, and a link with its title and URL. None of these is
 * derived from the announcement; each stays null or false until its setter is called by whoever
 * builds the listing.
 */
package blackboard.data.announcement;

import blackboard.data.content.Link;
import blackboard.persist.Id;

/**
 * An announcement with what its listing shows beside it: the author's name, the course, whether it
 * is available now, and the link it refers to.
 */
public class ExtendedAnnouncement
{
  private Announcement _announcement;

  private String _firstName;

  private String _lastName;

  /**
   * Separate from getAnnouncement().getCourseId(); setting one does not change the other.
   */
  private Id _courseId;

  private String _courseName;

  private boolean _available;

  private Link _link;

  private String _linkTitle;

  private String _url;

  /**
   * Keeps the reference it is given, so later changes to that announcement show through
   * getAnnouncement.
   */
  public ExtendedAnnouncement( Announcement announcement )
  {
    _announcement = announcement;
  }

  public Announcement getAnnouncement()
  {
    return _announcement;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName( String firstName )
  {
    _firstName = firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName( String lastName )
  {
    _lastName = lastName;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId( Id courseId )
  {
    _courseId = courseId;
  }

  public String getCourseName()
  {
    return _courseName;
  }

  public void setCourseName( String courseName )
  {
    _courseName = courseName;
  }

  public boolean isAvailable()
  {
    return _available;
  }

  public void setAvailable( boolean available )
  {
    _available = available;
  }

  public Link getLink()
  {
    return _link;
  }

  public void setLink( Link link )
  {
    _link = link;
  }

  public String getLinkTitle()
  {
    return _linkTitle;
  }

  public void setLinkTitle( String linkTitle )
  {
    _linkTitle = linkTitle;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl( String url )
  {
    _url = url;
  }
}
