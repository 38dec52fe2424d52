/*
 * Carries an entry's comment count and the time it was loaded, and fetches the comment list itself
 * from BlogEntryCommentDAO only on the first getComments call.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BlogEntryComments
{
  private Id blogEntryId;
  /**
   * Supplied by the constructor, not counted from the list, so it can differ from
   * getComments().size().
   */
  private int size;
  private Calendar loadTime;
  private List<BlogEntryComment> comments;

  public BlogEntryComments(Id blogEntryId, int size, Calendar loadTime)
  {
    this.blogEntryId = blogEntryId;
    this.size = size;
    this.loadTime = loadTime;
  }

  public Id getBlogEntryId()
  {
    return blogEntryId;
  }

  public int getSize()
  {
    return size;
  }

  public Calendar getLoadTime()
  {
    return loadTime;
  }

  /**
   * The first call wraps the DAO result in an unmodifiable view and caches it. Later calls return
   * that same view without reloading.
   */
  public List<BlogEntryComment> getComments()
  {
    if (comments != null)
      return comments;
    comments = Collections.unmodifiableList(BlogEntryCommentDAO.get().getByBlogEntryId(blogEntryId));
    return comments;
  }
}
