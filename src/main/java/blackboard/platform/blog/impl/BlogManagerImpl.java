/*
 * Manages the blogs and journals of a course: saving and deleting blogs, their entries, attached
 * files and comments, while keeping per-user read state, group tool availability and gradebook
 * activity in step. Rows are stored through the BlogDAO, BlogEntryDAO, BlogEntryFileDAO and
 * BlogEntryCommentDAO singletons. An entry's files live in a directory given by the blog file
 * manager and may also be held by the private document manager. Deletion cascades downward:
 * deleteBlog deletes each entry, each entry's files go before its directory and row, and the blog
 * row is deleted last. Several methods take the course from the current context rather than an
 * argument, so they need a context with a course set.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseMembershipDbLoaderEx;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntriesUserStatus;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogManager;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.InteractiveActivityManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlogManagerImpl implements BlogManager
{
  public int getPostedEntries(Id blogId)
  {
    BlogDAO blogDAO = BlogDAO.get();
    return blogDAO.getPostedEntries(blogId);
  }
    
  /**
   * Both counts come straight from BlogDAO; this class adds no filtering of its own.
   */
  public int getPrivatePostedEntries(Id blogId, Id userId)
  {
    BlogDAO blogDAO = BlogDAO.get();
    return blogDAO.getPrivatePostedEntries(blogId, userId);
  }

  /**
   * Saves the entry, then marks a posted entry as read for the poster, reports non-draft entries
   * to the gradebook when the blog has a grade handle, and registers resource links embedded in
   * the entry description.
   */
  public void persistBlogEntry(Blog blog, Id posterId, BlogEntry post, boolean editPostedEntry, BlogEntriesUserStatus blogEntryUserStatus)
  {
    // When not editing a posted entry, the plural persistAndUpdateTimeStamps is used, and editing
    // a posted entry uses the singular form; which dates each one sets is decided inside
    // BlogEntryDAO.
    if( !editPostedEntry )
    {
      BlogEntryDAO.get().persistAndUpdateTimeStamps(post);
    }
    else
    {
      BlogEntryDAO.get().persistAndUpdateTimeStamp( post );
    }
    
    BlogEntry.BlogEntryStatus status = post.getStatus();
    if (status == BlogEntry.BlogEntryStatus.POSTED)
    {
      // The caller's in-memory status is used when supplied so it stays in step with what is
      // shown; otherwise the poster's last-seen date is written straight to the store. Either way
      // the entry's update date is the mark.
      if (blogEntryUserStatus != null)
        blogEntryUserStatus.markEntryAsRead(post.getId(), post.getUpdateDate());
      else
        BlogEntryUserStatusDAO.get().updateLastEntrySeenDate(posterId, post.getId(), post.getUpdateDate());
    }
    
    // draft entries are not reported as graded activity
    if ( StringUtil.notEmpty(blog.getGradeHandle()) && status != BlogEntry.BlogEntryStatus.DRAFT )
    {
      InteractiveActivityManagerFactory.getInstance().postUserActivity(blog.getCourseId(), blog.getGradeHandle(), "addEntry");
    }
    
    // The course id here comes from the current context, not from blog.getCourseId(). The post id
    // must already be set, which the persist above provides.
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerEmbeddedResourceLinks(ContextManagerFactory.getInstance().getContext().getCourseId(), post.getId(), post.getDescription());
  }

  /**
   * Saves the entry as the five-argument form does; no search index is kept for blog entries
   * here, so the indexing flag changes nothing.
   */
  public void persistBlogEntry(Blog blog, Id posterId, BlogEntry post, boolean editPostedEntry,
                               BlogEntriesUserStatus blogEntryUserStatus, boolean blogIndex)
  {
    persistBlogEntry(blog, posterId, post, editPostedEntry, blogEntryUserStatus);
  }

  public void deleteBlogByGroupId(Course course, Id groupId)
  {
    deleteBlogOrJournalByGroupId(course, groupId, false);
  }
  
  public void deleteJournalByGroupId(Course course, Id groupId)
  {
    deleteBlogOrJournalByGroupId(course, groupId, true);
  }
  
  /**
   * The group may have a blog, a journal, both or neither; the helper skips whichever kind is
   * missing.
   */
  public void deleteAllBlogsByGroupId(Course course, Id groupId)
  {
    deleteBlogOrJournalByGroupId(course, groupId, false);
    deleteBlogOrJournalByGroupId(course, groupId, true);
  }
  
  /**
   * Deleting through deleteBlog applies its course check and full cascade; if no blog of the given
   * kind is loaded for the group, nothing happens.
   */
  private void deleteBlogOrJournalByGroupId(Course course, Id groupId, boolean isJournal)
  {
    BlogDAO bDao = BlogDAO.get();
    Blog blog = bDao.loadByGroupId(groupId, isJournal);
    if (blog != null)
      deleteBlog(course, blog.getId());
  }

  /**
   * @see BlogManager#saveBlog
   */
  public void saveBlog(Blog bean)
  {
    // Persisting comes first so a new blog has its id. For a group blog the availability flag is
    // then mirrored into the group's tool row.
    BlogDAO.get().persist(bean);

    if (Id.isValid(bean.getGroupId()))
      setGroupAvailability(bean.getGroupId(), bean.getIsAvailable(), bean.getIsJournal());
  }

  /**
   * Update the availability of a blog.
   */
  public void updateAvailability(Blog bean)
  {
    // A group blog changes only its tool row, and its own stored flag is left alone; any other
    // blog updates the stored flag through the DAO.
    if (Id.isValid(bean.getGroupId()))
      setGroupAvailability(bean.getGroupId(), bean.getIsAvailable(), bean.getIsJournal());
    else
      BlogDAO.get().availabilityUpdate(bean);
  }

  /*
   * delete blog.
   * First we delete all the blog entries. Then blog dir is recycled
   * 
   */
  public void deleteBlog(Course course, Id blogId)
  {
    // A missing blog returns quietly, a course mismatch throws IllegalArgumentException, and
    // checked exceptions are wrapped in RuntimeException. In each of these cases the blog row is
    // left in place.
    try
    {
      Blog blog = BlogDAO.get().loadById(blogId);
      // Rejects deleting a blog through a course that does not own it, e.g. passing course A with
      // a blog whose course id is B.
      if (!(blog.getCourseId().equals(course.getId())))
      {
        throw new IllegalArgumentException("Cannot delete blog: mismatch in course and blog IDs [" 
                                           + course.getId().toExternalString() 
                                           + ", " + blog.getCourseId() + "]");
      }
      
      if (Id.isValid(blog.getGroupId()))
      {
        // Removing the tool row makes the group blog unavailable before its content is removed.
        setGroupAvailability(blog.getGroupId(), false, blog.getIsJournal());
      }
      
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

      File blogDir = bMgr.getRootDirectory(course.getId(), blogId);
      BlogEntryDAO bedao = BlogEntryDAO.get();
      List<BlogEntry> blogEntries = bedao.loadAllByBlogId(blogId);
      for (BlogEntry be : blogEntries)
      {
        deleteBlogEntry(course, be);
      }
      // now we can recycle the blog directory (made only once an entry has files).
      if (blogDir.exists())
        FileUtil.recycle(blogDir);

      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().unregisterResourceLinks( course.getId(), blogId );
      
      if ( StringUtil.notEmpty(blog.getGradeHandle()) )
      {
        // The gradebook column is kept and handed over through transferOwnershipToGradeCenter
        // instead of being removed with the blog.
        GradebookManagerFactory.getInstance().transferOwnershipToGradeCenter(blog.getCourseId(),blog.getGradeHandle());
      }
      
    }
    catch (KeyNotFoundException e)
    {
      return; // blog isn't there. No point in continuing.
    }
    catch (RuntimeException e)
    {
      // Rethrown unchanged so the catch below does not wrap runtime exceptions such as the
      // IllegalArgumentException above.
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    // Reached only when every step in the try finished without throwing.
    BlogDAO.get().deleteById(blogId);
  }

  /*
   * deleteBlogEntry(Course course, Id blogEntryId)
   * Delete a blog entry 
   */
  public void deleteBlogEntry(Course course, Id blogEntryId)
  {

    // Loads the entry and then delegates; any failure, including an id that is not found, surfaces
    // as RuntimeException.
    try
    {
      BlogEntryDAO bedao = BlogEntryDAO.get();
      BlogEntry post = bedao.loadById(blogEntryId);
      deleteBlogEntry(course, post);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

  }

  // delete both entry and its directory
  public void deleteBlogEntry(Course course, BlogEntry post)
  {
    // File rows and their stored copies go first, then the entry directory is recycled. Any
    // failure is wrapped as RuntimeException and stops before the entry row is touched.
    try
    {
      removeAllBlogEntryFiles(course, post);
      
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
      File blogEntryDir = bMgr.getBlogEntryDirectory(course.getId(), post);
      if (blogEntryDir.exists())
        FileUtil.recycle(blogEntryDir);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    // For a posted entry the blog's last-entry time is refreshed before the entry row is deleted;
    // a draft skips this.
    if ( post.getStatus().equals(BlogEntry.BlogEntryStatus.POSTED) )
    {
      BlogDAO.get().updateLastEntryTimeUpdate( post.getBlogId());
    }

    BlogEntryDAO.get().deleteById(post.getId());
  }
  
  /**
   * The argument is a course membership id. Membership and course are loaded ignoring row status,
   * so their row status does not stop them from being found. A persistence failure is logged and
   * rethrown as PersistenceRuntimeException.
   */
  public void deleteIndividualBlogEntries(Id courseUserId)
  {
    try
    {
      CourseMembership courseMem = CourseMembershipDbLoaderEx.Default.getInstance().loadByIdIgnoreRowStatus(courseUserId);
      Course course = CourseDbLoaderEx.Default_2.getInstance().loadByIdIgnoreRowStatus(courseMem.getCourseId());
      
      for (BlogEntry entry : BlogEntryDAO.get().loadIndividualEntriesByUserId(courseUserId))
        deleteBlogEntry(course, entry);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Could not delete individual blog entries", e);
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * @see BlogManager#getBlog
   */
  public Blog getBlog(Id blogId)
  {
    try
    {
      // An id that is not found yields null rather than an exception.
      return BlogDAO.get().loadById(blogId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Strips the course root from the blog directory path and turns backslashes into '/'. For
   * example, course root C:\data\c1 and blog directory C:\data\c1\blogs\7 give "/blogs/7", the
   * path form handed to the private document manager.
   */
  private String getBlogRoot(File blogDir, Course c) throws Exception
  {
    File crsRoot = FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE).getRootDirectory(c.getId());
    String crsRootStr = crsRoot.getAbsolutePath();
    String blogRootStr = blogDir.getAbsolutePath();
    // path relative to the course root, with separators normalized to '/'
    return StringUtil.replace(StringUtil.replace(blogRootStr, crsRootStr, ""), "\\", "/");
  }

  /**
   * Stores the file through the private document manager under the entry's directory, then records
   * a BlogEntryFile row. The stream is closed in finally even when createFile throws.
   */
  public void addBlogEntryFile(BlogEntry blogEntry, final File file, final String fileName, String linkName)
  {
    try
    {
      Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
      BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
      File parentDir = bMgr.getBlogEntryDirectory(crs.getId(), blogEntry);
      FileInputStream is = new FileInputStream(file);
      try
      {
        // Replace makes a file with an existing name overwrite the stored copy; the entry id is
        // passed along with the file.
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(crs, getBlogRoot(parentDir, crs), fileName, is,
            IDocumentManager.DuplicateFileHandling.Replace, blogEntry.getId());
      }
      finally
      {
        IOUtil.silentClose(is);
      }

      BlogEntryFile bef = new BlogEntryFile();
      bef.setBlogEntryId(blogEntry.getId());
      bef.setLinkName(linkName);
      bef.setName(fileName);
      // The size is taken from the source file that was passed in.
      bef.setSize(file.length());
      BlogEntryFileDAO beDAO = BlogEntryFileDAO.get();
      beDAO.persist(bef);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (FileNotFoundException e)
    {
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Removes a particular file link to this blog entry 
   * and its file from file system using BlogEntryFile object
   */
  public void removeBlogEntryFileById(BlogEntry blogEntry, Id removeBlogEntryFileId)
  {
    // A file found on disk is deleted directly. Otherwise the stored copy is removed through the
    // document manager at the blog root plus "/" plus its name, and a missing resource there is
    // ignored. The row is deleted only if nothing threw.
    try
    {
      BlogEntryFileDAO beDAO = BlogEntryFileDAO.get();
      
      BlogEntryFile beFile = beDAO.loadById(removeBlogEntryFileId);
      File fileToDelete = getBlogEntryFile(blogEntry, beFile);
      
      if (fileToDelete.exists())
        FileUtilEx.deleteFile(fileToDelete);
      else
      {
        Course crs = ContextManagerFactory.getInstance().getContext().getCourse();
        BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
        File blogEntryDir = bMgr.getBlogEntryDirectory(crs.getId(), blogEntry);
        try
        {
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(crs, getBlogRoot(blogEntryDir, crs) + "/" + beFile.getName());
        }
        catch (KeyNotFoundException knf)
        {
        }
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    BlogEntryFileDAO beDAO = BlogEntryFileDAO.get();
    beDAO.deleteById(removeBlogEntryFileId);
  }

  /**
   * A null file changes nothing. Otherwise every attached file whose name equals existingFile's
   * name is removed, duplicates included, and then the new file is added under fileName, which may
   * differ. existingFile must be non-null whenever file is.
   */
  public void updateBlogEntryFile(BlogEntry blogEntry, File file, final String fileName, final String linkName, BlogEntryFile existingFile)
  {
    
    if (file == null)
    {
      return;
    }
    List<BlogEntryFile> entryFiles = getBlogEntryFiles(blogEntry);

    
    for (BlogEntryFile eFile: entryFiles)
    {
      if (existingFile.getName().equals(eFile.getName()))
      {
        removeBlogEntryFileById(blogEntry, eFile.getId());
      }
    }
    
    addBlogEntryFile(blogEntry, file, fileName, linkName);    
  }
  
  /**
   * Gets a list of files associated with this blog entry
   */
  public List<BlogEntryFile> getBlogEntryFiles(BlogEntry blogEntry)
  {
    List<BlogEntryFile> entryFiles = new ArrayList<BlogEntryFile>();
    // The DAO is queried only when the entry id is a PkId; any other id returns the empty list.
    if (blogEntry.getId() instanceof PkId)
    {
      BlogEntryFileDAO beDAO = BlogEntryFileDAO.get();
      entryFiles = beDAO.loadByBlogEntryId(blogEntry.getId());
    }
    return entryFiles;
  }
  
  /**
   * Called by deleteBlogEntry. For each file row it deletes the disk copy if there is one, or else
   * removes the resource at the entry directory's relative path, ignoring KeyNotFoundException and
   * wrapping other failures as FileSystemException. Each row is deleted after its file.
   */
  private void removeAllBlogEntryFiles(Course course, BlogEntry blogEntry) throws FileSystemException
  {

    PrivateDocumentManager privDocMgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
    BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
    File blogEntryDir = bMgr.getBlogEntryDirectory(course.getId(), blogEntry);
    
    BlogEntryFileDAO beDAO = BlogEntryFileDAO.get();
    for( BlogEntryFile beFile : beDAO.loadByBlogEntryId(blogEntry.getId()) )
    {
      File fileToDelete = getBlogEntryFile(blogEntry, beFile);
      if (fileToDelete.exists())
        FileUtilEx.deleteFile(fileToDelete);
      else
      {
        
        try
        {
          privDocMgr.removeResource(course, getBlogRoot( blogEntryDir, course ));
        }
        catch (KeyNotFoundException knfe)
        {
        }
        catch (Exception exc)
        {
          throw new FileSystemException("Document removal failure", exc);
        }       
      }
      beDAO.deleteById(beFile.getId());
    }
  }
  
  /**
   * Tries the encoded file name first and falls back to the raw name only if just that one exists.
   * When neither exists, the encoded path is returned, so callers test exists(). The course id
   * comes from the current context.
   */
  private File getBlogEntryFile(BlogEntry blogEntry, BlogEntryFile bef ) throws FileSystemException
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    BlogFileManager bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
    File blogEntryDir = bMgr.getBlogEntryDirectory(ctx.getCourseId(), blogEntry);
    String name = bef.getName();
    File file = new File(blogEntryDir, FileUtil.encodeFileName(name));
    // fall back to the unencoded file name
    if (!file.exists())
    {
      File f = new File(blogEntryDir, name);
      if (f.exists())
        file = f;
    }
    return file;
  }

  /**
   * Saves the comment and marks the entry's comments as read up to the comment's creation date,
   * but only when a status is given; nothing is written to the store for a null status. Graded
   * blogs also get an "addComment" activity.
   */
  public void addComment(Blog blog, BlogEntryComment comment, BlogEntriesUserStatus blogEntryUserStatus)
  {
    BlogEntryCommentDAO.get().persistAndUpdateTimeStamp(comment);
    
    if (blogEntryUserStatus != null)
      blogEntryUserStatus.markCommentsAsRead(comment.getBlogEntryId(), comment.getCreationDate());
    
    if ( StringUtil.notEmpty(blog.getGradeHandle()) )
    {
      InteractiveActivityManagerFactory.getInstance().postUserActivity(blog.getCourseId(), blog.getGradeHandle(), "addComment");
    }
  }

  public void deleteComment(Id commentId)
  {
    BlogEntryCommentDAO.get().deleteAndUpdateTimeStamp(commentId);
  }
  /**
   * Deletes a comment of the given blog entry.
   */
  public void safeDeleteComment(Id blogEntryId,Id commentId)
  {
    // Unlike deleteComment, the DAO receives the entry id together with the comment id.
    BlogEntryCommentDAO.get().safeDeleteAndUpdateTimeStamp(blogEntryId, commentId);
  }

  /**
   * use group availability to indicate blog availability
   */
  private void setGroupAvailability(Id groupId, boolean available, boolean isJournal)
  {
    AvailableGroupToolDAO toolDAO = AvailableGroupToolDAO.get();
    if (available)
    {
      AvailableGroupTool agt = toolDAO.loadByGroupIdAndApplication( groupId, (isJournal) ? "journal" : "blogs");

      if (null == agt )
      {
        agt = new AvailableGroupTool();
        agt.setApplicationHandle( (isJournal) ? "journal" : "blogs");
        agt.setGroupId(groupId);
        toolDAO.persist(agt);
      }
    }
    else
    {
      toolDAO.deleteByGroupIdAndApplication(groupId, (isJournal) ? "journal" : "blogs");
    }
  }
  
  /**
   * Creates an empty blog or journal for each non-set group of the course that has the blogs or
   * journal tool but no blog row at all. A group with both tools gives two rows and therefore gets
   * two blogs. A group with any existing blog is excluded, whatever its kind.
   */
  public void addEmptyGroupBlog( Id courseId )
  {
    // the group_application table joins to course via groups (not by a cross join but by the linked IDs)
    String sql = "SELECT g.pk1, ga.application from groups g join group_application ga on ga.groups_pk1 = g.pk1 " +
                 "where g.crsmain_pk1 = ? and g.set_ind='N' and ( ga.application = 'blogs' or ga.application = 'journal' ) " +
                 "and g.pk1 not in ( select groups_pk1 from blogs where crsmain_pk1 = ? and groups_pk1 is not null )";

    JdbcQueryHelper allGroupsWithoutBlogs = new JdbcQueryHelper( sql );
    try
    {
      // The same course id fills both placeholders: one for the groups, one for the subquery on
      // blogs.
      allGroupsWithoutBlogs.setId( 1, courseId );
      allGroupsWithoutBlogs.setId( 2, courseId );
      allGroupsWithoutBlogs.executeQuery();

      while( allGroupsWithoutBlogs.next() )
      {
        Id groupId = allGroupsWithoutBlogs.getId( 1, Group.DATA_TYPE );
        // The second column is the application handle, so any value other than "journal" is
        // treated as a blog.
        boolean isJournal = "journal".equals( allGroupsWithoutBlogs.getString( 2 ) );
        try
        {
          Group group = GroupDAO.get().loadById( groupId );
          Blog newEmptyBlog = Blog.newGroupBlog( group, isJournal );
          BlogDAO.get().persist( newEmptyBlog );
        }
        catch( KeyNotFoundException e )
        {
          // group no longer exists; skip it
        }
      }
    }
    finally
    {
      // Closed in finally so the query is released even when a load or persist throws.
      allGroupsWithoutBlogs.close();
    }
  }

  /**
   * Tells the blog event handlers about the entry: a draft as saved, an entry just made public as
   * created, any other posted entry as updated. No previous draft owner is known here.
   */
  public void fireBlogEntryEvent(BlogEntry blogEntry, Blog blog, boolean makePublic)
  {
    BlogEventManager events = BlogEventManager.Factory.getInstance();
    if (BlogEntry.BlogEntryStatus.DRAFT == blogEntry.getStatus())
    {
      events.handleBlogEntryDraftSaved(blog, blogEntry, null);
    }
    else if (makePublic)
    {
      events.handleBlogEntryCreated(blog, blogEntry, null);
    }
    else
    {
      events.handleBlogEntryUpdated(blog, blogEntry, null);
    }
  }

  /**
   * The blogs and journals of the course that students cannot reach now: turned off (for a group
   * blog, its group or tool is), or outside their start and end dates.
   */
  public List<Id> getUnavailableBlogs(Id courseId)
  {
    Calendar now = Calendar.getInstance();
    List<Id> result = new ArrayList<Id>();
    // The two loads differ only in their third flag and are merged into one list to be checked.
    List<Blog> blogs = new ArrayList<Blog>(BlogDAO.get().loadByCourseId(courseId, false, false, false));
    blogs.addAll(BlogDAO.get().loadByCourseId(courseId, false, true, false));
    for (Blog blog : blogs)
    {
      Calendar start = blog.getStartDate();
      Calendar end = blog.getEndDate();
      // A start equal to now counts as not started and an end equal to now counts as ended. For
      // example, a start tomorrow or an end yesterday both add the id, as does a blog that is
      // turned off.
      if (!blog.isAvailable() || (start != null && !start.before(now)) || (end != null && !end.after(now)))
      {
        result.add(blog.getId());
      }
    }
    return result;
  }
}
