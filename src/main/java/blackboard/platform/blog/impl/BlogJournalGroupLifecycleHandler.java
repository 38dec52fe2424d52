/*
 * Keeps a group's blog or journal in step with the group's create, update and delete events; a
 * subclass chooses blog or journal through the tool handle. Update and create act only on
 * standalone groups or groups inside a set, and only when the group has the tool enabled. Delete
 * first removes the Grade Center column, when asked to, and then deletes the blog or journal
 * through the blog manager.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogGradeManagerFactory;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.course.CourseGroupLifecycleHandler;

/**
 * Abstract base class to handle group lifecycle events for Blogs and Journals.
 */
public abstract class BlogJournalGroupLifecycleHandler implements CourseGroupLifecycleHandler
{
  /**
   * These values are matched against _toolHandle; only JOURNAL_HANDLE switches the handler to
   * journals, and any other handle is treated as blogs.
   */
  public static final String BLOG_HANDLE = "blogs";
  public static final String JOURNAL_HANDLE = "journal";

  private final String _toolHandle;

  protected BlogJournalGroupLifecycleHandler(String toolHandle)
  {
    _toolHandle = toolHandle;
  }

  @Override
  public String getToolHandle()
  {
    return _toolHandle;
  }

  private boolean isJournalHandler()
  {
    return JOURNAL_HANDLE.equals(_toolHandle);
  }

  @Override
  public void handleGroupUpdated(Group group)
  {
    //ignore group set
    if (!group.isGroupSet() || group.isInGroupSet())
    {
      boolean isToolAvailable = group.isAvailableTool(_toolHandle);
      if (isToolAvailable)
      {
        boolean isJournal = JOURNAL_HANDLE.equals(_toolHandle);
        BlogDAO bDAO = BlogDAO.get();
        Blog blog = bDAO.loadByGroupId(group.getId(), isJournal);
        if (blog == null)
        {
          // A group that had no blog yet gets one now, with no availability or name sync on this
          // path.
          blog = Blog.newGroupBlog(group, isJournal);
          BlogDAO.get().persist(blog);
        }
        else
        {
          // Self-enrolled sign-up-only groups always keep their blog unavailable, whatever the
          // group's own availability.
          if (group.isSelfEnrolledAllowed() && group.isSignUpOnly())
          {
            blog.setIsAvailable(false);
          }
          else
          {
            blog.setIsAvailable(group.getIsAvailable());
          }
          bDAO.persist(blog);
          // Renames the group's blog to match the group title after the availability change is
          // saved.
          BlogDAO.get().syncBlogName(group.getId(), group.getTitle());
        }
      }
    }
  }

  @Override
  public void handleGroupCreatedByCX(Group group)
  {
    //ignore group set
    if (!group.isGroupSet() || group.isInGroupSet())
    {
      boolean isToolAvailable = group.isAvailableTool(_toolHandle);
      if (isToolAvailable)
      {
        boolean isJournal = JOURNAL_HANDLE.equals(_toolHandle);
        BlogDAO bDAO = BlogDAO.get();
        // Unlike the update handler, this one only creates a missing blog and leaves an existing
        // one unchanged.
        Blog blog = bDAO.loadByGroupId(group.getId(), isJournal);
        if (blog == null)
        {
          blog = Blog.newGroupBlog(group, isJournal);
          BlogDAO.get().persist(blog);
        }
      }
    }
  }

  @Override
  public void handleGroupDeleted(Id groupId, Id courseId, boolean shouldDeleteGradeCenterColumn)
  {
    try
    {
      CourseDbLoaderEx courseLoader = CourseDbLoaderEx.Default.getInstance();
      // The course is loaded even when its row status would normally hide it; a missing course
      // leads to the KeyNotFoundException caught below.
      Course course = courseLoader.loadByIdIgnoreRowStatus(courseId);

      if(shouldDeleteGradeCenterColumn)
      {
          // Runs before the blog is deleted, because it finds the column by loading the group's
          // blog.
          deleteBlogOrJournalGradeCenterItemByGroupId(groupId, isJournalHandler());
      }

      if (isJournalHandler())
      {
        BlogManagerFactory.getInstanceNoTransaction().deleteJournalByGroupId(course, groupId);
      }
      else
      {
        BlogManagerFactory.getInstanceNoTransaction().deleteBlogByGroupId(course, groupId);
      }
    }
    // course no longer exists: nothing to delete
    catch(KeyNotFoundException ignored) {}
    catch(PersistenceException e)
    {
      // Other persistence failures are rethrown unchecked, since the interface method declares no
      // checked exception.
      throw new PersistenceRuntimeException(e);
    }
  }

  private void deleteBlogOrJournalGradeCenterItemByGroupId(Id groupId, boolean isJournal)
  {
      try
      {
          Blog blog = BlogDAO.get().loadByGroupId(groupId, isJournal);
          if (blog != null)
          {
              BlogGradeManagerFactory.getInstance().deleteGradeCenterColumn(blog.getId());
          }
      }
      catch(Exception e)
      {
          // Any failure, including a security exception from the grade manager, is wrapped and
          // rethrown unchecked.
          throw new PersistenceRuntimeException(e);
      }
  }
}
