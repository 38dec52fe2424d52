/*
 * Records, for one course member and one blog entry, when that member last saw the entry and when
 * they last saw its comments. The entry and membership ids are annotated to take no part in
 * updates, so only the two dates change through setters after the record is created.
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

import java.util.Calendar;

@Table("blog_entry_user_status")
public class BlogEntryUserStatus extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BlogEntryUserStatus.class);

  @Column("blog_entry_pk1")
  @RefersTo(BlogEntry.class)
  @UpdateUse(Use.None)
  private Id blogEntryId;

  @Column("course_users_pk1")
  @RefersTo(CourseMembership.class)
  @UpdateUse(Use.None)
  private Id courseUserId;

  /**
   * Null until set; the same holds for the comment date below.
   */
  @Column("entry_last_seen_date")
  private Calendar entryLastSeenDate;

  @Column("comment_last_seen_date")
  private Calendar commentLastSeenDate;

  /**
   * Leaves every field null.
   */
  public BlogEntryUserStatus()
  {
  }

  /**
   * Sets both ids; the last-seen dates stay null.
   */
  public BlogEntryUserStatus(Id entryId, Id courseUserId)
  {
    this.blogEntryId = entryId;
    this.courseUserId = courseUserId;
  }

  public Id getBlogEntryId()
  {
    return blogEntryId;
  }

  public void setBlogEntryId(Id blogEntryId)
  {
    this.blogEntryId = blogEntryId;
  }

  public Id getCourseUserId()
  {
    return courseUserId;
  }

  public void setCourseUserId(Id courseUserId)
  {
    this.courseUserId = courseUserId;
  }

  public Calendar getEntryLastSeenDate()
  {
    return entryLastSeenDate;
  }

  public void setEntryLastSeenDate(Calendar entryLastSeenDate)
  {
    this.entryLastSeenDate = entryLastSeenDate;
  }

  public Calendar getCommentLastSeenDate()
  {
    return commentLastSeenDate;
  }

  public void setCommentLastSeenDate(Calendar commentLastSeenDate)
  {
    this.commentLastSeenDate = commentLastSeenDate;
  }
}
