package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogIndexType;
import blackboard.platform.blog.BlogIndexes;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple DAO extension to add simple caching.
 */
public class BlogEntryDAO extends SimpleDAO<BlogEntry>
{
  private static DAOSupport<BlogEntry> blogEntryLiteDAOSupport;


  private final static String numEntriesRead = "select count(1)" +
      " from blog_entry e" +
      " join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1" +
      " and s.course_users_pk1 = ?" +
      " where e.blog_pk1 = ?" +
      " and ( s.entry_last_seen_date is not null" +
      " and e.update_date <= s.entry_last_seen_date )";


  private final static String numEntriesReadForOwner = "select count(1)" +
      " from blog_entry e" +
      " join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1" +
      " and s.course_users_pk1 = ?" +
      " where e.blog_pk1 = ?" +
      " and e.creator_user_id=?" +
      " and ( s.entry_last_seen_date is not null" +
      " and e.update_date <= s.entry_last_seen_date )";


  private BlogEntryDAO()
  {
    super(BlogEntry.class);
  }

  /**
   * static accessor for persistence tier
   *
   * @return a new instance of this class
   */
  public static BlogEntryDAO get()
  {
    return new BlogEntryDAO();
  }

  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }


  @Override
  public void persist(BlogEntry entry)
  {
    super.persist(entry);
  }

  public void persistAndUpdateTimeStamps(BlogEntry entry)
  {
    if (entry.getStatus() == BlogEntry.BlogEntryStatus.POSTED)
    {
      BlogDAO.get().updateLastEntryTimeUpdate(entry.getBlogId());
      if (blackboard.persist.Id.isValidPkId(entry.getId()))
      {
        this.updateEntryCreationTime(entry.getId());
      }
    }

    super.persist(entry);
  }

  public void persistAndUpdateTimeStamp(BlogEntry entry)
  {
    if (entry.getStatus() == BlogEntry.BlogEntryStatus.POSTED)
    {
      BlogDAO.get().updateLastEntryTimeUpdate(entry.getBlogId());
    }
    super.persist(entry);
  }


  public DAOSupport<BlogEntry> getBlogLiteUpdateDAOSupport()
  {
    if (blogEntryLiteDAOSupport != null)
    {
      return blogEntryLiteDAOSupport;
    }

    // clone doesn't exist so create it
    DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
    map.removeMapping("description");
    blogEntryLiteDAOSupport = new DAOSupport<BlogEntry>(map);
    return blogEntryLiteDAOSupport;
  }

  public BlogIndexes getBlogIndexes(Id blogId, BlogIndexType type)
  {
    Calendar loadTime = Calendar.getInstance();
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.POSTED);
    query.addOrderBy("creationDate", false);
    List<BlogEntry> allEntries = getBlogLiteUpdateDAOSupport().loadList(query);
    return BlogIndexes.entriesToBlogIndexes(blogId, type, allEntries, loadTime);
  }

  public Map<Id, CommentUpdateDates> getLastEntryCommentUpdateByEntryId(Id blogId)
  {
    JdbcQueryHelper sql = new JdbcQueryHelper("select pk1, comment_modified_date, comment_added_date from blog_entry where blog_pk1 = ?");
    sql.setId(1, blogId);

    try
    {
      sql.executeQuery();
      Map<Id, CommentUpdateDates> dateByEntryId = new HashMap<Id, CommentUpdateDates>();

      while (sql.next())
      {
        CommentUpdateDates updateDates = new CommentUpdateDates();
        updateDates.setLastChangeUpdateDate(sql.getCalendar(2));
        updateDates.setNewCommentAddedDate(sql.getCalendar(3));
        dateByEntryId.put(sql.getId(1, BlogEntry.DATA_TYPE), updateDates);
      }
      return dateByEntryId;
    }
    finally
    {
      sql.close();
    }
  }

  public List<BlogEntry> loadAllByBlogId(Id blogId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  public List<BlogEntry> loadIndividualEntriesByUserId(Id courseUserId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "be");
    SimpleJoinQuery.Join blogJoin = query
        .addJoin(SimpleJoinQuery.JoinType.Inner, BlogDAO.get().getMap(), "b", "id", "blogId", false);
    blogJoin.getCriteria().add(blogJoin.getCriteria().equal("type", Blog.BlogType.INDIVIDUAL));
    query.getCriteria().add(query.getCriteria().equal("creatorCourseUserId", courseUserId));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  public List<BlogEntry> loadDraftsByBlogId(Id blogId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.DRAFT);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  public List<BlogEntry> loadDraftsByBlogIdAndUserId(Id blogId, Id courseUserId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("blogId", blogId);
    query.addWhere("creatorCourseUserId", courseUserId);
    query.addWhere("status", BlogEntry.BlogEntryStatus.DRAFT);
    return getBlogLiteUpdateDAOSupport().loadList(query);
  }

  public void deleteByBlogId(Id blogId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(query.getCriteria().equal("blogId", blogId));
    getDAOSupport().delete(query);
  }

  public void updateEntryCreationTime(Id blogEntryId)
  {
    JdbcQueryHelper updateEntryCreationTime = new JdbcQueryHelper("update blog_entry set creation_date = ? where pk1 = ?");

    updateEntryCreationTime.setCalendar(1, Calendar.getInstance());
    updateEntryCreationTime.setId(2, blogEntryId);
    updateEntryCreationTime.executeUpdate();
  }

  /**
   * Return the number of Entries read
   *
   * @param viewerUserId       The user requesting the number of entries read.
   * @param ownerCourseUserId  Only used to count individual blogs. blog owner.
   * @param blogId             The blog id.
   * @return the number of entries read, or 0 if the query returns no row
   */
  public int getNumOfEntriesRead(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {

    JdbcQueryHelper query;

    if (Id.isValidPkId(ownerCourseUserId))
    {
      query = new JdbcQueryHelper(numEntriesReadForOwner);
    }
    else
    {
      query = new JdbcQueryHelper(numEntriesRead);
    }

    query.setId(1, viewerUserId);
    query.setId(2, blogId);

    if (Id.isValidPkId(ownerCourseUserId))
    {
      query.setId(3, ownerCourseUserId);
    }

    try
    {
      query.executeQuery();

      if (!query.next())
      {
        return 0;
      }

      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }

  public int getNumOfEntriesUnreadForCourseOrGroupBlog(Id blogId, Id viewerUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());

    query.setId(1, viewerUserId);
    query.setId(2, blogId);


    try
    {
      query.executeQuery();

      if (!query.next())
      {
        return 0;
      }

      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }

  public int getNumOfEntriesUnreadForIndividualBlogWhereUserIsAuthor(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND creator_user_id = ?");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND e.creator_user_id = ?");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());

    query.setId(1, ownerCourseUserId);
    query.setId(2, viewerUserId);
    query.setId(3, ownerCourseUserId);
    query.setId(4, blogId);


    try
    {
      query.executeQuery();

      if (!query.next())
      {
        return 0;
      }

      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }

  public int getNumOfEntriesUnreadForIndividualBlogWhereUserIsNotAuthor(Id blogId, Id viewerUserId, Id ownerCourseUserId)
  {
    StringBuilder queryString = new StringBuilder();
    queryString.append("SELECT");
    queryString.append(" cq.totalPostedEntries - cq.totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry");
    queryString.append(" WHERE");
    queryString.append(" blog_pk1 = q.pk1");
    queryString.append(" AND creator_user_id != ?");
    queryString.append(" AND status = '2'");
    queryString.append(" ) AS totalPostedEntries,");
    queryString.append(" ( SELECT");
    queryString.append(" count(1)");
    queryString.append(" FROM");
    queryString.append(" blog_entry e join blog_entry_user_status s on s.blog_entry_pk1 = e.pk1 and s.course_users_pk1 = ?");
    queryString.append(" WHERE");
    queryString.append(" e.blog_pk1 = q.pk1");
    queryString.append(" AND e.creator_user_id != ?");
    queryString.append(" AND ( s.entry_last_seen_date IS NOT NULL");
    queryString.append(" AND e.update_date <= s.entry_last_seen_date )");
    queryString.append(" ) AS totalReadEntries");
    queryString.append(" FROM (");
    queryString.append(" SELECT");
    queryString.append(" pk1");
    queryString.append(" FROM");
    queryString.append(" blogs b");
    queryString.append(" WHERE");
    queryString.append(" b.pk1 = ?");
    queryString.append(" ) q");
    queryString.append(" ) cq");

    JdbcQueryHelper query = new JdbcQueryHelper(queryString.toString());

    query.setId(1, ownerCourseUserId);
    query.setId(2, viewerUserId);
    query.setId(3, ownerCourseUserId);
    query.setId(4, blogId);


    try
    {
      query.executeQuery();

      if (!query.next())
      {
        return 0;
      }

      return query.getInt(1);
    }
    finally
    {
      query.close();
    }
  }
}
