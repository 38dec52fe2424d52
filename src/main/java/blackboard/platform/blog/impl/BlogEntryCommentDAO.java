package blackboard.platform.blog.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryComments;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CRUD and reporting methods for comments made on a blog entry
 */
public class BlogEntryCommentDAO extends SimpleDAO<BlogEntryComment>
{

  /**
   * Statements that stamp blog_entry comment times. The delete variants set only the modified
   * date; the add variants also set comment_added_date, which the unread-comment queries compare
   * against.
   */
  static final String deleteTSUpdateByEntryId= "update blog_entry set comment_modified_date = ? where pk1 = ?";
  
  static final String addTSUpdateByEntryId= "update blog_entry set comment_modified_date = ?, comment_added_date = ? where pk1 = ?";
 
  static final String deleteTSUpdateByCommentId= "update blog_entry set comment_modified_date = ? where pk1 in ( select blog_entry_pk1 from blog_comment where pk1 = ? )";
  
  static final String addTSUpdateByCommentId= "update blog_entry set comment_modified_date = ?, comment_added_date = ? where pk1 in ( select blog_entry_pk1 from blog_comment where pk1 = ? )";
 
  /**
   * Count comments for all entries by blog Id
   */
  private final static String numCommentsForallEntries =
     "select count(1) from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where e.blog_pk1=?";
  
  /**
   * Num of comments on the entries created by the given user
   */
  private final static String numCommentsForallEntriesForUser =
     "select count(1) from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where e.blog_pk1=? and e.creator_user_id=?";
  
  /**
   * Num of entries created by the given user having comments the viewer has not seen yet
   */
  private final static String numNewForAllEntriesForUser =
	"select count(1) from blog_entry e "
    +"left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? "
    +"where e.comment_added_date is not null and e.blog_pk1=? and e.creator_user_id = ? and "
    +"      ( s.comment_last_seen_date is null or s.comment_last_seen_date < e.comment_added_date )";
  
  /**
   * Num of entries having comments the viewer has not seen yet
   */
  private final static String numNewForAllEntries = 
    "select count(1) from blog_entry e "
    +"left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? "
    +"where e.comment_added_date is not null and e.blog_pk1=? and "
    +"      ( s.comment_last_seen_date is null or s.comment_last_seen_date < e.comment_added_date )";
 
  /**
   * Num of entries not created by the given user having comments the viewer has not seen yet
   */
  private final static String numNewForAllEntriesWhereUserNotAuthor =
    "SELECT " +
    "\tcount(1) " +
    "FROM " +
    "\tblog_entry e " +
    "left outer join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? " +
    "WHERE " +
    "\te.comment_added_date IS NOT NULL " +
    "\tAND e.blog_pk1 = ? " +
    "\tAND e.creator_user_id != ? " +
    "\tAND ( s.comment_last_seen_date IS NULL OR s.comment_last_seen_date < e.comment_added_date )";

  /**
   * Constructor
   */
  private BlogEntryCommentDAO()
  {
    super(BlogEntryComment.class);
  }

  /**
   * Returns instance of BlogEntryCommentDAO
   * 
   * @return
   */
  public static BlogEntryCommentDAO get()
  {
    return new BlogEntryCommentDAO();
  }

  @Override
  public void persist(BlogEntryComment c)
  {
    super.persist(c);
  }
 
  /**
   * Delete and update the comment timestamp for the entry this comment is attached to
   * 
   * @param blogCommentId
   */
  public void deleteAndUpdateTimeStamp(Id blogCommentId){
    // Stamps the entry and blog first, because the stamping statements find the entry through the
    // comment row, which the delete removes.
    this.updateLastCommentTimeChangeByCommentId(blogCommentId, false);
    super.deleteById(blogCommentId);
  }
 
  /**
   * Persist and update the comment timestamp for this entry
   * 
   * @param c
   */
  public void persistAndUpdateTimeStamp(BlogEntryComment c){
    // Stamping works from the entry id, so order does not matter here. The stamp is written before
    // the comment, so a failing persist still leaves updated timestamps.
    this.updateLastCommentTimeChangeByEntryId(c.getBlogEntryId(), true);
    super.persist(c);
  }

  /**
   * Update the timestamps of Blog entry by blog entry Id
   * 
   * @param blogEntryId
   */
  public void updateLastCommentTimeChangeByEntryId(Id blogEntryId, boolean isAdd){

      // One timestamp shared by both statements, so the blog and entry get identical times.
      Calendar now = Calendar.getInstance();

      JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper(
              "update blogs set comment_modified_date = ? where pk1 in ( select blog_pk1 from blog_entry where pk1 = ? )");
      updateLastEntryTime.setCalendar(1, now);
      updateLastEntryTime.setId(2, blogEntryId);
      updateLastEntryTime.executeUpdate();      

      updateLastEntryTime = new JdbcQueryHelper(   
              isAdd ? addTSUpdateByEntryId : deleteTSUpdateByEntryId);
      updateLastEntryTime.setCalendar(1, now);
      // The add statement takes two dates before the id, so the id moves from index 2 to index 3.
      if (isAdd){
        updateLastEntryTime.setCalendar(2, now);
        updateLastEntryTime.setId(3, blogEntryId);  
      }else{
        updateLastEntryTime.setId(2, blogEntryId);  
      }
      updateLastEntryTime.executeUpdate();      
  }

  /**
   * Update the Blog and Blog Entry associated with this blog comment Id's comment_modified_date
   * 
   * 
   * @param blogEntryCommentId
   * @param isAdd
   */
  public void updateLastCommentTimeChangeByCommentId(Id blogEntryCommentId, boolean isAdd){

      Calendar now = Calendar.getInstance();
      JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper(
              "update blogs set comment_modified_date = ? where pk1 in ( select blog_pk1 from blog_comment c join blog_entry e on e.pk1 = c.blog_entry_pk1 where c.pk1 = ? )");
      updateLastEntryTime.setCalendar(1, now);
      updateLastEntryTime.setId(2, blogEntryCommentId);
      updateLastEntryTime.executeUpdate();      

      updateLastEntryTime = new JdbcQueryHelper(   
              isAdd ? addTSUpdateByCommentId : deleteTSUpdateByCommentId);
      updateLastEntryTime.setCalendar(1, now);
      if (isAdd){
        updateLastEntryTime.setCalendar(2, now);
        updateLastEntryTime.setId(3, blogEntryCommentId);  
      }else{
        updateLastEntryTime.setId(2, blogEntryCommentId);  
      }
      updateLastEntryTime.executeUpdate();      
  }

  /**
   * Loads the number of comments on the entry
   * 
   * @param blogEntryId
   * @return
   */
  public BlogEntryComments getBlogEntryComments(Id blogEntryId)
  {
    // The load time is captured before counting, so the recorded time never runs past the data it
    // reflects.
    Calendar loadTime = Calendar.getInstance();
    JdbcQueryHelper commentsCount = new JdbcQueryHelper("select count(1) from blog_comment where blog_entry_pk1 = ?");
    try {
      commentsCount.setId(1, blogEntryId);
      commentsCount.executeQuery();
      commentsCount.next();
      return new BlogEntryComments(blogEntryId, commentsCount.getInt(1), loadTime);
    }
    finally {   
      commentsCount.close();
    }
  }

  /**
   * Gets all comments on this entry
   * 
   * @param blogEntryId an entry in a blog
   * @return
   */
  public List<BlogEntryComment> getByBlogEntryId(Id blogEntryId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogEntryId", blogEntryId);
    query.addOrderBy("creationDate", true);
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Deletes the blog_comment with commentId only if it belongs to
   * the blog_entry with blogEntryId, then updates the entry's
   * comment timestamps
   * 
   * 
   * @param blogEntryId
   * @param commentId
   */
  public void safeDeleteAndUpdateTimeStamp(Id blogEntryId, Id commentId)
  {
    // The entry id in the WHERE clause means a comment id from another entry deletes nothing. The
    // timestamps are updated even when no row was deleted.
    JdbcQueryHelper safeDelete = new JdbcQueryHelper("delete from blog_comment where pk1=? and blog_entry_pk1=?");
    safeDelete.setId(1, commentId);
    safeDelete.setId(2, blogEntryId);
    safeDelete.executeUpdate();
    this.updateLastCommentTimeChangeByEntryId(blogEntryId, false);
   
  }
  
  /**
   * Get the total number of comments in this blog
   * 
   * For all entries, if courseUserId is valid, just for that users entries
   * 
   * @param blogId
   * @return
   */
  public int getNumOfComments(Id blogId, Id courseUserId)
  {
    // An invalid or null user id selects the all-entries count, which has no second placeholder.
    // Despite its name, courseUserId is matched against creator_user_id.
    String queryStr =
      Id.isValidPkId(courseUserId) ?
        this.numCommentsForallEntriesForUser : this.numCommentsForallEntries; 
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
 
    query.setId(1, blogId);
    if (Id.isValidPkId(courseUserId)){
      query.setId(2,  courseUserId);
    }
    try
    {
      query.executeQuery();
 
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }
  
  /**
   * Get the number of entries that have new comments, where the
   * entry was created by a) ownerCourseUserId if valid, or b) anyone
   * 
   * @param blogId
   * @param ownerCourseUserId
   * @param viewerUserId
   * @return number of blog entries with new (unread) comments
   */
  public int getNumOfEntriesWithNewComment(Id blogId, Id ownerCourseUserId, Id viewerUserId)
  {
    // The viewer id is matched against course_users_pk1 in the status table, so it must be a
    // course-user id.
    String queryStr = Id.isValidPkId(ownerCourseUserId) ?
      this.numNewForAllEntriesForUser : this.numNewForAllEntries;
  
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    query.setId(1, viewerUserId);
    query.setId(2, blogId);

    if (Id.isValidPkId(ownerCourseUserId)){
      query.setId(3,  ownerCourseUserId);
    }
    try
    {
      query.executeQuery();
 
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  } 
  
  /**
   * Get the number of entries with new comments, where the entry
   * was NOT created by ownerCourseUserId
   * 
   * @param blogId
   * @param ownerCourseUserId
   * @param viewerUserId
   * @return
   */
  public int getNumOfEntriesWithNewCommentWhereUserNotAuthor(Id blogId, Id ownerCourseUserId, Id viewerUserId)
  {
    // With no validity check on ownerCourseUserId, a null or invalid id is bound as is. Entries
    // whose creator equals it are excluded.
    String queryStr = this.numNewForAllEntriesWhereUserNotAuthor;
  
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    query.setId(1, viewerUserId);
    query.setId(2, blogId);
        query.setId(3,  ownerCourseUserId);
  
    try
    {
      query.executeQuery();
 
      if (query.next())
      {
        return query.getInt(1);
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * For each commentor of the blog, the entries the commentor commented on.
   */
  public Map<Id, List<Id>> getCommentorEntries(Id blogId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(
            "select distinct c.creator_user_id, c.blog_entry_pk1 from blog_comment c " +
            "join blog_entry e on c.blog_entry_pk1 = e.pk1 where e.blog_pk1 = ?");
    query.setId(1, blogId);
    try
    {
      query.executeQuery();
      Map<Id, List<Id>> result = new HashMap<Id, List<Id>>();
      while (query.next())
      {
        Id commentorId = query.getId(1, CourseMembership.DATA_TYPE);
        List<Id> entryIds = result.get(commentorId);
        if (entryIds == null)
        {
          entryIds = new ArrayList<Id>();
          result.put(commentorId, entryIds);
        }
        entryIds.add(query.getId(2, BlogEntry.DATA_TYPE));
      }
      return result;
    }
    finally
    {
      query.close();
    }
  }

}
