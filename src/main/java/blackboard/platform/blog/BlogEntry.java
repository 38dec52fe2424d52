/*
 * Maps one blog post to the blog_entry table through its column annotations. It holds the title,
 * formatted description, status, anonymity flag and dates. Attachments are loaded lazily through
 * BlogEntryFileDAO, and only once the entry has a persisted PkId. Comments and the creator's
 * display name are not stored here; they are fetched from BlogCache using this entry's blog id,
 * own id and creator id.
 */
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.validation.constraints.Length;
import blackboard.util.BundleUtil;

import java.util.Calendar;
import java.util.List;

@Table("blog_entry")
public class BlogEntry extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BlogEntry.class);
  public static final int TITLE_MAX_LENGTH = 255;

  /**
   * Each constant's dbValue, "1" for DRAFT and "2" for POSTED, matches the values listed in this
   * mapping.
   */
  @EnumValueMapping(values = {"1", "2"})
  public enum BlogEntryStatus
  {
    DRAFT("Draft", "1"), POSTED("Posted", "2");

    private String name;
    private String dbValue;

    private BlogEntryStatus(String name, String dbValue)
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

  @Column(value = "title", multiByte = true)
  private String title;

  @Column(value = {"description", "text_format_type"}, lob = true, multiByte = true)
  private FormattedText description;

  /**
   * Like the creator id and the three date columns below marked the same way, this column is
   * annotated to take no part in updates.
   */
  @Column("blog_pk1")
  @RefersTo(Blog.class)
  @UpdateUse(Use.None)
  private Id blogId;

  @Column("creator_user_id")
  @RefersTo(CourseMembership.class)
  @UpdateUse(Use.None)
  private Id creatorCourseUserId;

  @Column("anonymous_ind")
  private boolean anonymous = false;

  @Column("comment_modified_date")
  @UpdateUse(Use.None)
  private Calendar commentModifiedDate;

  @Column("comment_added_date")
  @UpdateUse(Use.None)
  private Calendar commentAddedDate;

  @Column("status")
  private BlogEntryStatus status = BlogEntryStatus.POSTED;

  @Column("creation_date")
  @UpdateUse(Use.None)
  private Calendar creationDate = Calendar.getInstance();

  @Column("update_date")
  private Calendar updateDate = Calendar.getInstance();

  /**
   * Not mapped to a column; it caches getAttachments and stays null until a load happens.
   */
  private List<BlogEntryFile> blogEntryFiles;

  public BlogEntryStatus getStatus()
  {
    return status;
  }

  public void setStatus(BlogEntryStatus status)
  {
    this.status = status;
  }

  /**
   * Returns the cached list if present. Otherwise it loads by id, but only when the id is a PkId.
   * An entry without one gets null, and a later call tries again. A null result from the DAO is
   * also retried on each call.
   */
  public List<BlogEntryFile> getAttachments()
  {
    if (blogEntryFiles != null)
    {
      return blogEntryFiles;
    }

    if (getId() instanceof PkId)
    {
      blogEntryFiles = BlogEntryFileDAO.get().loadByBlogEntryId(getId());
    }

    return blogEntryFiles;
  }

  public Id getBlogId()
  {
    return blogId;
  }

  public void setBlogId(Id blogId)
  {
    this.blogId = blogId;
  }

  public Id getCreatorCourseUserId()
  {
    // A missing creator is reported as Id.UNSET_ID rather than null.
    if (creatorCourseUserId == null)
    {
      return Id.UNSET_ID;
    }
    return creatorCourseUserId;
  }

  public void setCreatorCourseUserId(Id creatorId)
  {
    this.creatorCourseUserId = creatorId;
  }

  @Length(max = TITLE_MAX_LENGTH, message = "blog.journal.entry.validation.title.length")
  public String getTitle()
  {
    return title;
  }

  /**
   * The title must not be null, since its length is read. A 300-character title keeps only its
   * first 255 characters.
   */
  public void setTitle(String title)
  {
    this.title = title;
    if (title.length() > TITLE_MAX_LENGTH)
      this.title = title.substring(0, TITLE_MAX_LENGTH);
  }

  public FormattedText getDescription()
  {
    return description;
  }

  public void setDescription(FormattedText desc)
  {
    this.description = desc;
  }

  public Calendar getCommentModifiedDate()
  {
    return commentModifiedDate;
  }

  public Calendar getCommentAddedDate()
  {
    return commentAddedDate;
  }

  public void setCommentModifiedDate(Calendar commentModifiedDate)
  {
    this.commentModifiedDate = commentModifiedDate;
  }

  public Calendar getCreationDate()
  {
    return creationDate;
  }

  public void setCreationDate(Calendar creationDate)
  {
    this.creationDate = creationDate;
  }

  public Calendar getUpdateDate()
  {
    return updateDate;
  }

  public void setUpdateDate(Calendar updateDate)
  {
    this.updateDate = updateDate;
  }

  /**
   * Tells whether the entry was updated after it was created.
   *
   * @return true if the update date is more than two seconds after the creation date
   */
  public boolean isEdited()
  {
    // using 2 sec buffer
    return this.updateDate.getTimeInMillis() - creationDate.getTimeInMillis() > 2000;
  }

  /**
   * Hands the blog id, this entry's id and the caller's last comment update date to BlogCache,
   * which supplies the result.
   */
  public BlogEntryComments getComments(Calendar lastBlogCommentUpdateDate)
  {
    return BlogCache.get().getBlogEntryComments(getBlogId(), getId(), lastBlogCommentUpdateDate);
  }

  /**
   * The localized "blog.anonymous" text is returned when the creator is null, is the UNSET_ID
   * instance (an identity comparison), is flagged anonymous, or when the cache yields an empty
   * name.
   */
  public String getCreatorLocaleName()
  {
    if (creatorCourseUserId != null && creatorCourseUserId != Id.UNSET_ID && !anonymous)
    {
      String name = BlogCache.get().getLocaleName(creatorCourseUserId);
      if (name.length() == 0)
      {
        return BundleUtil.getMessage("blogs", "blog.anonymous");
      }
      return name;
    }
    return BundleUtil.getMessage("blogs", "blog.anonymous");
  }

  public boolean isAnonymous()
  {
    return anonymous;
  }

  public void setAnonymous(boolean anonymous)
  {
    this.anonymous = anonymous;
  }
}
