/*
 * Holds the data shared by every notification item: course, content, originator, source id, title,
 * date added, persisted notification id, and flags for replacing, importance, adding actors and
 * overriding settings. Subclasses pick one of three constructors: one that sets only the source
 * id, one that checks the required values for a new item, and one that copies a persisted
 * NotificationItem. Only that copying constructor fills in the notification id and date added.
 * Static role-based actor sets are built once when the class loads. Equality and hashing cover
 * every instance field, so two items match only when all of them agree.
 */
package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class DiscoverableItem
{
  /**
   * The ways in which NS will delete recipients.
   */
  public enum RecipientDeletionPolicy
  {
    /**
     * Delete no recipients.
     */
    NONE,
    /**
     * Delete the recipients associated with the notification id whose
     * recipients is being replaced.
     */
    REPLACE_RELATED,
    /**
     * Delete all recipients associated with the source id and event
     */
    REPLACE_ALL
  }
  
  /**
   * A single list shared by all callers, created empty at class load.
   */
  public static List<CourseMembership.Role> EMPTY_ROLE_LIST = new ArrayList<CourseMembership.Role>();
  
  public static NotificationActors defaultLearners;
  public static NotificationActors defaultInstructors;
  public static NotificationActors defaultAll;
  
  /**
   * Runs once at class load and builds each actor set from its own list: learners from STUDENT,
   * instructors from INSTRUCTOR, and the combined set from STUDENT then INSTRUCTOR.
   */
  static
  {
    List<CourseMembership.Role> learners = new ArrayList<CourseMembership.Role>();
    learners.add(CourseMembership.Role.STUDENT);
    defaultLearners = NotificationActors.createRoles(learners);
    List<CourseMembership.Role> instructors = new ArrayList<CourseMembership.Role>();
    instructors.add(CourseMembership.Role.INSTRUCTOR);
    defaultInstructors = NotificationActors.createRoles(instructors);
    List<CourseMembership.Role> all = new ArrayList<CourseMembership.Role>();
    all.add(CourseMembership.Role.STUDENT);
    all.add(CourseMembership.Role.INSTRUCTOR);
    defaultAll = NotificationActors.createRoles(all);
  }
  
  protected Id _courseId;
  protected Id _contentId;
  
  protected Id _originatorUserId;
  protected SourceId _sourceId;
  protected String _title;
  
  protected Calendar _dateAdded;
  protected Id _notificationId;
  
  /**
   * Defaults to true; only the NotificationItem constructor and setCanReplace change it.
   */
  protected boolean _canReplace = true;
  
  /**
   * Stays false unless the full constructor or setImportant sets it; copying from a
   * NotificationItem leaves it false.
   */
  protected boolean _important = false;
  
  /**
   * No constructor sets this flag or the settings override flag, so both keep these defaults until
   * their setters run.
   */
  protected boolean _addActors = true;
  protected boolean _overrideSettings = false;
  
  //
  // Methods
  // 
  /**
   * 
   * @param sourceId
   */
  public DiscoverableItem(SourceId sourceId)
  {
    // Every other field keeps its default, so course, title and the other references are null and
    // their getters return null until set.
    _sourceId = sourceId;
  }

  /**
   * Constructor
   * @param courseId
   * @param title
   * @param sourceId
   * @param originatorUserId
   * @param contentId
   * @param important
   */
  public DiscoverableItem(Id courseId, String title, SourceId sourceId, Id originatorUserId,
      Id contentId, boolean important)
  {
    // Course and originator must be valid ids, the title must be non-empty and the source id
    // non-null; the content id is not checked and may be null.
    NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", null);
    NautilusToolbox.assertParam(StringUtil.notEmpty(title), "title", "Must not be null");
    NautilusToolbox.assertParam(Id.isValid(originatorUserId), "originatorUserId", null);
    NautilusToolbox.assertNotNull(sourceId, "sourceId");
    
    _courseId = courseId;
    _title = title;
    _sourceId = sourceId;
    _originatorUserId = originatorUserId;
    _contentId = contentId;
    _important = important;
  }
  
  /**
   * Constructs an item from an existing NotificationItem.
   * 
   * @param item
   */
  public DiscoverableItem(NotificationItem item)
  {
    NautilusToolbox.assertNotNull(item, "notificationItem");
    
    // Only this constructor fills in the persisted id and date added; the other two leave them
    // null.
    _notificationId = item.getId();
    _dateAdded = item.getDateAdded();
    
    _courseId = item.getCourseId();
    _title = item.getTitle();
    _sourceId = item.getSourceIdentifier();
    _originatorUserId = item.getOwnerUserId();
    _contentId = item.getCourseContentId();
    
    // The replace flag is copied from the stored item, while the importance, add-actors and
    // override flags keep their field defaults.
    _canReplace = item.getCanReplace();
  }

  /**
   * The original course id that is the "container" for this notification.
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * Set the course id.
   * @param courseId
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getContentId()
  {
    return _contentId;
  }

  public void setContentId(Id contentId)
  {
    _contentId = contentId;
  }

  public Id getOriginatorUserId()
  {
    return _originatorUserId;
  }

  public void setOriginatorUserId(Id originatingUserId)
  {
    _originatorUserId = originatingUserId;
  }

  public SourceId getSourceId()
  {
    return _sourceId;
  }

  public void setSourceId(SourceId sourceId)
  {
    _sourceId = sourceId;
  }

  /**
   * Returns null when no source id is set and otherwise delegates to it; the source type and event
   * type getters below follow the same rule.
   */
  public String getSourceIdString()
  {
    String id = null;
    if(_sourceId != null)
    {
      id = _sourceId.getSourceIdString();
    }
    
    return id;
  }

  public String getSourceType()
  {
    String dataType = null;
    if(_sourceId != null)
    {
      dataType = _sourceId.getSourceType();
    }
    
    return dataType;
  }

  public String getEventType()
  {
    String eventType = null;
    if(_sourceId != null)
    {
      eventType = _sourceId.getEventType();
    }
  
    return eventType;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public Calendar getDateAdded()
  {
    return _dateAdded;
  }

  public void setDateAdded(Calendar added)
  {
    _dateAdded = added;
  }

  public Id getNotificationId()
  {
    return _notificationId;
  }

  public void setNotificationId(Id id)
  {
    _notificationId = id;
  }

  public boolean getCanReplace()
  {
    return _canReplace;
  }

  public void setCanReplace(boolean replace)
  {
    _canReplace = replace;
  }
  
  /**
   * Indicates whether or not the overall application should put significant attention
   * to this item.
   * 
   * @return whether the item is important or not.
   */
  public boolean isImportant()
  {
    return _important;
  }
  
  /**
   * Sets the importance.
   * 
   * @param important
   */
  public void setImportant(boolean important)
  {
    _important = important;
  }
  
  public boolean getAddActors()
  {
    return _addActors;
  }
  
  public void setAddActors(boolean actors)
  {
    _addActors = actors;
  }
  
  public boolean getOverrideSettings()
  {
    return _overrideSettings;
  }
  
  public void setOverrideSettings(boolean settings)
  {
    _overrideSettings = settings;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Folds each field into a running total that starts at 1 and is multiplied by 31 at each step;
    // a true flag adds 1231, a false flag 1237 and a null reference 0. For example, with
    // _canReplace true the first step gives 31 * 1 + 1231 = 1262. It reads the same fields as
    // equals, so equal items hash alike. Changing a field through a setter changes the hash, which
    // matters while the item sits in a hash-based collection.
    final int prime = 31;
    int result = 1;
    result = prime * result + (_canReplace ? 1231 : 1237);
    result = prime * result + ((_contentId == null) ? 0 : _contentId.hashCode());
    result = prime * result + ((_courseId == null) ? 0 : _courseId.hashCode());
    result = prime * result + ((_dateAdded == null) ? 0 : _dateAdded.hashCode());
    result = prime * result + (_important ? 1231 : 1237);
    result = prime * result + (_addActors ? 1231 : 1237);
    result = prime * result + (_overrideSettings ? 1231 : 1237);
    result = prime * result + ((_notificationId == null) ? 0 : _notificationId.hashCode());
    result = prime * result + ((_originatorUserId == null) ? 0 : _originatorUserId.hashCode());
    result = prime * result + ((_sourceId == null) ? 0 : _sourceId.hashCode());
    result = prime * result + ((_title == null) ? 0 : _title.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if(this == obj) return true;
    if(obj == null) return false;
    // Requires an exact class match, so instances of two different subclasses never compare equal
    // even when every field matches.
    if(getClass() != obj.getClass()) return false;
    DiscoverableItem other = (DiscoverableItem) obj;
    if(_canReplace != other._canReplace) return false;
    // Each reference field is compared null-safely: two nulls match, and a null against a non-null
    // does not.
    if(_contentId == null)
    {
      if(other._contentId != null) return false;
    }
    else if(!_contentId.equals(other._contentId)) return false;
    if(_courseId == null)
    {
      if(other._courseId != null) return false;
    }
    else if(!_courseId.equals(other._courseId)) return false;
    if(_dateAdded == null)
    {
      if(other._dateAdded != null) return false;
    }
    else if(!_dateAdded.equals(other._dateAdded)) return false;
    if(_important != other._important) return false;
    if(_notificationId == null)
    {
      if(other._notificationId != null) return false;
    }
    else if(!_notificationId.equals(other._notificationId)) return false;
    if(_originatorUserId == null)
    {
      if(other._originatorUserId != null) return false;
    }
    else if(!_originatorUserId.equals(other._originatorUserId)) return false;
    if(_sourceId == null)
    {
      if(other._sourceId != null) return false;
    }
    else if(!_sourceId.equals(other._sourceId)) return false;
    if(_title == null)
    {
      if(other._title != null) return false;
    }
    else if(!_title.equals(other._title)) return false;
    if(_addActors != other._addActors) return false;
    if(_overrideSettings != other._overrideSettings) return false;
    return true;
  }
}
