/*
 * Locates blog files inside a course's directory tree and builds matching web URLs, using the
 * system course when the course id is null or unset. The layout is <course
 * root>/blog/<blogId>/post/<entryId>/. getBlogEntryDirectory composes the per-blog directory with
 * the relative path from getEntryPathRelativeToBlogDir. Each public path method, except
 * getEntryPathRelativeToBlogDir, wraps any failure (course loading, a null id) in
 * FileSystemException with a message key. Only getRootDirectory(Id) calls FileUtilEx.mkdirs; the
 * per-blog and per-entry methods only compute File objects.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.FileUtilEx;

import java.io.File;

/**
 * Manages blog files.
 */
public class BlogFileManager
  extends AbstractFileManager
{
  public static final String EMBED_DIR = "embedded";

  /**
   * Falls back to the system course when no course id is given.
   */
  @Override
  protected Course getCourseObject(Id crsId)
      throws Exception
  {
    Course crs = null;

    // Both a null id and an unset id fall through to the system course. Blogs without a course
    // therefore still get a location.
    if ((crsId != null) && crsId.isSet())
    {
      crs = super.getCourseObject(crsId);
    }
    else
    {
      crs = CourseDbLoader.Default.getInstance().loadSystemCourse();
    }

    return crs;
  }

  public String getWebRootDirectory(Id crsId, Id blogId)
      throws FileSystemException
  {
    StringBuilder webBlogDir = new StringBuilder();

    try
    {
      // Produces <course web root>blog/<blogId>/; the course web root already ends in '/'. A null
      // blogId fails inside the try and is rethrown as FileSystemException.
      webBlogDir.append(getCourseFileManager().getWebRootDirectory(
          getCourseObject(crsId)));
      webBlogDir.append("blog");
      webBlogDir.append('/');
      webBlogDir.append(blogId.toExternalString());
      webBlogDir.append('/');
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.web.dir.blog");
      throw new FileSystemException(errMsg, e);
    }

    return webBlogDir.toString();
  }

  @Override
  public File getRootDirectory(Id crsId)
      throws FileSystemException
  {
    try
    {
      File fBlogDir = new File(getCourseFileManager().getRootDirectory(
          getCourseObject(crsId)), "blog");

      // This is the only blog method here that asks for the directory to be created.
      FileUtilEx.mkdirs(fBlogDir);

      return fBlogDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.blog");
      throw new FileSystemException(errMsg, e);
    }
  }

  public File getRootDirectory(Id course, Id blogId)
      throws FileSystemException
  {
    try
    {
      Course crs = getCourseObject(course);

      File fBlogDir = new File(getCourseFileManager().getRootDirectory(crs),
          "blog");

      // The per-blog directory is returned without being created.
      return new File(fBlogDir, blogId.getExternalString());
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.blog");
      throw new FileSystemException(errMsg, e);
    }
  }

  public File getBlogEntryDirectory(Id course, BlogEntry post)
      throws FileSystemException
  {
    try
    {
      // The entry's own blog id chooses the blog folder, so the entry lands beside the other
      // entries of the same blog.
      File blogDir = getRootDirectory(course, post.getBlogId());
      String strBlogEntryDir = getEntryPathRelativeToBlogDir(post);
      return new File(blogDir, strBlogEntryDir);
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.blogEntry");
      throw new FileSystemException(errMsg, e);
    }
  }
  
  public String getEntryPathRelativeToBlogDir(BlogEntry post)
  {
    // Uses the platform separator because the result is a disk path relative to the blog
    // directory, for example post/<entryId>/. A null post or post id throws NullPointerException,
    // which is not wrapped here.
    String strBlogEntryDir = 
      "post" + File.separatorChar 
      + post.getId().toExternalString()
      + File.separatorChar;

    return strBlogEntryDir;
  }

}
