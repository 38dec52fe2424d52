package blackboard.platform.blog;

import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.io.File;
import java.util.List;

/**
 * The interface of the BlogManager API, it provides a set of methods to the persistent data layer
 * associated with Blog, BlogEntry, and BlogEntryComment. It also includes functions dealing with
 * additional business logic like recalculating the grade
 */
public interface BlogManager
{
  /**
   * This function finds out how many public blog entries have been made in this blog.
   *
   * @param blogId the ID of Blog
   * @return the total number of the posted public Blog entries
   */
  public int getPostedEntries(Id blogId);

  /**
   * @param userId the ID of User
   * @param blogId the ID of Blog
   * @return the total number of the posted private blog Entries
   */
  public int getPrivatePostedEntries(Id userId, Id blogId);

  /**
   * File in BlogEntry can have status drawn from the enum EntryFileStatus
   *
   * @param blogEntry the Blog Entry
   * @param file the file of the user to add to blog entry
   * @param filename the name of the uploaded file
   * @param contentType the content type of uploaded file
   * @param blogEntryFile the original blog entry file to be updated
   */
  @Transaction
  public void updateBlogEntryFile(BlogEntry blogEntry, File file, String filename, String contentType, BlogEntryFile blogEntryFile);

  /**
   *
   * Adds user defined file to blog entry. File in BlogEntry can have status
   * drawn from the enum EntryFileStatus
   *
   * @param blogEntry the blog entry.
   * @param file the file.
   * @param fileName the name of the file.
   * @param contentType the content type of the file.
   */
  @Transaction
  public void addBlogEntryFile(BlogEntry blogEntry, File file,
      String fileName, String contentType);

  /**
   *
   * Removes file from blog entry.
   *
   * @param blogEntry the blog entry
   * @param fileId the ID of the file to remove
   */
  @Transaction
  public void removeBlogEntryFileById(BlogEntry blogEntry, Id fileId);

  /**
   * @param blogEntry the blog entry where the files will be read.
   * @return the list of the attachment files
   */
  public List<BlogEntryFile> getBlogEntryFiles(BlogEntry blogEntry);
  /**
   * Save the blog
   * @param blog the saved blog
   */
  @Transaction
  public void saveBlog(Blog blog);

  /**
   * This annotation belongs to updateAvailability. A doc comment placed between an annotation and
   * its method does not change what the annotation applies to.
   */
  @Transaction
/**
 * Updates the blog availability.
 * If a blog is marked unavailable and if there are entries in the blog, it deletes all blog entries and
 * the associated comments for this blog
 * @param blog the blog to update
 *
 */
  public void updateAvailability(Blog blog);

  /**
   * Deletes blog and all its blog entries
   *
   * @param course the course that blog belongs to
   * @param blogId the ID of the blog to delete
   */
  @Transaction
  public void deleteBlog(Course course, Id blogId);

  /**
   * Deletes a blog by their group id
   *
   * @param course the course that blog belongs to
   * @param groupId the group id that belongs to the blog that will be deleted
   */
  @Transaction
  public void deleteBlogByGroupId(Course course, Id groupId);


  /**
   * Deletes journals by their group id
   *
   * @param course the course that journals belong to.
   * @param groupId the group id that belongs to the journal that will be deleted.
   */
  @Transaction
  public void deleteJournalByGroupId(Course course, Id groupId);

  /**
   * Deletes the blog and the journal of a group
   *
   * @param course the course that the blog and journal belong to.
   * @param groupId the group id that belongs to the blog and journal that will be deleted.
   */
  @Transaction
  public void deleteAllBlogsByGroupId(Course course, Id groupId);

  /**
   * Deletes a blog entry by looking it up using its ID.
   *
   * @param course The course to which the entry belongs.
   * @param blogEntryId The ID of the BlogEntry to delete.
   */
  public void deleteBlogEntry(Course course,  Id blogEntryId);

  /**
   * Deletes blog entry (and its associated comments) and recalculates grades assigned for participation.
   *
   * @param course the course that the entry belongs to.
   * @param blogEntry the blog entry to delete
   */
  @Transaction
  public void deleteBlogEntry(Course course, BlogEntry blogEntry);

  /**
   * Deletes all the blog entries for an individual.
   *
   * @param userId The id of user for whom all the blog entries are removed.
   */
  public void deleteIndividualBlogEntries(Id userId);

  /**
   * Add a comment to this blog entry.
   *
   * @param blog the blog to which the blog entry's comment will be added.
   * @param comment the comment to add to the blog.
   * @param blogEntriesStatus Used for setting the read, unread, revision statuses.
   */
  @Transaction
  public void addComment(Blog blog, BlogEntryComment comment, BlogEntriesUserStatus blogEntriesStatus);

  /**
   * Deletes comment, recalculates the grades for participation, and takes all other actions deemed necessary when
   * deleting a comment.
   *
   * @param commentId the ID of the comment to delete
   */
  @Transaction
  public void deleteComment(Id commentId);

  public void safeDeleteComment(Id commentId, Id userId);

  /**
   * Gets Blog
   *
   * @param id blogId
   * @return The blog we want
   */
  public Blog getBlog(Id id);

  /**
   * Save the blogEntry to the database. If the user set the blog entry as private or public,
   * there will be additional work of checking and updating grades.
   *
   * @param blog the blog to which this entry is saved.
   * @param userId the ID of the poster
   * @param blogEntry the entry to persist to the database.
   * @param draft sets the blog entry to draft state
   * @param blogEntriesStatus Used for setting the read, unread, revision statuses.
   */
  @Transaction
  public void persistBlogEntry(Blog blog, Id userId, BlogEntry blogEntry, boolean draft
          , BlogEntriesUserStatus blogEntriesStatus);

  /**
   * Save the blogEntry to the database. If the user set the blog entry as private or public,
   * there will be additional work of checking and updating grades.
   *
   * @param blog the blog to which this entry is saved.
   * @param userId the ID of the poster
   * @param blogEntry the entry to persist to the database.
   * @param draft sets the blog entry to draft state
   * @param blogEntriesStatus Used for setting the read, unread, revision statuses.
   * @param blogIndex whether the blog entry is indexed or not
   */
  @Transaction
  public void persistBlogEntry(Blog blog, Id userId, BlogEntry blogEntry, boolean draft
          , BlogEntriesUserStatus blogEntriesStatus, boolean blogIndex);

  /**
   * Create a new empty blog for a group if one does not exist.
   *
   * @param groupId the group ID
   *
   */
  public void addEmptyGroupBlog(Id groupId);

  /**
   * Gather a list of unavailable blog ids in a course.
   *
   * @param courseId the ID of the course
   * @return List contains blog ids which in the course
   *
   */
  public List<Id> getUnavailableBlogs(Id courseId);
  
  /**
   * Fire blog entry event
   * @param blogEntry the blog entry
   * @param blog the blog that the entry belongs to
   * @param makePublic the entry was made public
   */
  public void fireBlogEntryEvent(BlogEntry blogEntry, Blog blog, boolean makePublic);
}
