package blackboard.platform.blog.impl;

/**
 * Implements methods to handle group lifecycle events for Blogs.
 */
public class BlogGroupLifecycleHandler extends BlogJournalGroupLifecycleHandler
{
  /**
   * Binds the shared group lifecycle logic to the "blogs" tool handle.
   */
  public BlogGroupLifecycleHandler()
  {
    super(BlogJournalGroupLifecycleHandler.BLOG_HANDLE);
  }
}
