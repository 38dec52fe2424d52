package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogManager;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

/**
 * Course Recycling Handler for Blog and Journal data
 * 
 */
public class BlogRecycleHandler extends AbstractRecycleHandler
{
  private static String BLOG_DIR = "blog";
  /**
   * When false, this handler recycles blogs; when true, it recycles journals.
   */
  private boolean _isJournal = false;

  /**
   * Constructor.
   * 
   * @param course
   */
  public BlogRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * Constructor.
   * 
   * @param course
   * @param component
   */
  public BlogRecycleHandler(Course course, Recycler.Component component)
  {
    this(course);
    // Only the JOURNAL component turns on journal mode; every other component leaves the handler
    // in blog mode.
    _isJournal = component.equals(Recycler.Component.JOURNAL);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      Id courseId = _course.getId();
      BlogManager mgr = BlogManagerFactory.getInstance();

      // Only blogs matching the journal flag are loaded, so the blog and journal handlers each
      // delete just their own set.
      List<Blog> list = BlogDAO.get().loadByCourseId(courseId, false, _isJournal, false);
      for(Blog blog : list)
      {
         // Blogs and journals share the blog directory, so only this blog's own directory is
         // moved, before its rows are deleted; a failed delete leaves its files already moved.
         recycleDir(BLOG_DIR, blog.getId().getExternalString());
         mgr.deleteBlog(_course, blog.getId());
      }
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
