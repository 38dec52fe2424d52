package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides 
 * 
 *  (1) methods to load/persist blogs, 
 *  (2) a small class to provide extra info about a Blog
 * 
 */
public class BlogDAO extends SimpleDAO<Blog>
{
  /**
   * Shared by every BlogDAO instance; filled lazily by getBlogLiteUpdateDAOSupport and kept for
   * the life of the class.
   */
  private static DAOSupport<Blog> blogLiteDAOSupport;
  
  /**
   * Just a bean to hold the last comment update date, number of entries total, and number of entries read
   */
  public static class BlogExtraInfo
  {
    private Calendar lastCommentUpdate;
    private int numEntries = 0;
    private int numEntriesRead = 0;
 
    public Calendar getLastCommentUpdate()
    {
      return lastCommentUpdate;
    }

    public void setLastCommentUpdate(Calendar lastCommentUpdate)
    {
      this.lastCommentUpdate = lastCommentUpdate;
    }

    public int getNumEntries()
    {
      return numEntries;
    }

    public void setNumEntries(int numEntries)
    {
      this.numEntries = numEntries;
    }

    public int getNumEntriesRead()
    {
      return numEntriesRead;
    }

    public void setNumEntriesRead(int numEntriesRead)
    {
      this.numEntriesRead = numEntriesRead;
    }
  }
  
  /**
   * Constructs BlogDAO
   */
  private BlogDAO()
  {
    super(Blog.class);
  }

  /**
   * Returns instance of BlogDAO
   * 
   * @return BlogDAO instance of BlogDAO
   */
  public static BlogDAO get()
  {
    return new BlogDAO();
  }
  
  public DbObjectMap getMap()
  {
    return this.getDAOSupport().getMap();
  }
  
  
  
  /**
   * Builds a persistence support whose map lacks the "description" mapping, so persisting through
   * it leaves that column out of the write. The map is cloned first so the main DAO's map keeps
   * its description mapping. The first call caches the result; there is no synchronization, so two
   * threads racing here may each build one.
   */
  public DAOSupport<Blog> getBlogLiteUpdateDAOSupport() {
	  if (blogLiteDAOSupport != null) {
		  return blogLiteDAOSupport;
	  } else {
	      DbObjectMap map = (DbObjectMap) this.getDAOSupport().getMap().clone();
	      map.removeMapping("description");
	      blogLiteDAOSupport = new DAOSupport<Blog>(map);
	      return blogLiteDAOSupport;
	  }
	}
  
  
  /**
   * Load blogs by course pkid
   * @param courseId
   * @return blogs
   */
  public List<Blog> loadByCourseId(Id courseId, boolean isAvailable, boolean isJournal, boolean filterGroups)
  {
    // Filters by course and journal flag, optionally to available blogs and to blogs with no
    // group, and sorts by title ascending.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();
    crit.add(criterionBuilder.equal("courseId", courseId));
    // did not use the builtin isAvailable here as its definition
    // is only start date <= current date <= end date
    // we need to also condider null in addition
    if (isAvailable) {
      // When isAvailable is set, a blog needs its available flag set and the current time inside
      // its date window. A null start or end date counts as open on that side, so a blog with both
      // dates null passes on the flag alone. The bounds are strict, so a start or end equal to now
      // fails.
      crit.add(criterionBuilder.equal("isAvailable", Boolean.valueOf(true)));
      Criterion startDate = criterionBuilder.and(criterionBuilder.isNotNull("startDate"), 
    		  criterionBuilder.lessThan("startDate", Calendar.getInstance()));
      Criterion startDateCrit =criterionBuilder.or(criterionBuilder.isNull("startDate"), startDate);
      
      Criterion endDate = criterionBuilder.and(criterionBuilder.isNotNull("endDate"),
    		  criterionBuilder.greaterThan("endDate", Calendar.getInstance()));
      Criterion endDateCrit = criterionBuilder.or(criterionBuilder.isNull("endDate"), endDate);
      Criterion criterionAnd = criterionBuilder.and(startDateCrit, endDateCrit);
      crit.add(criterionAnd);
 
    }
    // Always applied, so a false isJournal returns only non-journal blogs, not all of them.
    crit.add(criterionBuilder.equal("isJournal", Boolean.valueOf(isJournal)));
    if (filterGroups) {
    	// Keeps only course-level blogs and drops those owned by a group.
    	crit.add(criterionBuilder.isNull("groupId"));
    }
    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));
    return getDAOSupport().loadList(query);
  }
  
  
  public List<Blog> loadByGroupId(Id groupId)
  {
	    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
	    query.addWhere("groupId", groupId);
	    return getDAOSupport().loadList(query);
  }
    
  
  /**
   * Returns null when no blog matches the group and journal flag. Persistence runtime failures are
   * rethrown wrapped in a plain RuntimeException.
   */
  public Blog loadByGroupId(Id groupId, boolean isJournal) 
  {
	  try {
	    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
	    query.addWhere("groupId", groupId);
	    query.addWhere("isJournal", isJournal);
	    return getDAOSupport().load(query);
	  }
	  catch (KeyNotFoundException e) {
		  return null;
	  } 
	  catch (PersistenceRuntimeException e) {
		  throw new RuntimeException(e);
	
	  }
  }
  
  /**
   * Persists a change to the avaiabilty fields
   * @param blog
   */
  public void availabilityUpdate(Blog blog) 
  {
	  {
		  // Only an existing blog with a valid primary key can be updated this way. The lite
		  // support skips the description field, so any description change on the object is not
		  // written.
		  if (Id.isValidPkId(blog.getId())) {
			  this.getBlogLiteUpdateDAOSupport().persist(blog);
		  }
		  else {
			  throw new IllegalArgumentException("blog/journal has no valid Id");
		  }
	  }
  }
  
  /**
   * Updates the timestamps of Blog with blogId
   * @param blogId
   */
  public void updateLastEntryTimeUpdate(Id blogId){
      // Writes the current time straight to the row. The Blog object in memory is not refreshed.
      JdbcQueryHelper updateLastEntryTime = new JdbcQueryHelper(
              "update blogs set entry_modified_date = ? where pk1 = ?");
      updateLastEntryTime.setCalendar(1, Calendar.getInstance());
      updateLastEntryTime.setId(2, blogId);
      updateLastEntryTime.executeUpdate();      
  }

  /**
   * Get the number of posted entries from the blogId specified.
   * 
   * @param blogId
   * @return
   */
  public int getPostedEntries(Id blogId)
  {
    // Status '2' marks posted entries here; drafts and other statuses are left out of the count.
    JdbcQueryHelper query = new JdbcQueryHelper(
            "select count(1) from blog_entry where blog_pk1=? and status = '2'");
    query.setId(1, blogId);

    try
    {
      query.executeQuery();
      // count(1) always yields one row, so next() is called without checking its result. An
      // unknown blogId gives 0.
      query.next();
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }

  public int getEntries(Id blogId)
  {
    // Counts entries of every status, unlike getPostedEntries.
    JdbcQueryHelper query = new JdbcQueryHelper(
            "select count(1) from blog_entry where blog_pk1=? ");
    query.setId(1, blogId);

    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }
 
  /**
   * Get the number of published entries from the blogId supplied and created by the user id supplied.
   * 
   * @param blogId
   * @param userId
   * @return
   * 
   */
  public int getPrivatePostedEntries(Id blogId, Id userId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(
            "select count(1) from blog_entry where blog_pk1=? " +
            "and creator_user_id=? and status='2'");
    query.setId(1, blogId);
    query.setId(2, userId);
 
    try
    {
      query.executeQuery();
      query.next();
      
      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }
      
  /**
   * The query which defines how we get the extra info for blog
   * and journal in edit mode, or journal entries created by the person
   */
  private static String blogExtraInfoQuery =
     "select b.pk1, count(*) as numEntries, "
    +"max(e.comment_modified_date) as maxCommentModifiedDate, " 
    +"                (select count(1) from blog_entry e " 
    +"                 join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? "
    +"                 where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) " 
    +") as numEntriesRead " 
    +"from blogs b " 
    +"join blog_entry e on e.blog_pk1 = b.pk1 " 
    +"where crsmain_pk1=? and journal_ind=? and e.status = 2 " 
    +"group by b.pk1";

  /**
   * The query for journal read mode
   */
  private static String journalExtraInfoReadModeQuery = 
    "select b.pk1, count(*) as numEntries, "
    +"max(e.comment_modified_date) as maxCommentModifiedDate, " 
    +"       (select count(1) from blog_entry e join " 
    +"blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? " 
    +"               where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) " 
    +") as numEntriesRead from blogs b " 
    +"join blog_entry e on e.blog_pk1 = b.pk1 " 
    +"where crsmain_pk1=? and journal_ind='Y' and viewable_by_all='Y' and e.status = 2 group by b.pk1 " 
    +"union all " 
    +"select b.pk1, count(*) as numEntries, "
    +"max(e.comment_modified_date) as maxCommentModifiedDate, " 
    +"     (select count(1) from blog_entry e " 
    +"join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ? and e.creator_user_id=? " 
    +"              where e.blog_pk1 = b.pk1 and ( s.entry_last_seen_date is not null and e.update_date <= s.entry_last_seen_date ) " 
    +") as numEntriesRead from blogs b join blog_entry e on e.blog_pk1 = b.pk1 " 
    +"where crsmain_pk1=? and journal_ind='Y' and viewable_by_all='N' and e.creator_user_id=? and e.status = 2 group by b.pk1";

  /**
   * Returns a Map of <pkId of blog or journal, BlogExtraInfo>
   * In journal read mode only journals viewable by all, or entries
   * created by the user, are counted
   * 
   * @param courseId
   * @param userId
   * @param journal
   * @param readMode
   * @return
   */
  public Map<Id, BlogExtraInfo>  getBlogInfoByBlogId(Id courseId, Id userId, boolean journal, boolean readMode) 
  {
    // The read-mode query is used only for journals; blogs in read mode, and journals in edit
    // mode, share blogExtraInfoQuery.
    String queryStr = journal && readMode ? journalExtraInfoReadModeQuery : blogExtraInfoQuery;
    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);
    if (journal && readMode)
    {
      // Index order must match the placeholders in journalExtraInfoReadModeQuery, as listed in its
      // comment.
      query.setId(1,  userId);
      query.setId(2,  courseId);
      query.setId(3,  userId);
      query.setId(4,  userId);
      query.setId(5,  courseId);
      query.setId(6,  userId);
    }
    else
    {
      query.setId(1,  userId);
      query.setId(2,  courseId);
      // journal_ind is stored as 'Y'/'N', not as a boolean.
      query.setString(3,  journal ? "Y" : "N");      
    }
    Map<Id, BlogExtraInfo> map = new HashMap<Id, BlogExtraInfo>();
    try
    {
      query.executeQuery();
      while (query.next()){
        BlogExtraInfo info = new BlogExtraInfo();
        // Column 2 is numEntries, 3 is maxCommentModifiedDate, 4 is numEntriesRead. Blogs with no
        // posted entries are absent from the map rather than mapped to zero counts.
        info.setNumEntries(query.getInt(2));
        info.setNumEntriesRead(query.getInt(4));
        // May be null when no posted entry has a comment timestamp.
        info.setLastCommentUpdate(query.getCalendar(3));
        map.put(query.getId(1, Blog.DATA_TYPE), info);
      }
      return map;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Get the latest comment change time stamp by for this blog
   * 
   * @param blogId
   * @return
   * 
   */
  public Calendar getBlogLastCommentModifiedDate(Id blogId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(
      "select max(comment_modified_date) from blog_entry where blog_pk1=? and status='2'" );
    query.setId(1, blogId);
 
    try
    {
      query.executeQuery();
      query.next();
      Calendar lastModified = query.getCalendar(1);
      return lastModified;
    }
    finally
    {
      query.close();
    }
  }
 
  /**
   * Check if the blog or journal with blogId contains any entries
   * 
   * @param blogId
   * @return
   * 
   */
  public boolean hasEntries(Id blogId)
  {
    int numEntries = this.getEntries(blogId);
    return numEntries > 0;
  }

  /**
   * 
   * Updates the title of the blogs belonging to the group
   * 
   * @param groupId,
   * @param title
   */
  public void syncBlogName(Id groupId, String title){
      // A null or empty title leaves the existing titles unchanged.
      if (title == null || title.length() == 0) {
          return;
      }
      JdbcQueryHelper update = new JdbcQueryHelper(
              "update blogs set title = ? where groups_pk1 = ?");
      update.setString(1, title);
      update.setId(2, groupId);
      update.executeUpdate();
  }

  /**
   * The blog whose gradebook column has this grade handle in the course; null when there is
   * none.
   */
  public Blog loadByGradeHandle(String gradeHandle, Id courseId)
  {
    try {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
      query.addWhere("gradeHandle", gradeHandle);
      query.addWhere("courseId", courseId);
      return getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e) {
      return null;
    }
  }

  /**
   * The gradebook columns of the graded blogs and journals of a group.
   */
  public List<Id> getGradeColumnIds(Id groupId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(
            "select gm.pk1 from gradebook_main gm join blogs b on gm.linkrefid = b.grade_handle " +
            "and gm.crsmain_pk1 = b.crsmain_pk1 where b.groups_pk1 = ?");
    query.setId(1, groupId);
    try
    {
      query.executeQuery();
      List<Id> ids = new ArrayList<Id>();
      while (query.next())
      {
        ids.add(query.getId(1, GradableItem.DATA_TYPE));
      }
      return ids;
    }
    finally
    {
      query.close();
    }
  }

}
