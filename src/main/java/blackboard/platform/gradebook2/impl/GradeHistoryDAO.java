/*
 * Reads and writes the gradebook audit log, where each row records a change to a student's grade
 * or attempt on a gradable item. Reads either go through the DAO support layer, with criteria on
 * the mapped entry, or run SQL directly, and every read filters by item, student or course. Grade
 * and attempt changes are written by stored procedures wrapped in AuditLogger subclasses, which OR
 * the requested OperationType flags into one code and read back the logged timestamp. That
 * timestamp then keys the copy of comment or note folders into history, so each copy runs only
 * after its procedure call. logEventForAll inserts bulk entries through a batched INSERT ...
 * SELECT that copies names from the users table.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DataListSelectQuery;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookPrivateDocumentStoreUtil;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GradeHistoryDAO extends SimpleDAO<GradeHistoryEntry>
{
  /**
   * Names of external query definitions loaded through ExternalQueryFactory. The NO_CAP variant is
   * used whenever a HistoryEntryHandler streams the rows.
   */
  private static final String GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY = "gradebook2/gradebook/gradebook.get_log_history_with_item_title";
  private static final String GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY_NO_CAP = "gradebook2/gradebook/gradebook.get_log_history_with_item_title_no_cap";
  private static final String GET_NUM_LOG_HISTORY = "gradebook2/gradebook/gradebook.get_num_log_history_by_course";
  /**
   * The uppercase tokens PK1 and SEQ are placeholders that logEventForAll rewrites for each
   * database. String.replace is case-sensitive, so the lowercase pk1 columns are left untouched.
   * The seven ? markers are, in order: item id, modifier IP, date logged, event key, modifier user
   * id, course id and student user id. The INNER JOIN on the modifier means that no row is
   * inserted when the modifier id matches no user. The LEFT OUTER JOIN leaves modifier_role null
   * when the modifier has no membership in the course.
   */
  private static final String INSERT_NON_GRADE_LOG
      = " INSERT INTO gradebook_log ("
      + "PK1  gradebook_main_pk1, "
      + " user_pk1, username, firstname, middlename, othername, "
      + " suffix, title, lastname, "
      + " deletion_event_ind, "
      + " modifier_pk1, modifier_ipaddress, date_logged, "
      + " modifier_role, modifier_username, modifier_firstname, "
      + " modifier_middlename, modifier_othername, modifier_suffix, "
      + " modifier_title, modifier_lastname, event_key)"

      + " (SELECT "
      + "SEQ "
      + " ?, "
      + " u.pk1, u.user_id, u.firstname, u.middlename, "
      + " u.othername, u.suffix, u.title, u.lastname, "
      + " 'N', " /* deletion indicator */
      + "  m.pk1, ?, ?, mcu.role, m.user_id, "
      + " m.firstname, m.middlename, m.othername, m.suffix, "
      + " m.title, m.lastname, ? "
      + " FROM users u "
      + " INNER JOIN users m on m.pk1 = ? "
      + " LEFT OUTER JOIN course_users mcu ON mcu.users_pk1 = m.pk1 AND mcu.crsmain_pk1 = ? "
      + " WHERE u.pk1 = ?)";

  /**
   * Each constant is a distinct power of two, so several can be OR-combined into the single opcode
   * sent to the stored procedure. For example, GRADE_MODIFIED with COMMENT_MODIFIED gives 8 | 16 =
   * 24.
   */
  public static enum OperationType
  {
    PERSISTED(1),
    DELETED(2),
    EXEMPTED(4),
    GRADE_MODIFIED(8),
    COMMENT_MODIFIED(16),
    NOTE_MODIFIED(32);

    private final int _type;

    private OperationType(int type)
    {
      _type = type;
    }
    private int getType()
    {
      return _type;
    }
  }

  private GradeHistoryDAO()
  {
    super(GradeHistoryEntry.class);
  }

  /**
   * Returns a new instance on every call rather than a shared one. The nested query class calls
   * this repeatedly only to reach the mapping.
   */
  public static GradeHistoryDAO get()
  {
    return new GradeHistoryDAO();
  }

  /**
   * Falls back to null when no request context is bound, so callers without a context log a null
   * IP.
   */
  private String getIPAddress()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null)
    {
      return ctx.getIPAddress();
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the current context's user as the modifier, or null when no context exists.
   * logAttemptExemption relies on this helper.
   */
  private Id getModifierId()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null)
    {
      return ctx.getUserId();
    }
    else
    {
      return null;
    }
  }
  
  protected final DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }

  /**
   * Retrieves all grade history entries for a given (attempt) gradable item and student.
   * @param itemId (attempt) gradable item Id
   * @param userId student Id.
   * @return grade history entries, newest first
   * @throws PersistenceRuntimeException
   */
  public List<GradeHistoryEntry> getGradeHistory(Id itemId, Id userId)
  {
    // Filters on the mapped entry properties and sorts newest first, so the first element is the
    // latest change.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());

    Criteria c = q.getCriteria();
    c.add(c.equal("gradableItemId", itemId));
    c.add(c.equal("userId", userId));

    OrderBy ob = q.getOrderBy();
    ob.add(ob.descending("dateLogged"));

    return getDAOSupport().loadList(q);
  }

  /**
   * Retrieves grade history (gradebook_log) by a grade detail
   * @param gradeDetail
   * @return grade history entries, newest first; null if gradeDetail is null
   */
  public List<GradeHistoryEntry> getGradeHistoryByGradeDetail(GradeDetail gradeDetail)
  {
    if (null == gradeDetail)
    {
      return null;
    }

    // The course membership join turns the grade detail's course-user id into the user id stored
    // on log rows. setSingleObject keeps the joined membership out of the loaded results.
    SimpleJoinQuery q = new SimpleJoinQuery(getMap(), "log");
    q.setSingleObject(true);
    q.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cm", "UserId", "userId", false);
    Criteria c = q.getCriteria();
    
    c.add(c.createBuilder("log").equal("gradableItemId", gradeDetail.getGradableItemId()));
    c.add(c.createBuilder("cm").equal("id", gradeDetail.getCourseUserId()));

    OrderBy ob = q.getOrderBy();
    ob.add(ob.descending("dateLogged"));

    return getDAOSupport().loadList(q);
  }

  /**
   * Retrieve the latest history date for a given grade detail.
   *
   * @param itemId item ID for the grade
   * @param userId user ID for student
   * @return latest history date
   */
  public Calendar getLatestGradeHistory(Id itemId, Id userId)
  {
    // Aggregates with max(), which yields one row even when nothing matches. The trailing null
    // return only covers the case where no row comes back at all.
    String queryStr = "select ";
    queryStr += "max(date_logged) from gradebook_log where gradebook_main_pk1=?"
              + " and user_pk1=?";

    JdbcQueryHelper query = new JdbcQueryHelper(queryStr);

    try
    {
      query.setId(1, itemId);
      query.setId(2, userId);
      query.executeQuery();
      if(query.next())
      {
        return query.getCalendar(1);       
      }
    }
    finally
    {
      // Closing in finally releases the statement whether or not a row was read or an exception
      // was thrown.
      query.close();
    }  
    return null;
  }


  public List<GradeHistoryEntry> getGradeHistoryEntryByCourse(Id courseId)
  {
    // Rejects both a null id and one that is not set, before any query is built.
    if (null == courseId || false == courseId.isSet())
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    
    SimpleJoinQuery q = new SimpleJoinQuery(getMap(), "l");
    q.setSingleObject(true);
    // The inner join on gradable items supplies the course filter. Entries of items marked deleted
    // are excluded, unlike in getCourseGradeHistory.
    Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "m", "id", "gradableItemId", false).getCriteria();
    CriterionBuilder cb = c.createBuilder("m");
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("deleted", Boolean.valueOf(false)));
    return getDAOSupport().loadList(q);
  }

  /**
   * Variant of getGradeHistoryEntryByCourse that runs a single plain SQL query
   * on the given connection.
   */
  public DataList<GradeHistoryEntry> getFlyWeightGradeHistoryEntryByCourse(Id courseId, Connection con)
  {
    // The caller owns the connection and must pass one that is open. The assert only checks for
    // null when assertions are enabled.
    if (!Id.isValid(courseId))
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    assert (null != con);

    GradeHistoryEntryByCourseQuery query = new GradeHistoryEntryByCourseQuery(courseId);
    try
    {
      query.run(con);
      return query.getResults();
    }
    catch (PersistenceException e)
    {
      // Wraps the checked exception so this method's signature stays unchecked, like the other
      // readers.
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /**
   * Builds its SQL by hand against the mapped table and column list, so rows can be unmarshalled
   * by the same map under the alias l.
   */
  private static class GradeHistoryEntryByCourseQuery extends DataListSelectQuery<GradeHistoryEntry>
  {
    private final static String GRADEHISTORY_TABLE_ALIAS = "l";
    private Id _courseId = Id.UNSET_ID;

    public GradeHistoryEntryByCourseQuery(Id courseId)
    {
      super(new DbBbObjectMapUnmarshaller(GradeHistoryDAO.get().getMap(), GRADEHISTORY_TABLE_ALIAS));
      _courseId = courseId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT ");
      sql.append(GradeHistoryDAO.get().getMap().getSelectColumnListSql(GRADEHISTORY_TABLE_ALIAS));
      sql.append(" FROM  ");
      sql.append(GradeHistoryDAO.get().getMap().getTableName());
      sql.append(" ");
      sql.append(GRADEHISTORY_TABLE_ALIAS);

      // JOIN to fetch valid entries in one query
      sql.append(" INNER JOIN gradebook_main m");
      sql.append(" on (m.pk1=");
      sql.append(GRADEHISTORY_TABLE_ALIAS);
      // The course and deleted filters sit in the inner join's ON clause. For an inner join this
      // drops the same rows a WHERE clause would. Parameter 1 is the course id and parameter 2 is
      // the deleted flag.
      sql.append(".gradebook_main_pk1 AND m.crsmain_pk1=  ? " + " AND m.deleted_ind=  ? " + " )");

      // Opens a scroll-insensitive, read-only statement. The two bind calls below must match the
      // order of the ? markers appended above.
      PreparedStatement stmt = con.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      Bb5Util.setId(stmt, 1, _courseId);
      DbUtil.setBoolean(stmt, 2, false);
      return stmt;
    }
  }

  /**
   * Retrieves all grade history entries by course
   * @param courseId
   * @return List of GradeHistoryEntry objects
   * @throws PersistenceRuntimeException
   */
  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId)
  {
    // Unlike getGradeHistoryEntryByCourse, this does not check the course id and does not exclude
    // deleted items.
    SimpleJoinQuery q = new SimpleJoinQuery(getMap(), "a");
    Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "g", "id", "gradableItemId", false).getCriteria();
    c.add(c.createBuilder("g").equal("courseId", courseId));
    q.setSingleObject(true);

    return getDAOSupport().loadList(q);
  }

  public List<GradeHistoryEntry> getCourseGradeHistorySince(Id courseId,
      Id gradableItemId,
      Calendar since) throws PersistenceRuntimeException
  {
    return getCourseGradeHistorySince(courseId, gradableItemId, since, null);
  }

  /**
   * Runs whatever query the search object builds, unchanged.
   */
  public List<GradeHistoryEntry> getCourseGradeHistorySinceBySearch(GradeHistorySearch ghSearch) throws PersistenceRuntimeException
  {
    return getDAOSupport().loadList(ghSearch.getQuery());
  }

  /**
   * Retrieves all grade history entries by course and gradable item
   * @param courseId
   * @param since
   * @param handler handler to react to the entries as they are encountered
   * @throws PersistenceRuntimeException
   */
  public void processCourseGradeHistorySince(Id courseId, Id gradableItemId, Calendar since, HistoryEntryHandler handler)
  {
    // Discards the returned list, since with a handler the entries are delivered one at a time.
    getCourseGradeHistorySince(courseId, gradableItemId, since, handler);
  }

  /**
   * Retrieves all grade history entries by course and gradable item
   * @param courseId
   * @param since
   * @param itemHandler handler to react to the entries as they are encountered
   * @return the list of entries
   * @throws PersistenceRuntimeException
   */
  private List<GradeHistoryEntry> getCourseGradeHistorySince(Id courseId,
      Id gradableItemId,
      Calendar since,
      final HistoryEntryHandler itemHandler) throws PersistenceRuntimeException
  {
    // Without a handler the capped query is used and the entries come back as a list. With a
    // handler the no-cap query is used and each entry goes to the handler instead. courseId must
    // be a PkId because of the cast below, and since must be non-null because its time is read.
    final ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            (null == itemHandler ? GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY : GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY_NO_CAP),
        getMap());
    query.setValue("course_id", ((PkId)courseId).getPk1());
    query.setValue("since_date",new java.sql.Timestamp(since.getTime().getTime()));
    // The forSingleItem variable switches the external query to its single-item form whenever an
    // item id is given. item_id is bound even when it is null.
    query.setVariable("forSingleItem", null != gradableItemId);
    query.setValue("item_id", gradableItemId);

    query.setRowHandler(new RowHandler()
    {
    @Override
    public Object processRow(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller fills the mapped columns. The item title and display title are extra
      // columns of this query and are copied in by hand, with the display title defaulting to an
      // empty string when absent.
      GradeHistoryEntry e = (GradeHistoryEntry)((ExternalSelectQuery)innerQuery).getUnmarshaller().unmarshall();
      e.setItemTitle(DbUtil.getString(rst, "item_title"));
      e.setItemDisplayTitle(DbUtil.getString(rst, "item_display_title", ""));
      if (null != itemHandler)
      {
        itemHandler.processGradeHistoryEntry(e);
        // Returning null instead of the entry lets the handler consume rows as they arrive rather
        // than collecting them.
        return null;
      }
      else
      {
        return e;
      }
    }});

    return getDAOSupport().loadList(query);
  }
  
  /**
   * Retrieves the number of history entries by course.
   * @param courseId
   * @return Number of grade history entries for the course
   * @throws PersistenceRuntimeException
   */
  public int getNumCourseGradeHistory(Id courseId) throws PersistenceRuntimeException
  {
    final ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_NUM_LOG_HISTORY, getMap());
    query.setValue("course_id", ((PkId)courseId).getPk1());
    
    query.setResultHandler(new ResultHandler()
    {
    @Override
    public List<Object> processResults(SelectQuery innerQuery, ResultSet rst) throws SQLException
    {
      // Reads only the first row's count. An empty result set leaves the list empty, and the
      // method then reports 0.
      List<Object> results = new ArrayList<Object>();
      if (rst.next())
      {
        results.add(rst.getInt(1));
      }
      return results;
    }});
    // The query must run before QueryLoader reads its results, because the result handler only
    // fills them during execution.
    getDAOSupport().execute(query);
    
    List<Integer> results = new QueryLoader<Integer>().getResults(query);
    if (results.isEmpty())
    {
      return 0;
    }
    else
    {
      return results.get(0);
    }
  }

  public void clearHistory(Id courseId)
  {
    DeleteQuery dq = new DeleteQuery(getMap());
    // Builds a subquery selecting the ids of the course's gradable items. The delete then removes
    // every log row whose item id is in that set, including rows of deleted items.
    DbObjectMapSubquery sq = new DbObjectMapSubquery(dq, AnnotationMappingFactory.getMap(GradableItem.class), "m", "id");
    Criteria c = sq.getCriteria();
    c.add(c.equal("courseId", courseId));

    c = dq.getCriteria();
    c.add(c.in("gradableItemId", sq));

    getDAOSupport().execute(dq);
  }

  /**
   * Method to return ALL of the user/grabable item IDs that have log history for specific course
   * @param courseId
   * @return List of UserAndGradableItemId objects.
   * @throws PersistenceRuntimeException
   */
  public List<UserAndGradableItemId> getStudentAndItemWithHistory(Id courseId)
  {
    // DISTINCT collapses the many log rows of one student on one item into a single pair. No
    // deleted-item filter is applied.
    JdbcQueryHelper query = new JdbcQueryHelper(
          "select distinct gradebook_main_pk1, user_pk1 "
          + "from gradebook_log gl "
          + " join gradebook_main gm on gm.pk1 = gl.gradebook_main_pk1 "
          + " where gm.crsmain_pk1 = ?");
    query.setId(1, courseId);
    try
    {
      List<UserAndGradableItemId> results = new ArrayList<UserAndGradableItemId>();
      query.executeQuery();
      while (query.next())
      {
        UserAndGradableItemId result = new UserAndGradableItemId();
        result.setGradableItemId(query.getId(1, GradableItem.DATA_TYPE));
        result.setUserId(query.getId(2, User.DATA_TYPE));
        results.add(result);
      }
      return results;
    }
    finally
    {
      query.close();
    }
  }


  /**
   * Logs the given event for every user/gradable item pair, inserting in batches of 100.
   * @param courseId
   * @param modifierId
   * @param ipAddress
   * @param eventKey
   * @param pairs
   */
  public void logEventForAll(Id courseId, Id modifierId, String ipAddress, String eventKey, List<UserAndGradableItemId> pairs)
  {
    String query = INSERT_NON_GRADE_LOG;
    if (JdbcQueryHelper.isOracle())
    {
      // Selects the rewrite by database. When isOracle() is true, the pk1 column and a sequence's
      // nextval are spliced into the column list and the SELECT. Otherwise both placeholders are
      // removed and the key is left to the database.
      query = query.replace("PK1", "pk1,").replace("SEQ", "gradebook_log_seq.nextval,");
    }
    else
    {
      query = query.replace("PK1", "").replace("SEQ", "");
    }

    JdbcQueryHelper insertLog = new JdbcQueryHelper(query);

    // Every row in the run shares this one timestamp, so the whole bulk event carries the same
    // date_logged.
    Calendar now = Calendar.getInstance();
    try
    {
      int counter = 0;
      for (UserAndGradableItemId pair : pairs)
      {
        insertLog.setId(1, pair.getGradableItemId());
        insertLog.setString(2, ipAddress);
        insertLog.setCalendar(3, now);
        insertLog.setString(4, eventKey);
        insertLog.setId(5, modifierId);
        insertLog.setId(6, courseId);
        insertLog.setId(7, pair.getUserId());
        insertLog.addBatch();

        ++counter;
        // Flushes every 100 rows. For example, 250 pairs run batches at 100 and 200, and the
        // remaining 50 are sent after the loop.
        if ((counter % 100) == 0)
        {
          insertLog.executeAndClearBatch();
        }
      }
      
      // Sends the leftover partial batch. An empty pairs list adds nothing and runs no batch.
      if ((counter % 100) > 0)
      {
        insertLog.executeBatch();
      }
    }
    finally
    {
      insertLog.close();
    }
  }

  /**
   * Runs the attempt logger on the caller's connection. The procedure's returned date is then used
   * to file copies of the comment and note folders under that log entry.
   */
  public long logAttemptChange(Connection con, Id attemptId, String ip, Id modifierId, Id rubricEvalId, String eventKey, OperationType... ot)
  throws PersistenceException
  {
    AuditLogger al = new AttemptAuditLogger(attemptId, modifierId, ip, eventKey, rubricEvalId, ot);
    getDAOSupport().getPersistenceManager().runDbQuery(al, con);

    // Copy the comment and note folders into the history of the new log entry
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();
    // Folder copies happen only when the context has a course. The attempt is loaded lazily, at
    // most once, even when both comment and note flags are present.
    if (null != course)
    {
      AttemptDetail attempt = null;
      for (OperationType operation : ot)
      {
        if (OperationType.COMMENT_MODIFIED.equals(operation))
        {
          if (null == attempt)
          {
            attempt = AttemptDAO.get().loadById(attemptId);
          }
          String srcFolder = GradebookPrivateDocumentStoreUtil.getAttemptFilePath(attempt, false);
          GradebookPrivateDocumentStoreUtil.copyToHistory(
              al.getNewEntryDate(), srcFolder, attempt.getGradeId(), false);
        }
        else if (OperationType.NOTE_MODIFIED.equals(operation))
        {
          if (null == attempt)
          {
            attempt = AttemptDAO.get().loadById(attemptId);
          }
          String srcFolder = GradebookPrivateDocumentStoreUtil.getAttemptFilePath(attempt, true);
          GradebookPrivateDocumentStoreUtil.copyToHistory(
              al.getNewEntryDate(), srcFolder, attempt.getGradeId(), true);
        }
      }
    }

    return al.getNewEntryDate();
  }

  /**
   * Logs on the caller's connection and then copies the override grade's folders, using the date
   * the procedure returned.
   */
  public long logGradeChange(Connection con, Id gradebookGradeId, String ip, Id modifierId, String eventKey, OperationType... ot) throws PersistenceException
  {
    AuditLogger al = new GradeAuditLogger(gradebookGradeId, modifierId, ip, eventKey, ot);
    getDAOSupport().getPersistenceManager().runDbQuery(al, con);
    copyGradeFilesToHistory(gradebookGradeId, al, ot);
    return al.getNewEntryDate();
  }

  /**
   * For each COMMENT_MODIFIED or NOTE_MODIFIED flag, copies the matching override-grade folder.
   * The boolean argument selects the note folder (true) or the comment folder (false).
   */
  private void copyGradeFilesToHistory(Id gradebookGradeId, AuditLogger al, OperationType... ot)
  {
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();
    if (null != course)
    {
      for (OperationType operation : ot)
      {
        if (OperationType.COMMENT_MODIFIED.equals(operation))
        {
          String srcFolder = GradebookPrivateDocumentStoreUtil.getOverrideGradeFilePath(gradebookGradeId, false);
          GradebookPrivateDocumentStoreUtil.copyToHistory(al.getNewEntryDate(), srcFolder, gradebookGradeId, false);
        }
        else if (OperationType.NOTE_MODIFIED.equals(operation))
        {
          String srcFolder = GradebookPrivateDocumentStoreUtil.getOverrideGradeFilePath(gradebookGradeId, true);
          GradebookPrivateDocumentStoreUtil.copyToHistory(al.getNewEntryDate(), srcFolder, gradebookGradeId, true);
        }
      }
    }
  }

  /**
   * Passes an empty event key, which the logger sends as is. Unlike the connection overloads, this
   * runs through the DAO support's own execution.
   */
  public long logAttemptDeletion(Id attemptId, String ip, Id modifierId)
  {
    AuditLogger al = new AttemptAuditLogger(attemptId, modifierId, ip, "", OperationType.DELETED);
    getDAOSupport().execute(al);
    return al.getNewEntryDate();
  }

  public long logAttemptExemption(Id attemptId)
  {
    // Takes the modifier and IP from the current context, so both are null when no context is
    // bound.
    AuditLogger al = new AttemptAuditLogger(attemptId, getModifierId(), getIPAddress(), "", OperationType.EXEMPTED);
    getDAOSupport().execute(al);
    return al.getNewEntryDate();
  }

  /**
   * Same flow as the connection overload, except that the attempt is supplied by the caller, so no
   * reload is needed before copying folders.
   */
  public long logAttemptChange(AttemptDetail attempt, String ip, Id modifierId, Id rubricEvalId, String eventKey, OperationType ... ot)
  {
    AuditLogger al = new AttemptAuditLogger(attempt.getId(), modifierId, ip, eventKey, rubricEvalId, ot);
    getDAOSupport().execute(al);

    // Copy the comment and note folders into the history of the new log entry
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();
    if (null != course)
    {
      for (OperationType operation : ot)
      {
        if (OperationType.COMMENT_MODIFIED.equals(operation))
        {
          String srcFolder = GradebookPrivateDocumentStoreUtil.getAttemptFilePath(attempt, false);
          GradebookPrivateDocumentStoreUtil.copyToHistory(al.getNewEntryDate(), srcFolder, attempt.getGradeId(), false);
        }
        else if (OperationType.NOTE_MODIFIED.equals(operation))
        {
          String srcFolder = GradebookPrivateDocumentStoreUtil.getAttemptFilePath(attempt, true);
          GradebookPrivateDocumentStoreUtil.copyToHistory(al.getNewEntryDate(), srcFolder, attempt.getGradeId(), true);
        }
      }
    }

    return al.getNewEntryDate();
  }

  public long logAttemptGradeChange(Id attemptId, String ip, Id modifierId, Id rubricEvalId, String eventKey)
  {
    AuditLogger al = new AttemptAuditLogger(attemptId, modifierId, ip, eventKey, rubricEvalId, OperationType.GRADE_MODIFIED);
    getDAOSupport().execute(al);
    return al.getNewEntryDate();
  }

  public long logGradeChange(Id gradebookGradeId, String ip, Id modifierId, String eventKey, OperationType... ot)
  {
    AuditLogger al = new GradeAuditLogger(gradebookGradeId, modifierId, ip, eventKey, ot);
    getDAOSupport().execute(al);
    copyGradeFilesToHistory(gradebookGradeId, al, ot);
    return al.getNewEntryDate();
  }

  /**
   * Binds the attempt-level stored procedure name. The shorter constructor passes a null rubric
   * evaluation id.
   */
  private final static class AttemptAuditLogger extends AuditLogger
  {
    private AttemptAuditLogger(Id id, Id modifierId, String ip, String eventKey, OperationType... operations)
    {
      super("gb2_attempt_logger",
            id, modifierId, ip, eventKey, null, operations);
    }
    private AttemptAuditLogger(Id id, Id modifierId, String ip, String eventKey, Id rubricEvaluationId, OperationType... operations)
    {
      super("gb2_attempt_logger",
            id, modifierId, ip, eventKey, rubricEvaluationId, operations);
    }
  }

  /**
   * Binds the grade-level stored procedure name, with the same parameter list as the attempt
   * logger.
   */
  private final static class GradeAuditLogger extends AuditLogger
  {
    private GradeAuditLogger(Id id, Id modifierId, String ip, String eventKey, OperationType... operations)
    {
      super("gb2_grade_logger",
            id, modifierId, ip, eventKey, null, operations);
    }
    private GradeAuditLogger(Id id, Id modifierId, String ip, String eventKey, Id rubricEvalId, OperationType... operations)
    {
      super("gb2_grade_logger",
            id, modifierId, ip, eventKey, rubricEvalId, operations);
    }
  }

  private abstract static class AuditLogger extends StoredProcedureQuery
  {
    /**
     * The order of these names matches the positional binding in marshallParams. The output
     * date_logged follows as parameter 7.
     */
    private final static List<String> INPUT_PARAMETERS = Arrays.asList("pk1", "modifier_pk1", "modifier_ip", "event_key", "rubric_eval_pk1", "opcode");
    private final Id _id;
    private final Id _modifierId;
    private final String _ip;
    private Id _rubricEvalId;
    private final int _operationCode;
    private final String _eventKey;

    private long _newEntryDate;

    private AuditLogger(String spName, Id id, Id modifierId, String ip, String eventKey, Id rubricEvalId, OperationType... operations)
    {
      super(spName, INPUT_PARAMETERS);
      addOutputParameter("date_logged");
      // At least one operation is required; a null or empty array throws before any state is set.
      // Repeated flags OR to the same code, so duplicates are harmless.
      if (operations == null || operations.length == 0)
      {
        throw new IllegalArgumentException();
      }
      _id = id;
      _modifierId = modifierId;
      _ip = ip;
      _eventKey = eventKey;
      _rubricEvalId = rubricEvalId;
      int operationCode = 0;
      for (OperationType ot : operations)
      {
        operationCode |= ot.getType();
      }
      _operationCode = operationCode;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, 1, _id);
      Bb5Util.setId(stmt, 2, _modifierId);
      DbUtil.setString(stmt, 3, _ip);
      // The event key must be non-null and is cut to its first 20 characters. For example, a
      // 25-character key is sent as its first 20.
      DbUtil.setString(stmt, 4, (_eventKey.length() > 20 ? _eventKey.substring(0,20) : _eventKey));
      Bb5Util.setId(stmt, 5, _rubricEvalId);
      DbUtil.setInteger(stmt, 6, _operationCode);
      // Registers the out parameter that receives the new entry's logged timestamp.
      stmt.registerOutParameter(7, Types.TIMESTAMP);
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException
    {
      java.sql.Timestamp ts = stmt.getTimestamp(7);
      // If the procedure returns SQL NULL, _newEntryDate keeps its default of 0, and callers then
      // see 0 as the entry date.
      if (! stmt.wasNull())
      {
        _newEntryDate = ts.getTime();
      }
    }

    @Override
    public boolean getUseResultSet()
    {
      // The procedure reports only through its out parameter, so no result set is read.
      return false;
    }

    /**
     * Milliseconds since the epoch of the inserted log row. It is valid only after the query has
     * run.
     */
    public long getNewEntryDate()
    {
      return _newEntryDate;
    }
  }

  /**
   * Record type used to associate the gradable item ID and user ID for logging.
   *
   */
  public static class UserAndGradableItemId
  {
    /**
     * Plain mutable holder filled from query results. Both fields start null until set.
     */
    private Id _userId;
    private Id _gradableItemId;

    /**
     * Set the user ID portion of the pair.
     *
     * @param userId user ID
     */
    public void setUserId(Id userId)
    {
      _userId = userId;
    }

    /**
     * Retrieve the user ID portion of the pair.
     *
     * @return user ID portion of the pair.
     */
    public Id getUserId()
    {
      return _userId;
    }

    /**
     * Set the gradable item ID portion of the pair.
     *
     * @param gradableItemId gradable item ID
     */
    public void setGradableItemId(Id gradableItemId)
    {
      _gradableItemId = gradableItemId;
    }

    /**
     * Retrieve the gradable item ID portion of the pair.
     *
     * @return gradable item ID portion of the pair.
     */
    public Id getGradableItemId()
    {
      return _gradableItemId;
    }
  }

  /**
   * Interface to use to allow for processing of grade history entries as they are encountered instead
   *  of accumulating in the super-list.
   *
   */
  public interface HistoryEntryHandler
  {
    /**
     * Process individual entries in turn.
     *
     * @param entry grade history entry being processed
     */
    public void processGradeHistoryEntry(GradeHistoryEntry entry);
  }
}
