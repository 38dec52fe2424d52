/*
 * Persistent model of a blog or journal, mapped to the blogs table through column annotations,
 * holding display flags, dates, grading settings and links to a course and, for group blogs, a
 * group. Availability is derived: when a valid group id is set, isAvailable ignores the stored
 * flag and asks the group and group-tool DAOs instead. Several accessors reach outside the object.
 * Indexes and contributors come from BlogCache, keyed on the blog id, index type and entry
 * modified date, and grading figures come from BlogGradeManagerFactory. newGroupBlog builds a new
 * Blog preset from a Group.
 */
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.Available;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMemberNamesCache;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.BundleUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The Blog class represents a blog or journal.
 */
@Table("blogs")
public class Blog
  extends AbstractIdentifiable
  implements Available
{
  public static final DataType DATA_TYPE = new DataType(Blog.class);
  public static final String ADD_ENTRY_ACTIVITY_TYPE = "addEntry";
  public static final String ADD_COMMENT_ACTIVITY_TYPE = "addComment";

  /**
   * Maps the journal flag to the tool name that isAvailable passes to
   * AvailableGroupToolDAO.isAvailableToGroup.
   */
  public static enum Application
  {
    JOURNAL("journal"), BLOG("blogs");
    private String _name;

    private Application(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }

    /**
     * Get the Application for journal or blog.
     * @param isJournal whether the blog is a journal
     * @return The Application type
     */
    public static Application getApplication(boolean isJournal)
    {
      // For example, true gives JOURNAL, whose name is "journal"; false gives BLOG, named "blogs".
      return (isJournal ? JOURNAL : BLOG);
    }
  }

  /**
   * The stored codes listed here match each constant's dbValue in declaration order; keep the two
   * lists in step when adding a type.
   */
  @EnumValueMapping(values = {"I", "C", "G"})
  public static enum BlogType
  {
    INDIVIDUAL("Individual", "I"),
    COURSE("Course", "C"),
    GROUP("Group", "G");

    private final String name;
    private final String dbValue;

    private BlogType(String name, String dbValue)
    {
      this.name = name;
      this.dbValue = dbValue;
    }

    public String getName()
    {
      return name;
    }

    public String getDbValue()
    {
      return dbValue;
    }
  }

  /**
   * Stored setting only; whether an anonymous entry is actually permitted also depends on type and
   * journal flag, see isAllowAnonymousEntry.
   */
  @Column("allow_anonymous_ind")
  private boolean allowAnonymous = false;
  
  /**
   * The title of the blog
   */
  @Column(value = "title", multiByte = true)
  private String title;

  /**
   * The description of the blog
   */
  @Column(value = {"description", "text_format_type"}, lob = true, multiByte = true)
  private FormattedText description;
  
  /**
   * The date when an entry is added.
   */
  @Column("entry_modified_date")
  @UpdateUse(Use.None)
  private final Calendar entryModifiedDate = Calendar.getInstance();

  /**
   * The date when a comment is removed or added.
   */
  @Column("comment_modified_date")
  @UpdateUse(Use.None)
  private final Calendar commentModifiedDate = Calendar.getInstance();

  /**
   * Defaults to INDIVIDUAL, the only type for which getTitle(Id) appends the member's name.
   */
  @Column("type")
  private BlogType type = BlogType.INDIVIDUAL;

  /**
   * Defaults to MONTH; BlogCache reloads cached indexes whenever the cached type differs from this
   * value.
   */
  @Column("index_type")
  private BlogIndexType indexType = BlogIndexType.MONTH;

  @Column("allow_mod_entry")
  private boolean entryModificationAllowed;

  @Column("allow_mod_comments")
  private boolean commentModificationAllowed;

  @Column("viewable_by_all")
  private boolean viewableByAll;

  /**
   * Set to the construction time until a setter or load replaces it.
   */
  @Column("update_date")
  private Calendar updateDate = Calendar.getInstance();

  /**
   * A null start or end date leaves that side unbounded in isNowBetweenStartAndEndDate.
   */
  @Column("start_date")
  private Calendar startDate;

  @Column("end_date")
  private Calendar endDate;

  @Column("allow_grading")
  private boolean gradingAllowed;

  @Column(value = "grade_handle", multiByte = true)
  private String gradeHandle;

  /**
   * Null means no group attempt, in which case getGroupAttempt returns null without a DAO call.
   */
  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  public BlogType getType()
  {
    return type;
  }

  public void setType(BlogType type)
  {
    this.type = type;
  }

  public BlogIndexType getIndexType()
  {
    return indexType;
  }

  public void setIndexType(BlogIndexType indexType)
  {
    this.indexType = indexType;
  }

  /**
   * The course id
   */
  @RefersTo(Course.class)
  @Column("crsmain_pk1")
  @UpdateUse(Use.None)
  private Id courseId;

  public Id getCourseId()
  {
    return courseId;
  }

  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }

  /**
   * Get the title
   * @return String
   */
  @Length(max = 333, message = "blog.journal.validation.title.length")
  public String getTitle()
  {
    return title;
  }

  /**
   *
   * @param courseUserId may be null
   * @return the title, including the user's name for individual blogs
   */
  public String getTitle(Id courseUserId)
  {
    // For an individual blog with a member id, the title goes through the "blog.title.individual"
    // message in the "blogs" bundle, together with the member's locale name; a null id or any
    // other type returns the plain title.
    if (courseUserId != null && type == BlogType.INDIVIDUAL)
    {
      return BundleUtil.getFormattedMessage
              (
                      "blogs", "blog.title.individual",
                      getTitle(), CourseMemberNamesCache.get().getLocaleName(courseUserId)
              );
    }
    else
    {
      return getTitle();
    }
  }

  /**
   * set the title
   * @param title
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Get the description
   * @return FormattedText
   */
  public FormattedText getDescription()
  {
    return description;
  }

  /**
   * Set the formatted description of the blog
   *
   * @param desc
   */
  public void setDescription(FormattedText desc)
  {
    this.description = desc;
  }

  @Column("available_ind")
  private boolean isAvailable;

  /**
   * Returns the raw column value, which can differ from isAvailable() for group blogs.
   */
  @Override
  public boolean getIsAvailable()
  {
    return isAvailable;
  }

  @Override
  public void setIsAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
  }

  /**
   * A group blog is available only if the group is enabled and the tool is available to the group.
   * @return boolean
   */
  public boolean isAvailable()
  {
    // Uses Id.isValid, while isGroupBlog only tests for non-null, so a non-null id that is not
    // valid falls back to the stored flag here.
    if (Id.isValid(groupId))
    {
      // Both must hold: for example, a journal in an enabled group is available only if the
      // "journal" tool is available to that group.
      return GroupDAO.get().isGroupEnabled(groupId) && AvailableGroupToolDAO.get().isAvailableToGroup(groupId, Application.getApplication(isJournal).getName());
    }
    return isAvailable;
  }

  @Column("journal_ind")
  private boolean isJournal;

  public boolean getIsJournal()
  {
    return isJournal;
  }

  public void setIsJournal(boolean isJournal)
  {
    this.isJournal = isJournal;
  }

  /**
   * Get the entry modified date
   */
  public Calendar getEntryModifiedDate()
  {
    // Returns the field's own Calendar, so a caller that modifies it changes this blog's value
    // too.
    return entryModifiedDate;
  }

  /**
   * Get the comment modified date
   */
  public Calendar getCommentModifiedDate()
  {
    return commentModifiedDate;
  }

  /**
   * Millisecond form of the comment modified date, via Calendar.getTimeInMillis.
   */
  public long getCommentModifiedDateMS()
  {
    return commentModifiedDate.getTimeInMillis();
  }

  /**
   * Get all blog indexes of the blog
   */
  public BlogIndexes getBlogIndexes()
  {
    // BlogCache reloads from BlogEntryDAO when nothing is cached, when the cached copy is older
    // than the entry modified date, or when its index type differs. Calling setIndexType therefore
    // yields fresh indexes on the next call.
    return BlogCache.get().getBlogIndexes(getId(), getIndexType(), getEntryModifiedDate());
  }

  public boolean isEntryModificationAllowed()
  {
    return entryModificationAllowed;
  }

  public void setEntryModificationAllowed(boolean entryModificationAllowed)
  {
    this.entryModificationAllowed = entryModificationAllowed;
  }

  public boolean isCommentModificationAllowed()
  {
    return commentModificationAllowed;
  }

  public void setCommentModificationAllowed(boolean commentModificationAllowed)
  {
    this.commentModificationAllowed = commentModificationAllowed;
  }

  public boolean isGradingAllowed()
  {
    return gradingAllowed;
  }

  public void setGradingAllowed(boolean gradingAllowed)
  {
    this.gradingAllowed = gradingAllowed;
  }

  /**
   * Returns the grade handle for use when associating graded results with this Journal
   * or Blog
   * @return the String handle
   */
  @Length(max = 255, message = "blog.journal.validation.gradeHandle.length")
  public String getGradeHandle()
  {
    return gradeHandle;
  }

  /**
   * Sets the grade handle for use when associating graded results with this Journal
   * or Blog
   */
  public void setGradeHandle(String gradeHandle)
  {
    this.gradeHandle = gradeHandle;
  }

  public Calendar getUpdateDate()
  {
    return updateDate;
  }

  public void setUpdateDate(Calendar updateDate)
  {
    this.updateDate = updateDate;
  }

  public List<BlogContributor> getContributors()
  {
    // Each call goes through getBlogIndexes, so it follows the same cache checks.
    return getBlogIndexes().getContributors(false);
  }

  public Calendar getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Calendar startDate)
  {
    this.startDate = startDate;
  }

  public Calendar getEndDate()
  {
    return endDate;
  }

  public void setEndDate(Calendar endDate)
  {
    this.endDate = endDate;
  }

  public boolean isNowBetweenStartAndEndDate()
  {
    Calendar now = Calendar.getInstance();
    // Bounds are inclusive and null bounds are open. For example, a start of tomorrow gives false,
    // an end of yesterday gives false, and both null gives true.
    return !(null != startDate && startDate.compareTo(now) > 0) &&
            !(null != endDate && endDate.compareTo(now) < 0);
  }

  public boolean isViewableByAll()
  {
    return viewableByAll;
  }

  public void setViewableByAll(boolean viewableByAll)
  {
    this.viewableByAll = viewableByAll;
  }

  @RefersTo(Group.class)
  @Column("groups_pk1")
  @UpdateUse(Use.None)
  private Id groupId;

  /**
   * Returns the group id, may be null
   *
   * @return Id
   */
  public Id getGroupId()
  {
    return groupId;
  }

  /**
   * Sets the group id
   *
   * @param groupId group id, may be null
   */
  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }

  /**
   * Indicates whether this blog is associated with a group
   *
   * @return boolean
   */
  public boolean isGroupBlog()
  {
    // True for any non-null group id, without checking Id validity.
    return groupId != null;
  }

  /**
   * The group must be non-null, as its title, flags and ids are read directly.
   */
  public static Blog newGroupBlog(Group group, boolean isJournal)
  {
    Blog blog = new Blog();
    blog.setDescription(new FormattedText());
    blog.setTitle(group.getTitle());
    // A group that allows self-enrolment and is sign-up only starts with an unavailable blog,
    // whatever the group's own availability; any other group's availability is copied.
    if (group.isSelfEnrolledAllowed() && group.isSignUpOnly())
    {
      blog.setIsAvailable(false);
    }
    else
    {
      blog.setIsAvailable(group.getIsAvailable());
    }
    blog.setType(Blog.BlogType.GROUP);
    // With type GROUP this makes isAllowAnonymousEntry true for both blogs and journals.
    blog.setAllowAnonymous(true);
    blog.setIsJournal(isJournal);
    blog.setCommentModificationAllowed(true);
    blog.setEntryModificationAllowed(true);
    blog.setViewableByAll(true);
    blog.setCourseId(group.getCourseId());
    blog.setGroupId(group.getId());
    blog.setIndexType(BlogIndexType.MONTH);
    return blog;

  }

  public boolean isAllowAnonymous()
  {
    return allowAnonymous;
  }

  public void setAllowAnonymous(boolean allowAnonymous)
  {
    this.allowAnonymous = allowAnonymous;
  }
  
  public boolean isAllowAnonymousEntry()
  {
    // Anonymous entries need the stored flag plus either a non-journal blog of type COURSE or
    // GROUP, or a journal of type GROUP. For example, a COURSE journal gives false, a COURSE blog
    // gives true and an INDIVIDUAL blog gives false.
    return allowAnonymous && ( ( !isJournal && type != BlogType.INDIVIDUAL ) || ( isJournal && type == BlogType.GROUP ));
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;   
  }

  public GroupAttempt getGroupAttempt()
  {
    if (_groupAttemptId == null)
    {
      return null;
    }
    // Loads from GroupAttemptDAO on every call; the result is not kept on this object.
    return (GroupAttempt) GroupAttemptDAO.get().loadById(_groupAttemptId);
  }

  public boolean currentUserCanGrade()
  {
    // Checks the current user against the grade entitlement matching the journal flag.
    return SecurityUtil.userHasEntitlement(isJournal ? "course.journal.grade.EXECUTE" : "course.blog.grade.EXECUTE");
  }
  
  public float getPointsPossible()
  {
    // Delegates to the grade manager, passing this blog so it can read its settings.
    return BlogGradeManagerFactory.getInstance().getBlogPointsPossible(this);
  }
  
  public boolean isGradeVisibleToStudent()
  {
    return BlogGradeManagerFactory.getInstance().isGradeVisibleToStudent(this);
  }
  
  public CollabObject getCollabObject()
  {
    // Built from the course id, the group id (null for non-group blogs) and the grade handle.
    return new CollabObject(getCourseId(), getGroupId(), getGradeHandle());
  }

}
