/*
 * Builds a course, a user and a student membership directly through persisters, then uses the
 * BlogManager from the factory to save blogs, post an entry with a status tracker, comment on it,
 * attach and remove files, and delete. Results are read back both through the manager and through
 * the DAO classes. File presence is checked in the content collection's private store while a
 * context is set for the course and user. A second test runs the course recycler for the blog
 * component only and checks which blog rows and directories remain.
 */
package blackboard.platform.blog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.course.recycle.RecyclerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A course blog and a member's journal are kept by the BlogManager, and an entry of the blog
 * gets a comment and is deleted.
 */
class BlogJobsTest
{
  @Test
  void aBlogGetsAnEntryAndACommentAndAJournalStaysApart() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Course course = new Course();
    // The course id and batch uid share the suffixed value, so each run makes a fresh course.
    course.setCourseId("t6bl_" + s);
    course.setBatchUid("t6bl_" + s);
    course.setTitle("Blogging");
    CourseDbPersister.Default.getInstance().persist(course);
    User user = new User();
    user.setUserName("t6bu_" + s);
    user.setBatchUid("t6bu_" + s);
    user.setGivenName("Blog");
    user.setFamilyName("Writer");
    user.setPassword("x");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership member = new CourseMembership();
    member.setCourseId(course.getId());
    member.setUserId(user.getId());
    member.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(member);

    BlogManager blogs = BlogManagerFactory.getInstance();
    Blog blog = new Blog();
    blog.setCourseId(course.getId());
    blog.setTitle("Course blog " + s);
    blog.setDescription(new FormattedText("Say something", FormattedText.Type.PLAIN_TEXT));
    blog.setType(Blog.BlogType.COURSE);
    blog.setIsAvailable(true);
    blogs.saveBlog(blog);
    // The journal is an INDIVIDUAL blog with the journal flag set, unlike the COURSE blog above;
    // both belong to the same course.
    Blog journal = new Blog();
    journal.setCourseId(course.getId());
    journal.setTitle("Journal " + s);
    journal.setType(Blog.BlogType.INDIVIDUAL);
    journal.setIsJournal(true);
    journal.setIsAvailable(true);
    blogs.saveBlog(journal);
    assertEquals("Course blog " + s, blogs.getBlog(blog.getId()).getTitle());
    assertTrue(blogs.getBlog(journal.getId()).getIsJournal());

    // One status object, keyed by membership and blog, is passed to both the post call and the
    // comment call.
    BlogEntriesUserStatus status = new BlogEntriesUserStatus(member.getId(), blog.getId());
    BlogEntry entry = new BlogEntry();
    entry.setBlogId(blog.getId());
    entry.setCreatorCourseUserId(member.getId());
    entry.setTitle("First post");
    entry.setDescription(new FormattedText("Hello", FormattedText.Type.PLAIN_TEXT));
    entry.setStatus(BlogEntry.BlogEntryStatus.POSTED);
    // posting through the manager also registers the entry's links with the content collection
    blogs.persistBlogEntry(blog, member.getId(), entry, false, status);

    BlogEntryComment comment = new BlogEntryComment();
    // The comment points at the entry by the id assigned when the entry was persisted, so the post
    // must come first.
    comment.setBlogEntryId(entry.getId());
    comment.setCreatorCourseUserId(member.getId());
    comment.setDescription("Nice");
    blogs.addComment(blog, comment, status);

    // two files attached to the entry; removing one leaves the other in the content collection
    ContextManager cm = ContextManagerFactory.getInstance();
    // File handling runs with a context of virtual host, course and user; it is released in
    // finally so the context does not outlive the test.
    cm.setContext(VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost").getId(), course.getId(),
                  user.getId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      for (String name : List.of("a.txt", "b.txt"))
      {
        // Each upload is a temporary file holding its own name as UTF-8 text.
        File upload = File.createTempFile("upload", ".txt");
        Files.write(upload.toPath(), name.getBytes("UTF-8"));
        blogs.addBlogEntryFile(entry, upload, name, name);
      }
      List<BlogEntryFile> files = blogs.getBlogEntryFiles(entry);
      assertEquals(2, files.size());
      // Picks a.txt by name because the test does not rely on the order of the returned list.
      blogs.removeBlogEntryFileById(entry, files.stream().filter(f -> f.getName().equals("a.txt")).findFirst().get().getId());
      // The blog file manager gives the entry's directory within the course; relative links built
      // from it are what the private store is asked about.
      File dir = ((BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE))
          .getBlogEntryDirectory(course.getId(), entry);
      PrivateDocumentManager store = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
      // After removal, a.txt must be gone from the store while b.txt remains, and the manager then
      // lists only b.txt.
      assertFalse(store.resourceExists(course, LocationUtil.getRelativeLink(course.getCourseId(), new File(dir, "a.txt"))));
      assertTrue(store.resourceExists(course, LocationUtil.getRelativeLink(course.getCourseId(), new File(dir, "b.txt"))));
      assertEquals(List.of("b.txt"), blogs.getBlogEntryFiles(entry).stream().map(BlogEntryFile::getName).toList());
    }
    finally
    {
      cm.releaseContext();
    }

    // Reading through the DAO rather than the manager checks what was actually stored.
    List<BlogEntry> entries = BlogEntryDAO.get().loadAllByBlogId(blog.getId());
    assertEquals(1, entries.size());
    assertEquals("First post", entries.get(0).getTitle());
    assertEquals(BlogEntry.BlogEntryStatus.POSTED, entries.get(0).getStatus());
    assertEquals("Nice", BlogEntryCommentDAO.get().getByBlogEntryId(entry.getId()).get(0).getDescription());
    // getPostedEntries returns a count, which here is the single POSTED entry.
    assertEquals(1, blogs.getPostedEntries(blog.getId()));
    // The journal has no entries, so posting to the course blog did not spill into it.
    assertEquals(0, BlogEntryDAO.get().loadAllByBlogId(journal.getId()).size());

    // Deleting the entry leaves the blog empty; deleting the journal afterwards makes getBlog
    // return null for it.
    blogs.deleteBlogEntry(course, entry.getId());
    assertEquals(0, BlogEntryDAO.get().loadAllByBlogId(blog.getId()).size());
    blogs.deleteBlog(course, journal.getId());
    assertNull(blogs.getBlog(journal.getId()));
  }

  @Test
  void recyclingTheBlogsOfACourseKeepsItsJournalsAndTheirFiles() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Course course = new Course();
    course.setCourseId("t6br_" + s);
    course.setTitle("Recycled blogs");
    CourseDbPersister.Default.getInstance().persist(course);
    BlogManager blogs = BlogManagerFactory.getInstance();
    BlogFileManager files = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
    // Index 0 is an ordinary blog and index 1 a journal, both typed COURSE, so only the journal
    // flag tells them apart.
    Blog[] made = new Blog[2];
    for (int i = 0; i < 2; i++)
    {
      made[i] = new Blog();
      made[i].setCourseId(course.getId());
      made[i].setTitle((i == 0 ? "Blog " : "Journal ") + s);
      made[i].setType(Blog.BlogType.COURSE);
      made[i].setIsJournal(i == 1);
      blogs.saveBlog(made[i]);
      // A note is written at a nested path under each blog's root directory, with the parent
      // folders created first.
      File file = new File(files.getRootDirectory(course.getId(), made[i].getId()), "post/_1_1/note.txt");
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), "note " + i);
    }

    // The recycler is limited to the blog component, and the test expects execute to return an
    // empty collection.
    Recycler recycler = RecyclerFactory.newInstance(course);
    recycler.addComponent(Recycler.Component.BLOG);
    assertTrue(recycler.execute().isEmpty());
    // The ordinary blog loses both its row and its whole root directory.
    assertNull(blogs.getBlog(made[0].getId()));
    assertFalse(files.getRootDirectory(course.getId(), made[0].getId()).exists());
    // the journal keeps its row and its files
    assertTrue(blogs.getBlog(made[1].getId()).getIsJournal());
    // The journal's note still reads back with its original text, note 1.
    assertEquals("note 1", Files.readString(
        new File(files.getRootDirectory(course.getId(), made[1].getId()), "post/_1_1/note.txt").toPath()));
  }
}
