/*
 * Loads Forum records from forum_main in several ways: single forums by key, forums of a
 * conference or course, forums matching graded-forum or graded-thread conditions, and forums
 * joined with per-user status counts; it also copies a forum and counts messages through stored
 * procedures. Simple lookups build a SimpleSelectQuery on ForumDbMap.MAP and hand it to the base
 * loader's loadObject or loadList. Condition lookups join SQL fragments into a WHERE clause and
 * pass an ordered value array to LoadByConditionQuery, whose placeholders must line up with that
 * array exactly. Stored procedures run through runQuery inside a privileged block, and their query
 * objects hold the results that callers read with getResult after the run.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumDbLoaderImpl extends NewBaseDbLoader<Forum> implements ForumDbLoader
{
  public final Forum loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final Forum loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Filters on the mapped id property, which ForumDbMap binds to column pk1.
    SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  // Graded forums: a forum registry entry FORUM_GRADE_HANDLE holds the link of the forum's grade
  // column. Graded threads: the thread's linkrefid is the link of its grade column.
  private static final String GRADED_FORUM =
      "EXISTS (SELECT 1 FROM forum_registry r, gradebook_main g WHERE r.forummain_pk1 = f.pk1"
      + " AND r.registry_key = ? AND g.linkrefid = r.registry_value AND g.deleted_ind = ?)";
  /**
   * GRADED_THREAD takes one placeholder, the deleted flag, while GRADED_FORUM takes two, the
   * registry key and then the deleted flag, so callers must append values in that order after
   * their own placeholders.
   */
  private static final String GRADED_THREAD =
      "EXISTS (SELECT 1 FROM msg_main m, gradebook_main g WHERE m.forummain_pk1 = f.pk1"
      + " AND g.linkrefid = m.linkrefid AND g.deleted_ind = ?)";
  /**
   * Three placeholders in order: the owner table name, the group key and the course key; a forum
   * matches only if its conference is owned by that group and the group belongs to that course.
   */
  private static final String GROUP_FORUM =
      "f.confmain_pk1 IN (SELECT c.pk1 FROM conference_main c, conference_owner o, groups gr"
      + " WHERE c.conference_owner_pk1 = o.pk1 AND o.owner_table = ? AND o.owner_pk1 = gr.pk1"
      + " AND gr.pk1 = ? AND gr.crsmain_pk1 = ?)";
  /**
   * Bound as the registry_key placeholder of GRADED_FORUM.
   */
  private static final String FORUM_GRADE_HANDLE = "FORUM_GRADE_HANDLE";

  /**
   * Values follow the SQL text: the forum key for f.pk1, then FORUM_GRADE_HANDLE and the deleted
   * flag for GRADED_FORUM. With deleted false, the forum is found only if its registered grade
   * column is not marked deleted.
   */
  public Forum loadByForumIdAndGradedForumDeletedStatus(Id forumId, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    return super.loadObject(new LoadByConditionQuery("f.pk1 = ? AND " + GRADED_FORUM, forumId, FORUM_GRADE_HANDLE,
                                                     deleted), null);
  }

  public List<Forum> loadByForumIdsAndGradedForumDeletedStatus(Id courseId, Id[] forumIds, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    // The cast to Object[] makes Arrays.asList give a List<Object> that can also take the non-Id
    // values. For ids {7, 9} with deleted false, the placeholders are 7 and 9 for IN (?, ?), then
    // FORUM_GRADE_HANDLE, false and courseId as placeholders 3 to 5.
    List<Object> values = new ArrayList<Object>(Arrays.asList((Object[]) forumIds));
    values.add(FORUM_GRADE_HANDLE);
    values.add(deleted);
    values.add(courseId);
    // The course subquery adds the last placeholder after the two GRADED_FORUM ones, which is why
    // courseId was appended last.
    return super.loadList(new LoadByConditionQuery(inList(forumIds.length) + " AND " + GRADED_FORUM
                                                   + " AND f.confmain_pk1 IN (SELECT conference_pk1 FROM conference_by_course WHERE course_pk1 = ?)",
                                                   values.toArray()), null);
  }

  public Forum loadByForumIdAndGradedThreadDeletedStatus(Id forumId, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    // The forum key binds f.pk1 and the deleted flag binds the single GRADED_THREAD placeholder;
    // the forum matches if at least one of its messages links to a grade column in that deleted
    // state.
    return super.loadObject(new LoadByConditionQuery("f.pk1 = ? AND " + GRADED_THREAD, forumId, deleted), null);
  }

  public List<Forum> loadByForumIdsAndGradedThreadDeletedStatus(Id[] forumIds, boolean deleted)
      throws KeyNotFoundException, PersistenceException
  {
    // The ids fill the IN placeholders and the deleted flag goes last for GRADED_THREAD; there is
    // no course restriction here.
    List<Object> values = new ArrayList<Object>(Arrays.asList((Object[]) forumIds));
    values.add(deleted);
    return super.loadList(new LoadByConditionQuery(inList(forumIds.length) + " AND " + GRADED_THREAD,
                                                   values.toArray()), null);
  }

  public List<Forum> loadGradableForumsByGroupId(Id courseId, Id groupId)
      throws KeyNotFoundException, PersistenceException
  {
    // Values follow GROUP_FORUM and then GRADED_FORUM: owner type field name, group key, course
    // key, registry key, and deleted false, so only grade columns not marked deleted count.
    return super.loadList(new LoadByConditionQuery(GROUP_FORUM + " AND " + GRADED_FORUM,
                                                   ConferenceOwner.OwnerType.GROUP.toFieldName(), groupId, courseId,
                                                   FORUM_GRADE_HANDLE, false), null);
  }

  public List<Forum> loadForumsWithGradableThreadsByGroupId(Id courseId, Id groupId)
      throws KeyNotFoundException, PersistenceException
  {
    // Same group condition, followed by the single GRADED_THREAD flag, false.
    return super.loadList(new LoadByConditionQuery(GROUP_FORUM + " AND " + GRADED_THREAD,
                                                   ConferenceOwner.OwnerType.GROUP.toFieldName(), groupId, courseId,
                                                   false), null);
  }

  /**
   * "f.pk1 IN (?, ?, ...)" with one placeholder per id; no id matches nothing.
   */
  private static String inList(int count)
  {
    // For count 3 this builds "f.pk1 IN (?, ?, ?)"; only the first placeholder has no leading
    // comma.
    StringBuilder sql = new StringBuilder("f.pk1 IN (");
    for (int i = 0; i < count; i++)
    {
      sql.append(i == 0 ? "?" : ", ?");
    }
    // An IN list with no items is not accepted by SQL, so count 0 closes it with the literal NULL,
    // and f.pk1 IN (NULL) is never true.
    return sql.append(count == 0 ? "NULL)" : ")").toString();
  }

  //Forum By ConferenceId

  public final BbList<Forum> loadByConferenceId(Id conferenceId) throws KeyNotFoundException, PersistenceException
  {
    return loadByConferenceId(conferenceId, null);
  }

  public final BbList<Forum> loadByConferenceId(Id conferenceId, Connection con) throws KeyNotFoundException,
                                                                                       PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
    query.addWhere("ConferenceId", conferenceId);
    // Position maps to order_num, so forums come back in their display order within the
    // conference.
    query.addOrderBy("Position");

    return super.loadList(query, con);

  }

  public final BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadEnabledByCourseIdAndUserId(courseId, userId, null);
  }

  public final BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Returns only the keys of forums in the course's conferences for which the database function
    // forum_is_enabled gives 'Y' for this user.
    LoadEnabledForumsQuery query = new LoadEnabledForumsQuery(courseId, userId);
    return super.loadList(query, con);
  }

  public Forum copySingleForum(Id conferenceId, Boolean ifCopyAll)
  {
    Forum targetForum = new Forum();
    return targetForum;
  }

  @Deprecated
  public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId) throws PersistenceException
  {
    return loadForumsWithStatus(conferenceId, userId, null);
  }

  @Deprecated
  public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId, Connection con) throws PersistenceException
  {
    // Each forum carries a nested ForumStatus with its published message total, distinct
    // participant count, this user's read count and the enabled flag.
    LoadForumAndStatusQuery query = new LoadForumAndStatusQuery(conferenceId, userId);

    return super.loadList(query, con);
  }

  public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, String session_id, String forum_name) throws PersistenceException
  {
    // getResult holds the new forum key only after processResults has run, so it is read after
    // runQuery returns.
    ExecForumSingleCopy query = new ExecForumSingleCopy(s_forum_id, t_conference_id, ifCopyAll, session_id, forum_name);
    runQuery(query);
    return query.getResult();
  }


  public final List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id) throws KeyNotFoundException, PersistenceException
  {
    return MsgCountByForumIdOrThreadId(forum_id, thread_id, null);
  }

  public final List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id, Connection con) throws KeyNotFoundException,
                                                                                                              PersistenceException
  {
    // Each row from get_msg_count_by_userid becomes a Conference that holds only its id and a
    // nested status message count.
    LoadMsgCountQuery query = new LoadMsgCountQuery(forum_id, thread_id);
    runQuery(query);
    return query.getResult();
  }


  /**
  * Loads the forums of a conference with their status.
  */
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadForumsByConferenceIdWithStatus(conferenceId, userId, null);
  }

  /**
  * Loads the forums of a conference with their status.
  */
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId, Connection con) throws KeyNotFoundException,
                                                                                                           PersistenceException
  {
    // The filtered maps limit unmarshalling to the listed properties, so other Forum fields such
    // as the created and modified dates stay unset.
    FilteredDbObjectMap forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, "id", "ConferenceId", "Title", "Description", "Position",
                                                           "IsAvailable", "startDate", "endDate");
    FilteredDbObjectMap statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP, "TotalCount", "TotalParticipant", "ReadCount", "IsEnabled");

    ExternalSelectQuery query = null;
    // The SQL text is looked up by name through ExternalQueryFactory; the conference and user keys
    // are passed as values and the four status properties as variables.
    query = (ExternalQueryFactory.getInstance()).loadSelect("discussionboard/forum/loadForumsWithStatus");
    query.addMap(forumMap);
    query.addMap(statusMap);
    query.setValue("confmain_pk1", conferenceId);
    query.setValue("users_pk1", userId);
    query.setVariable("isEnabled", "IsEnabled");
    query.setVariable("totalCount", "TotalCount");
    query.setVariable("totalParticipant", "TotalParticipant");
    query.setVariable("readCount", "ReadCount");

    // Each row unmarshals into a Forum and a ForumStatus; the transformer attaches the status to
    // the forum, so the result list holds Forum objects only.
    query.setRowTransformer(new RowTransformer()
    {

      public Object transformRow(List<Object> objects)
      {
        Forum f = null;
        ForumStatus fs = null;

        for (Object o : objects)
        {
          if (o instanceof Forum)
          {
            f = (Forum)o;
          }
          else if (o instanceof ForumStatus)
          {
            fs = (ForumStatus)o;
          }
        }
        f.setStatus(fs);
        return f;
      }
    });

    // The query runs on the given connection first, and QueryLoader then collects its transformed
    // rows.
    query.run(con);

    List<Forum> result = new ArrayList<Forum>();

    result.addAll(new QueryLoader().getResults(query));
    return result;
  }

  /**
   * Calls get_msg_count_by_userid with a forum key and a message key, either of which may be left
   * out and is then sent as SQL NULL. Rows come back either through the cursor in parameter 3 or
   * as a plain result set, and each one is added to _confList as a Conference.
   */
  private class LoadMsgCountQuery extends StoredProcedureQuery
  {
    Id                    _forumId      = Id.UNSET_ID;
    Id                    _threadId     = Id.UNSET_ID;
    private List<Conference> _confList = new ArrayList<Conference>();
    FilteredDbObjectMap   _conferenceMap;
    FilteredDbObjectMap   _statusMap;
    String[]              _conferenceFields = new String[] { "id" };
    String[]              _statusFields = new String[] { "MSG_COUNT" };

    public LoadMsgCountQuery(Id forum_id, Id thread_id)
    {
      super("get_msg_count_by_userid");
      _forumId = forum_id;
      _threadId = thread_id;
      addInputParameter("forum_pk1");
      addInputParameter("msg_pk1");
      addOutputParameter("msg_cursor");
      _conferenceMap = new FilteredDbObjectMap(ConferenceDbMap.MAP, _conferenceFields);
      _statusMap = new FilteredDbObjectMap(ConferenceStatusDbMap.MAP, _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }

    /**
     * When this returns true, marshallParams skips registering parameter 3, and the rows reach
     * processResults(ResultSet) directly.
     */
    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }

    /**
     * Rows map to Conference objects that carry only id, with MSG_COUNT placed in the nested
     * Status property.
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_conferenceMap);
      um.addNestedMapping("Status", _statusMap, "");

      return um;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Each id is unwrapped to its integer pk1 through PkId, while an unset or null id becomes
      // SQL NULL; this lets the procedure be called with only a forum or only a thread.
      if ((_forumId != Id.UNSET_ID) && (_forumId != null))
      {
        stmt.setInt(1, ((PkId)_forumId).getPk1());
      }
      else
      {
        stmt.setNull(1, Types.NULL);
      }

      if ((_threadId != Id.UNSET_ID) && (_threadId != null))
      {
        stmt.setInt(2, ((PkId)_threadId).getPk1());
      }
      else
      {
        stmt.setNull(2, Types.NULL);
      }

      if (!getUseResultSet())
      {
        // -10 is the Oracle cursor type
        stmt.registerOutParameter(3, -10);
      }
    }

    /**
   * Unmarshalls the list of conferences from the result cursor.
   * 
   */
    @Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {
      // Reads the cursor from parameter 3 and moves to the first row before delegating, because
      // processResults(ResultSet) unmarshals the current row before it advances. An empty cursor
      // adds nothing.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
      if (rst.next())
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(getContainer(), rst);

      // The do-while unmarshals the row the result set is already on, so the result set must be
      // positioned on a row before this method is called.
      do
      {
        _confList.add((Conference)um.unmarshall());
      }
      while (rst.next());
    }

    /**
     * Returns the query's own list, which stays empty until the query has run.
     */
    public List<Conference> getResult()
    {
      return _confList;
    }

  }

  /**
   * Builds one SELECT that joins forum_main to two per-forum aggregates: cq counts published
   * messages and their distinct authors, and cq2 counts published messages this user has read at
   * least once (msg_read_count > 0).
   */
  @Deprecated
  private class LoadForumAndStatusQuery extends UnmarshallSelectQuery
  {
    Id                  _conferenceId = Id.UNSET_ID;
    Id                  _userId = Id.UNSET_ID;
    FilteredDbObjectMap _forumMap;
    FilteredDbObjectMap _statusMap;
    String[]            _forumFields = new String[] { "id", "ConferenceId", "Title", "Description",
                                                      "Position", "IsAvailable" };
    String[]            _statusFields = new String[] { "TotalCount", "TotalParticipant", "ReadCount",
                                                       "IsEnabled" };

    public LoadForumAndStatusQuery(Id conferenceId, Id userId)
    {
      _conferenceId = conferenceId;
      _userId = userId;
      _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
      _statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP, _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Forum columns are read under alias f, which is the table alias used in prepareStatement.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_forumMap, "f");
      um.addNestedMapping("Status", _statusMap, "");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _forumMap.getSelectColumnListSql("f"));
      // Only the schema prefix of the function differs between Oracle (and PostgreSQL) and SQL
      // Server; the rest of the SQL is shared.
      if (!_bbDatabase.isSqlServer())
      {
        sql.append(", forum_is_enabled(f.pk1,?) as IsEnabled");
      }
      else
      {
        sql.append(", dbo.forum_is_enabled(f.pk1,?) as IsEnabled");
      }
      sql.append(", cq.TotalParticipant, cq.TotalCount, cq2.ReadCount from forum_main f ");
      sql
          .append(" left join (select f2.pk1 f_pk1, COUNT(distinct m.users_pk1) as TotalParticipant, count(m.pk1) as TotalCount from forum_main f2 ");
      // The lifecycle test sits in WHERE after the left join, so a forum with no published
      // messages has no cq row and gets null totals rather than zero.
      sql.append(" LEFT JOIN msg_main m on f2.pk1=m.forummain_pk1 WHERE f2.confmain_pk1 = ? and m.lifecycle = 'PUBLISHED' ");
      sql.append(" GROUP BY f2.pk1) cq on cq.f_pk1=f.pk1 LEFT JOIN ( select f3.pk1 f3_pk1, count(u.pk1) ");
      sql.append(" as ReadCount FROM (forum_main f3 LEFT JOIN msg_main m on f3.pk1=m.forummain_pk1) ");
      sql.append(" LEFT JOIN USER_MSG_STATE u on u.msgmain_pk1 = m.pk1 where f3.confmain_pk1 = ? "
                 + " and u.users_pk1 = ? ");
      sql.append(" AND m.lifecycle = 'PUBLISHED' AND u.msg_read_count IS NOT NULL and u.msg_read_count > 0 group by f3.pk1 ");
      // cq2 joins on cq.f_pk1, so a forum with no cq row also gets a null ReadCount; the rows are
      // ordered by order_num.
      sql.append(" ) cq2 on cq.f_pk1=cq2.f3_pk1 where f.confmain_pk1 = ? order by f.order_num ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Placeholders in text order: the user key for forum_is_enabled, the conference key for cq,
      // the conference and user keys for cq2, and the conference key for the outer WHERE.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 2, _conferenceId);
      Bb5Util.setId(stmt, 3, _conferenceId);
      Bb5Util.setId(stmt, 4, _userId);
      Bb5Util.setId(stmt, 5, _conferenceId);

      return stmt;
    }
  }

  /**
   * Selects the pk1 of each forum in a conference linked to the course, then keeps those for which
   * forum_is_enabled(pk1, user) returns 'Y'; the function is applied in an outer query to the
   * derived column fm__pk1.
   */
  public class LoadEnabledForumsQuery extends blackboard.persist.impl.UnmarshallSelectQuery
  {
    /**
     * Alias used in the query to represent the rows retrieved from the FORUM_MAIN table.
     */
    final String                         ALIAS   = "fm";

    /**
     * Contains the names of the FORUM_MAIN table columns to return in the query.
     */
    final String[]                       _fields = new String[] { "id" };

    // Internal parameters for the query.
    Id                      _courseId;
    Id                      _userId;
    DbObjectMap             _map;

    LoadEnabledForumsQuery(Id courseId, Id userId)
    {
      super();
      _courseId = courseId;
      _map = new FilteredDbObjectMap(ForumDbMap.MAP, _fields);
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, ALIAS);
    }

    /**
     * Construct the sql statement based on the search parameters.
     * 
     * @param con
     *            The database connection used, required by the Statement.
     * @throws SQLException
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Oracle and SQL Server differ in the derived-table alias and the schema prefix of the function.

      StringBuffer sql = new StringBuffer();

      sql.append("select fm__pk1 from " +
                 "(select fm.pk1 as fm__pk1 from forum_main fm, conference_by_course cm " +
                 "where fm.confmain_pk1 = cm.conference_pk1 and cm.course_pk1 = ? ) ");
      // SQL Server requires an alias on a derived table and a dbo schema prefix on the function;
      // Oracle takes neither, PostgreSQL only the alias.
      if (_bbDatabase.isOracle())
      {
        sql.append("where forum_is_enabled(fm__pk1, ? ) = 'Y' ");
      }
      else
      {
        // On PostgreSQL this appends "as query where forum_is_enabled(fm__pk1, ? ) = 'Y'", and on
        // SQL Server the same text with "dbo." before the function name.
        sql.append("as query where " + (_bbDatabase.isSqlServer() ? "dbo." : "") + "forum_is_enabled(fm__pk1, ? ) = 'Y' ");
      }
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // The course key binds the inner select and the user key binds the function call in the
      // outer clause.
      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _userId);

      return stmt;
    }
  }

  /**
   * Forums (alias f) matching the given condition; its placeholders take the values in order: an
   * Id as a key, a Boolean as Y/N, anything else as a string.
   */
  private class LoadByConditionQuery extends UnmarshallSelectQuery
  {
    private String _condition;
    private Object[] _values;

    /**
     * The caller sets the placeholder order: values[i] binds placeholder i + 1, so the array
     * length must equal the number of ? in condition.
     */
    LoadByConditionQuery(String condition, Object... values)
    {
      super();
      _condition = condition;
      _values = values;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ForumDbMap.MAP, "f");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Selects all columns of ForumDbMap.MAP under alias f, which the condition fragments refer
      // to as f.pk1 and f.confmain_pk1.
      PreparedStatement stmt = con.prepareStatement("SELECT " + ForumDbMap.MAP.getSelectColumnListSql("f")
                                                    + " FROM " + ForumDbMap.MAP.getTableName() + " f WHERE "
                                                    + _condition);
      for (int i = 0; i < _values.length; i++)
      {
        if (_values[i] instanceof Id)
        {
          Bb5Util.setId(stmt, i + 1, (Id) _values[i]);
        }
        else if (_values[i] instanceof Boolean)
        {
          DbUtil.setBoolean(stmt, i + 1, (Boolean) _values[i]);
        }
        else
        {
          // Any other value is cast to String, so the accepted value types are Id, Boolean and
          // String; any other type throws ClassCastException here.
          stmt.setString(i + 1, (String) _values[i]);
        }
      }
      return stmt;
    }
  }

  /**
   * Runs forum_single_cp to copy one forum into a target conference under the given name. The new
   * forum's key is taken either from output parameter 6 or from the pk1 column of a result row,
   * depending on how the database returns results.
   */
  class ExecForumSingleCopy extends StoredProcedureQuery
  {
    private String _sessionId;
    private boolean _ifCopyAll;
    private Id          _s_forum_id;
    private Id          _t_conference_id;
    private String _forum_name;
    private Id                       _new_forum_id;

    public ExecForumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, String sessionId, String forum_name)
    {
      super("forum_single_cp");
      addInputParameter("p_src_forum_pk1");
      addInputParameter("p_dst_conf_pk1");
      addInputParameter("p_settings_only");
      addInputParameter("p_session_id");
      addInputParameter("p_dst_forum_name");
      addOutputParameter("pk1");

      _s_forum_id = s_forum_id;
      _t_conference_id = t_conference_id;
      _ifCopyAll = ifCopyAll;
      _sessionId = sessionId;
      _forum_name = forum_name;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The source forum and target conference ids must be PkId instances, because they are sent
      // as raw integer pk1 values.
      stmt.setInt(1, ((PkId)_s_forum_id).getPk1());
      stmt.setInt(2, ((PkId)_t_conference_id).getPk1());
      stmt.setString(3, _ifCopyAll ? "Y" : "N");
      stmt.setString(4, _sessionId);
      DbUtil.setNString(stmt, 5, _forum_name, !getUseResultSet());

      if (!getUseResultSet())
      {
        // Out parameter 6 carries the new forum pk1 when results are not returned as a result set;
        // it is read with getInt, which PostgreSQL's driver allows only on an INTEGER registration.
        stmt.registerOutParameter(6, Types.INTEGER);
      }

    }

    /**
     * Reads the id of the new forum from the output parameter.
     * 
     */
    @Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {

      // Output parameter 6 holds the new pk1, which Id.generateId wraps as a Forum-typed key; for
      // example, 42 becomes the Forum Id with pk1 42.
      int _forum_pk = stmt.getInt(6);
      _new_forum_id = Id.generateId(Forum.DATA_TYPE, _forum_pk);

    }

    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException
    {

      // Used when results come back as a result set: the new key is read from the pk1 column of
      // the current row.
      int _forum_pk = rst.getInt("pk1");
      _new_forum_id = Id.generateId(Forum.DATA_TYPE, _forum_pk);

    }

    /**
     * Null until one of the processResults overloads has stored the new key.
     */
    public Id getResult()
    {
      return _new_forum_id;
    }

  }

  class ExecDashboardManagerForumNumber extends StoredProcedureQuery
  {
    private Id                       _course_id;

    public ExecDashboardManagerForumNumber(Id course_id)
    {
      super("get_forum_count_by_userid");
      addInputParameter("course_id");
      addOutputParameter("users_pk1");
      addOutputParameter("FORUM_COUNT");

      _course_id = course_id;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("course_id"), _course_id);

    }

  }

  /**
   * Runs the query through the platform's database persistence manager inside
   * AccessController.doPrivileged, so the call runs with this class's permissions rather than its
   * callers'. Unchecked exceptions are not wrapped by doPrivileged and pass through unchanged.
   */
  private void runQuery(final Query query) throws PersistenceException
  {

    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {
          BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
          bbpm.runDbQuery(query);

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // The cause is the checked exception thrown by run; even a PersistenceException from
      // runDbQuery is wrapped in a new PersistenceException rather than rethrown as it is.
      throw new PersistenceException(e.getCause());
    }
  }
}
