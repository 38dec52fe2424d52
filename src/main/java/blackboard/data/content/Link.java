/*
 * Models a link as two ends. The referrer end is three id attributes, one for each referrer kind,
 * plus a stored ReferrerType. setReferrerId leaves at most one of those ids set, and
 * getReferrerType trusts a set id over the stored type. The referred-to end is a type kept under
 * LinkSourceTable and an id under LinkSourceId. Each end's enum carries the DataType of the object
 * kind it names.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.collab.data.CollabSession;
import blackboard.data.BbObject;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;

/**
 * A link from a referrer (a content item, an announcement or a course menu entry) to another object
 * of the course.
 */
public class Link extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Link.class);

  public Link()
  {
    _bbAttributes.setString("Title", null);
    _bbAttributes.setBoolean("IsAvailable", true);
    _bbAttributes.setId("AnnouncementId", Id.UNSET_ID);
    _bbAttributes.setId("CourseTocId", Id.UNSET_ID);
    _bbAttributes.setId("CourseContentId", Id.UNSET_ID);
    // Both ends default to CONTENT until set.
    _bbAttributes.setBbEnum("ReferrerType", ReferrerType.DEFAULT);
    _bbAttributes.setBbEnum("LinkSourceTable", ReferredToType.DEFAULT);
    _bbAttributes.setId("LinkSourceId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }

  /**
   * The referrer is stored in the id column of its kind; a link read from the database has its
   * type from the column that is set.
   */
  public ReferrerType getReferrerType()
  {
    // The checks run in order: announcement, content, then table of contents. setReferrerId clears
    // the other two ids, so normally one at most is set; if several were set, the first match
    // wins.
    if (_bbAttributes.getSafeId("AnnouncementId").isSet())
    {
      return ReferrerType.ANNOUNCEMENT;
    }
    if (_bbAttributes.getSafeId("CourseContentId").isSet())
    {
      return ReferrerType.CONTENT;
    }
    if (_bbAttributes.getSafeId("CourseTocId").isSet())
    {
      return ReferrerType.COURSE_TOC;
    }
    // With no referrer id set, the stored type decides, and that is CONTENT for a new link.
    return (ReferrerType) _bbAttributes.getBbEnum("ReferrerType");
  }

  /**
   * Changes the kind of the referrer; an id already set moves along to the new kind.
   */
  public void setReferrerType(ReferrerType referrerType)
  {
    // Example: a link has CourseContentId X and is changed to ANNOUNCEMENT. X is read, all three
    // ids are cleared, and the type is stored. getReferrerType then finds no id and returns
    // ANNOUNCEMENT, so X lands under AnnouncementId. Without the clearing step, the old
    // CourseContentId would still make the type read as CONTENT, and X would stay under the old
    // key.
    Id id = getReferrerId();
    setReferrerId(Id.UNSET_ID);
    _bbAttributes.setBbEnum("ReferrerType", referrerType);
    setReferrerId(id);
  }

  public Id getReferrerId()
  {
    return _bbAttributes.getSafeId(getReferrerKey(getReferrerType()));
  }

  public void setReferrerId(Id referrerId)
  {
    // The key is chosen before the ids are cleared. It therefore follows the current kind,
    // including a kind implied by an id that is already set, so a new id replaces the old one
    // under the same kind.
    String key = getReferrerKey(getReferrerType());
    _bbAttributes.setId("AnnouncementId", Id.UNSET_ID);
    _bbAttributes.setId("CourseContentId", Id.UNSET_ID);
    _bbAttributes.setId("CourseTocId", Id.UNSET_ID);
    // Passing Id.UNSET_ID leaves all three ids unset, after which getReferrerType falls back to
    // the stored type.
    _bbAttributes.setId(key, referrerId);
  }

  private static String getReferrerKey(ReferrerType referrerType)
  {
    if (referrerType == ReferrerType.ANNOUNCEMENT)
    {
      return "AnnouncementId";
    }
    if (referrerType == ReferrerType.COURSE_TOC)
    {
      return "CourseTocId";
    }
    // CONTENT, and any other value including null, maps to the content id column.
    return "CourseContentId";
  }

  public ReferredToType getReferredToType()
  {
    return (ReferredToType) _bbAttributes.getBbEnum("LinkSourceTable");
  }

  public void setReferredToType(ReferredToType referredToType)
  {
    _bbAttributes.setBbEnum("LinkSourceTable", referredToType);
  }

  public Id getReferredToId()
  {
    return _bbAttributes.getSafeId("LinkSourceId");
  }

  public void setReferredToId(Id referredToId)
  {
    _bbAttributes.setId("LinkSourceId", referredToId);
  }

  /**
   * The kind of object that holds a link.
   */
  public static final class ReferrerType extends BbEnum
  {
    private DataType _dataType = null;

    public static final ReferrerType ANNOUNCEMENT = new ReferrerType("ANNOUNCEMENT", Announcement.DATA_TYPE);
    public static final ReferrerType CONTENT = new ReferrerType("CONTENT", Content.DATA_TYPE);
    public static final ReferrerType COURSE_TOC = new ReferrerType("COURSE_TOC", CourseToc.DATA_TYPE);
    public static final ReferrerType DEFAULT = (ReferrerType) defineDefault(CONTENT);

    private ReferrerType(String name, DataType dataType)
    {
      super(name);
      _dataType = dataType;
    }

    public DataType toDataType()
    {
      return _dataType;
    }
  }

  /**
   * The kind of object a link points at, with the data type of its ids.
   */
  public static final class ReferredToType extends BbEnum
  {
    private DataType _dataType = null;

    public static final ReferredToType CONTENT = new ReferredToType("CONTENT", Content.DATA_TYPE);
    // No data object stands for course assessments.
    public static final ReferredToType COURSE_ASSESSMENT = new ReferredToType("COURSE_ASSESSMENT", DataType.NULL_DATA_TYPE);
    public static final ReferredToType COLLAB_SESSION = new ReferredToType("COLLAB_SESSION", CollabSession.DATA_TYPE);
    public static final ReferredToType BLOG_JOURNAL = new ReferredToType("BLOG_JOURNAL", Blog.DATA_TYPE);
    public static final ReferredToType COURSE_TOC = new ReferredToType("COURSE_TOC", CourseToc.DATA_TYPE);
    public static final ReferredToType GROUP = new ReferredToType("GROUP", Group.DATA_TYPE);
    public static final ReferredToType FORUM = new ReferredToType("FORUM", Forum.DATA_TYPE);
    public static final ReferredToType STAFF_INFO = new ReferredToType("STAFF_INFO", StaffInfo.DATA_TYPE);
    public static final ReferredToType TOOL = new ReferredToType("TOOL", NavigationItem.DATA_TYPE);
    public static final ReferredToType MODULE_PAGE = new ReferredToType("MODULE_PAGE", Tab.DATA_TYPE);
    public static final ReferredToType DEFAULT = (ReferredToType) defineDefault(CONTENT);

    private ReferredToType(String name, DataType dataType)
    {
      super(name);
      _dataType = dataType;
    }

    /**
     * Looks the value up by name through BbEnum for this enum class.
     */
    public static ReferredToType fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (ReferredToType) BbEnum.fromExternalString(externalString, ReferredToType.class);
    }

    public DataType toDataType()
    {
      return _dataType;
    }
  }
}
