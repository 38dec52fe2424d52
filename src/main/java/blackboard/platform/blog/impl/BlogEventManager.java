/*
 * Forwards each blog event to every handler registered for the blog extension point. A single
 * shared manager holds the handler list from the base class. Each method walks that list in the
 * order getHandlers returns it and passes its arguments through unchanged. No method catches
 * exceptions, so a handler that throws stops the handlers after it and the exception reaches the
 * caller.
 */
package blackboard.platform.blog.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.events.BaseEventManager;
import blackboard.platform.gradebook2.AttemptDetail;

import java.util.Iterator;

public class BlogEventManager extends BaseEventManager<BlogEventHandler>
{
  /**
   * Gets the global instance of the BlogEventManager
   */
  public static final IFactory<BlogEventManager> Factory = SingletonFactory.getFactory(new BlogEventManager());

  /**
   * Reports a needs-grading event through the generic item method inherited from the interactive
   * tool handler, not through a blog-specific method.
   */
  public void handleBlogNeedsGrading(OutcomeDefinition definition, AttemptDetail attempt, CourseMembership gradedUser)
  {
    for(Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleItemNeedsGrading(definition, attempt, gradedUser);
    }

  }

    /**
     * Same as the individual case, but calls the group-item grading method so handlers can tell
     * group submissions apart.
     */
    public void handleGroupBlogNeedsGrading(OutcomeDefinition attemptOutcomeDefinition, AttemptDetail attempt, CourseMembership gradedUser)
  {
    for(Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleGroupItemNeedsGrading(attemptOutcomeDefinition, attempt, gradedUser);
    }

  }

  public void handleBlogCreated(Blog blog)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogCreated(blog);
    }
  }

  public void handleBlogUpdated(Blog blog)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogUpdated(blog);
    }
  }

  /**
   * The previous draft owner is passed through as given; handlers use it to see who last held the
   * draft.
   */
  public void handleBlogEntryDraftSaved(Blog blog, BlogEntry blogEntry, Id previousDraftOwner)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogEntryDraftSaved(blog, blogEntry, previousDraftOwner);
    }
  }

  public void handleBlogEntryCreated(Blog blog, BlogEntry blogEntry, Id previousDraftOwner)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogEntryCreated(blog, blogEntry, previousDraftOwner);
    }
  }

  public void handleBlogEntryUpdated(Blog blog, BlogEntry blogEntry, Id previousDraftOwner)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogEntryUpdated(blog, blogEntry, previousDraftOwner);
    }
  }

  public void handleBlogCommentCreated(Blog blog, BlogEntry blogEntry, BlogEntryComment comment, Id previousDraftOwner)
  {
    for (Iterator<BlogEventHandler> it = getHandlers().iterator(); it.hasNext();)
    {
      BlogEventHandler handler = it.next();
      handler.handleBlogCommentCreated(blog, blogEntry, comment, previousDraftOwner);
    }
  }

  /**
   * Ties this manager to the extension point constant declared on BlogEventHandler, which decides
   * which handlers getHandlers returns.
   */
  protected String getExtensionName()
  {
    return BlogEventHandler.EXTENSION_POINT;
  }
}
