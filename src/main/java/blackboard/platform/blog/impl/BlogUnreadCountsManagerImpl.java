package blackboard.platform.blog.impl;

import blackboard.persist.Id;

/**
 * Counts the blog posts or journal entries a user has not read.
 */
public class BlogUnreadCountsManagerImpl
{
  private static final BlogUnreadCountsManagerImpl INSTANCE = new BlogUnreadCountsManagerImpl();

  public static BlogUnreadCountsManagerImpl getInstance()
  {
    return INSTANCE;
  }

  /**
   * Posted entries the user has not read, over the course's journals when isJournal is set (only
   * those the user may read), otherwise over its blogs.
   */
  public int getBlogUnreadPostsCountByUserAndCourse(Id userId, Id courseId, boolean isJournal)
  {
    int unreadCount = 0;
    for (BlogDAO.BlogExtraInfo info : BlogDAO.get().getBlogInfoByBlogId(courseId, userId, isJournal, true).values())
    {
      unreadCount += info.getNumEntries() - info.getNumEntriesRead();
    }
    return unreadCount;
  }
}
