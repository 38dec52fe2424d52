/*
 * Maps one comment on a blog entry to the blog_comment table, with its text, parent entry id,
 * creator, anonymity flag and creation date. The creator's display name is resolved through
 * BlogCache, falling back to the localized anonymous label.
 */
package blackboard.platform.blog;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.util.BundleUtil;

import java.util.Calendar;

@Table("blog_comment")
public class BlogEntryComment extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BlogEntryComment.class);

  /**
   * Stored as a plain String lob, unlike the entry's FormattedText description.
   */
  @Column(value = "description", multiByte = true, lob = true)
  private String description;

  /**
   * Unlike the matching BlogEntry columns, the entry and creator ids here carry no UpdateUse
   * annotation.
   */
  @Column("blog_entry_pk1")
  @RefersTo(BlogEntry.class)
  private Id blogEntryId;

  @Column("creator_user_id")
  @RefersTo(CourseMembership.class)
  private Id creatorCourseUserId;

  @Column("anonymous_ind")
  private boolean anonymous = false;

  /**
   * Defaults to construction time and is annotated to take no part in updates.
   */
  @Column("creation_date")
  @UpdateUse(Use.None)
  private Calendar creationDate = Calendar.getInstance();

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public Id getBlogEntryId()
  {
    return blogEntryId;
  }

  public void setBlogEntryId(Id blogEntryId)
  {
    this.blogEntryId = blogEntryId;
  }

  /**
   * Unlike BlogEntry, this returns null, not UNSET_ID, when no creator is set.
   */
  public Id getCreatorCourseUserId()
  {
    return creatorCourseUserId;
  }

  public void setCreatorCourseUserId(Id creatorCourseUserId)
  {
    this.creatorCourseUserId = creatorCourseUserId;
  }

  public Calendar getCreationDate()
  {
    return creationDate;
  }

  public void setCreationDate(Calendar creationDate)
  {
    this.creationDate = creationDate;
  }

  /**
   * Applies the same rule as BlogEntry: a null, UNSET_ID or anonymous creator, or an empty cached
   * name, gives the "blog.anonymous" message.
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
