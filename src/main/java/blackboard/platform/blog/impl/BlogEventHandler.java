package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.events.InteractiveToolEventHandler;

/**
 * Handles blog events. This is a Blackboard client extension.
 */
public interface BlogEventHandler extends InteractiveToolEventHandler
{
  /** The extension point. */
  public static final String EXTENSION_POINT = "blackboard.platform.blogEventHandler";

  /**
   * Handles the creation of a blog
   * 
   * @param blog the blog that was created
   */
  void handleBlogCreated(Blog blog);

  /**
   * Handles the update of a blog
   * 
   * @param blog the blog that was saved
   */
  void handleBlogUpdated(Blog blog);

  /**
   * Handles a blog entry saved as draft
   * 
   * @param blog the blog to which the blog entry was added
   * @param blogEntry the blog entry that was saved as draft in the blog
   * @param previousDraftUser If the draft existed before and the owner is different from now
   *                              save the last person who posted
   */
  void handleBlogEntryDraftSaved(Blog blog, BlogEntry blogEntry, Id previousDraftUser);
	  
  /**
   * Handles the creation of a blog entry
   * 
   * @param blog the blog to which the blog entry was added
   * @param blogEntry the blog entry that was added to the blog
   * @param previousDraftUser If the draft existed before and the owner is different from now
   *                              save the last person who posted
   */
  void handleBlogEntryCreated(Blog blog, BlogEntry blogEntry, Id previousDraftUser);
  
  /**
   * Handles the update of a blog entry
   * 
   * @param blog the blog to which the blog entry was added
   * @param blogEntry the blog entry that was added to the blog
   * @param previousDraftUser If the draft existed before and the owner is different from now
   *                              save the last person who posted
   */
  void handleBlogEntryUpdated(Blog blog, BlogEntry blogEntry, Id previousDraftUser);

  /**
   * Handles the creation of a comment on a blog entry
   * 
   * @param blog the blog to which the blog entry was added
   * @param blogEntry the blog entry to which the comment was added
   * @param comment the comment that was added to the blog entry
   * @param previousDraftUser If the draft existed before and the owner is different from now
   *                              save the last person who posted
   */
  void handleBlogCommentCreated(Blog blog, BlogEntry blogEntry, BlogEntryComment comment, Id previousDraftUser);
}
