package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.base.GenericFieldComparator;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConferenceDbLoaderImpl extends NewBaseDbLoader<Conference> implements ConferenceDbLoader
{
  static public Id system_conf_id;
  /**
   * Batch size for the IN list in loadSystemConferencesByIds; each batch of ids becomes one query.
   */
  public static int MAX_ORACLE_IN = 1000; //oracle limit for in clause
  
  /**
   * Resolves the single system conference owner once, when the class loads. Zero or several system
   * owners leave system_conf_id null; the error is logged and class loading goes on.
   */
  static
  {
    try
    {
      ConferenceOwnerDbLoader coLoader = ConferenceOwnerDbLoader.Default.getInstance();
      List<ConferenceOwner> list = coLoader.loadByOwnerType(ConferenceOwner.OwnerType.SYSTEM);
      if ((list != null) && (list.size() == 1))
      {
        ConferenceOwner co = list.get(0);
        system_conf_id = co.getId();
      }
      else
      {
        throw new Exception("can not find unique system owner");
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Could not find system conference owner, pretty ugly ", e);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final Conference loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  
  /**
   * load by id<br>
   * setup Owner if avaliable 
   */
  public final Conference loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceDbMap.MAP);
    query.addWhere( "id", id);
    
    // loadObject is given a query on id, so conf is dereferenced below without a null check.
    Conference conf = super.loadObject(query, con);

    ConferenceOwner confOwner = null;
    // An owner is loaded only when the owner id is present and set; otherwise the conference comes
    // back with no owner.
    if (conf.getConferenceOwnerId() != null
        && conf.getConferenceOwnerId().isSet())
    {
      confOwner = ((ConferenceOwnerDbLoader) ConferenceOwnerDbLoader.Default.getInstance())
      .loadById(conf.getConferenceOwnerId());
      conf.setOwner(confOwner);
    }
    return conf;
  }

  /**
   * {@inheritDoc}
   */
  public final Conference loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }
  

  /**
   * Load Conference by courseId. Please use loadAllByCourseId instead if you want course conference and all its group conferences
   * setup Owner and CourseId if available. 
   * @param courseId
   * @return Conference
   * @throws PersistenceException
   */
  public final Conference loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByOwnerIdQuery lq = new LoadByOwnerIdQuery(courseId, ConferenceOwner.OwnerType.COURSE);
    Conference courseConf = super.loadObject(lq, con);
    if (courseConf.getConferenceOwnerId() != null && courseConf.getConferenceOwnerId().isSet())
    {
      courseConf.setOwner(((ConferenceOwnerDbLoader) ConferenceOwnerDbLoader.Default.getInstance())
          .loadById(courseConf.getConferenceOwnerId()));
      // The course id is set only when an owner was found, so a conference with no owner keeps its
      // stored course id.
      courseConf.setCourseId( courseId);
    }
    return courseConf;
  }
  

  /**
   * load BbList of all conferences(course and group) for a course 
   * @param courseId
   * @return BbList with all Conferences belongs to course
   * @throws PersistenceException
   */
  public final BbList<Conference> loadAllByCourseId( Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByCourseId( courseId, null);
  }

  public final BbList<Conference> loadAllByCourseId( Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    BbList<Conference> l = new BbList<Conference>();
    // The course conference always comes first, followed by the group conferences in the order the
    // groups load.
    l.add(loadByCourseId(courseId, con));
    List<Group> groups = GroupDbLoader.Default.getInstance().loadByCourseId(courseId, con);
    if (groups != null)
    {
      for (int i = 0; i < groups.size(); i++)
      {
        Group g = groups.get(i);
        if (g != null)
        {
          // Groups whose conference load returns null are skipped; a group with no conference may
          // throw from loadObject instead.
          Conference groupConf = loadByGroupId(g.getId(), con);
          if (groupConf != null)
            l.add(groupConf);
        }
      }
    }
    return l;
  }

  /**
   * Load Conference by groupId. Please use loadAllByCourseId instead if you want 
   * course conference and all its group conferences
   * For group conference, setup Owner and GroupId if available.
   */
  public final Conference loadByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException
  {
    return loadByGroupId(groupId, null);
  }
  
  /**
   * Load Conference by groupId. Use loadAllByCourseId instead if you want 
   * course conference and all its group conferences.<br>
   * <br>
   * For group conference, setup Owner and GroupId if available.
   */
  public final Conference loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByOwnerIdQuery lq = new LoadByOwnerIdQuery(groupId, ConferenceOwner.OwnerType.GROUP);
    Conference groupConf = super.loadObject(lq, con);
    if (groupConf.getConferenceOwnerId() != null&& groupConf.getConferenceOwnerId().isSet())
    {
      groupConf.setOwner( ((ConferenceOwnerDbLoader) ConferenceOwnerDbLoader.Default.getInstance())
          .loadById(groupConf.getConferenceOwnerId()));
      // As with courses, the group id is set only alongside the owner.
      groupConf.setGroupId( groupId );
    }
    return groupConf;
  }

  /**
   * Get User Course Memberships by GroupId
   * @param groupId
   * @return List of CourseMembership objects
   * @throws PersistenceException
   */
  public final List<CourseMembership> loadUserMembershipsByGroupId(Id groupId) throws KeyNotFoundException,
    PersistenceException
  {
    return loadUserMembershipsByGroupId(groupId, null);
  }
  
  public final List<CourseMembership> loadUserMembershipsByGroupId(Id groupId, Connection con) throws KeyNotFoundException,
  PersistenceException
{
  LoadUserMembershipsByGroupIdHeavyQuery lq = new LoadUserMembershipsByGroupIdHeavyQuery(groupId);
  QueryLoader<CourseMembership> ql =  new QueryLoader<CourseMembership>();
  // The same connection, which may be null, is passed through to the query loader.
  return (List<CourseMembership>)ql.loadList( this, lq, con);
}

  
  /**
   * Get all System Conferences
   * 
   * @return List of Conference objects
   * @throws PersistenceException
   */
  public final List<Conference> loadSystemConferences() throws PersistenceException
  {
    return loadSystemConferences( false, null, null);
  }
  
  /**
   * Get System Conferences, optionally only the available ones
   * @param onlyAvailable
   * @return List of Conference objects
   * @throws PersistenceException
   */
  public final List<Conference> loadSystemConferences(boolean onlyAvailable) throws PersistenceException
  {
    return loadSystemConferences( onlyAvailable, null, null);
  }
  
  /**
   * {@inheritDoc}
   */
  public final List<Conference> loadSystemConferences(Connection con) throws PersistenceException
  {
    return loadSystemConferences( false, null, con);
  }

  /**
   * load System Conference 
   * @param onlyAvailable
   * @param map
   * @param con
   * @return List of Conference
   * @throws PersistenceException
   */
  public final List<Conference> loadSystemConferences(boolean onlyAvailable, DbObjectMap map, Connection con) throws PersistenceException
  {
    // A null map falls back to the full conference map.
    if (null == map)
      map = ConferenceDbMap.MAP;
    
    SimpleSelectQuery query = new SimpleSelectQuery( map);
    // The system owner id is looked up again on every call, and any failure, including a missing
    // or non-unique system owner, is swallowed here.
    try
    {
      ConferenceOwnerDbLoader coLoader = ConferenceOwnerDbLoader.Default.getInstance();
      List<ConferenceOwner> list = coLoader.loadByOwnerType(ConferenceOwner.OwnerType.SYSTEM);
      if ((list != null) && (list.size() == 1))
      {
        ConferenceOwner co = list.get(0);
        system_conf_id = co.getId();
      }
      else
      {
        throw new Exception("can not found unique system owner");
      }
    }
    catch (Exception e)
    {

    }
    // If the lookup above failed, system_conf_id keeps whatever the static initializer or an
    // earlier call set, which may still be null.
    query.addWhere( "ConferenceOwnerId", system_conf_id);
    
    if (onlyAvailable)
      query.addWhere( "IsAvailable", Boolean.TRUE);
    // System conferences come back in Position order.
    query.addOrderBy( "Position" );

    return super.loadList( query, con);

  }
  
  /**
   * Get List of Conferences for given System Conferences Ids
   */
  public List<Conference> loadSystemConferencesByIds( List<Id> confIds, DbObjectMap map) throws KeyNotFoundException, PersistenceException
  {
     return loadSystemConferencesByIds( confIds, map, null);
  }
  
  /**
   * helper method for system conference queries
   */
  private SimpleJoinQuery getBaseSystemConfIdQuery( DbObjectMap map )
  {
    if (null == map)
      map = ConferenceDbMap.MAP;
    
    SimpleJoinQuery query = new SimpleJoinQuery( map, "c" );
    // add join to ensure system type
    query.addJoin( SimpleJoinQuery.JoinType.Inner, ConferenceOwnerDbMap.MAP, "co", "id", "ConferenceOwnerId", false );
    Criteria crit = query.getCriteria();
    crit.add( crit.equal("OwnerName", ConferenceOwner.OwnerType.SYSTEM) );
    // Only available system conferences are loaded through this base query.
    crit.add( crit.equal("IsAvailable", true) );
    query.setSingleObject( true );
    return query;
  }
   
  public List<Conference> loadSystemConferencesByIds( List<Id> confIds, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // nothing to do. Return an empty list.
    if (null == confIds || confIds.size()==0)
      return new ArrayList<Conference>();
    
    // Each batch adds at most its own ids, so the list is sized for the case where every id
    // matches an available system conference.
    List<Conference> allConfs = new ArrayList<Conference>(confIds.size()); 
    int chunk = MAX_ORACLE_IN; 
    int size = confIds.size();
    // Number of IN-clause batches, rounded up: 2500 ids with a chunk of 1000 give 2 full batches
    // plus 1 for the remaining 500, so 3 loops.
    int numLoops = (size / chunk);
    if ((size % chunk) > 0)
    {
      numLoops++;
    }
    
    for ( int i = 0; i < numLoops; i++ ) 
    {
      int startIndex = i * chunk;
      int endIndex = startIndex + chunk;
      // Only the last batch can run past the end; it is cut to the remainder, so the batch of 2500
      // ids spans indexes 2000 to 2500.
      if ( endIndex > size)
        endIndex = startIndex+(size % chunk);
      List<Id> sublist = confIds.subList(startIndex, endIndex);
      
      Object[] aIds = sublist.toArray();
      // A fresh query is built per batch because criteria and order-by are added to the query
      // object and would pile up if it were reused.
      SimpleJoinQuery query = getBaseSystemConfIdQuery( map);
      Criteria crit = query.getCriteria();
      crit.add( crit.in("id", aIds) );
      
      OrderBy order = query.getOrderBy();
      order.add( order.ascending( "Position" ));
      
      List<Conference> confs = (List<Conference>)super.loadList( query, con);
      allConfs.addAll(confs);
    }
    
    // Each batch comes back ordered by Position on its own, so a single batch is already in order;
    // several batches must be merged by sorting the combined list on getPosition.
    if (numLoops > 1)
    {
      // we only really need to sort the list if its bigger then one call
      GenericFieldComparator<Conference> comp = new GenericFieldComparator<Conference>("getPosition", Conference.class);
      // Sort using position
      Collections.sort(allConfs, comp);
    }
    
    return allConfs;
  }
  
  public final List<Forum> loadForumNumberByCourseIdDash(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadForumNumberByCourseIdDash( courseId, null);
  }
  
  public final List<Forum> loadForumNumberByCourseIdDash(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The connection argument is not passed on; runQuery runs the query through the persistence
    // manager.
    ExecDashForumNumber query = new ExecDashForumNumber(courseId);
    
    runQuery( query );
    return query.getResult();

  }


  /**
   * Load the list of conferences for one course using stored procedure
   * @param courseId
   * @return List<Conference>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final List<Conference> loadConferenceWithStatusByCourseId( Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadConferenceWithStatusByCourseId( courseId, null);
  }
  
  public final List<Conference> loadConferenceWithStatusByCourseId( Id courseId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    LoadConferenceAndStatusQuery query = new LoadConferenceAndStatusQuery(courseId);
    // As above, con is not used; the query runs through the persistence manager.
    runQuery( query );
    return query.getResult();

  }
  
  /**
   * Load the dashboard details for given course
   * @param courseId
   * @param userId
   * @return List of Forum
   * @throws PersistenceException
   */
  public final List<Forum> loadDashboardDetails(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadDashboardDetails( courseId, userId, null);
  }
  
  /**
   * Load the dashboard details for given course
   * @param courseId
   * @param userId
   * @param con
   * @return List of Forum
   * @throws PersistenceException
   */
  public final List<Forum> loadDashboardDetails(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    ExecDashboardDetails query = new ExecDashboardDetails( courseId, userId);
    // As above, con is not used; the query runs through the persistence manager.
    runQuery( query );
    return query.getResult();

  }
  
  
  
  ///-----------------queries--------------------------------------------------
  
  /**
   * Loads the forum count per forum of a course using a stored procedure.
   * Only the forum id and the status forum_count column are mapped.
   */
  private class ExecDashForumNumber extends StoredProcedureQuery
  {
    Id _courseId = Id.UNSET_ID;
    private List<Forum> _forumList = new ArrayList<Forum>(); 
    FilteredDbObjectMap _forumMap;
    FilteredDbObjectMap _statusMap;
    String[] _forumFields = {"id"};
    String[] _statusFields = {"forum_count"};
    
    public  ExecDashForumNumber( Id courseId )
    {
      super("get_forum_count_by_userid");
      addInputParameter("course_pk1");
      addOutputParameter("msg_cursor");

      _courseId = courseId;
      
      //create forum and status maps
      _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
       
      _statusMap = new FilteredDbObjectMap( ForumStatusDbMap.MAP, _statusFields);
      // don't include pks in the status map
      _statusMap.setMarshallPrimaryKeys(false);
    }

    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _forumMap);
      // nest Status is new Object and means Forum has Status Dto.
      um.addNestedMapping( "Status", _statusMap, "");
      return um;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The course id must be a PkId; its numeric pk1 is bound as the single input parameter.
      stmt.setInt(1, ((PkId) _courseId).getPk1());
      //if oracle
      //with jdbc base adaptor we have to do this to return a cursor
      if (!this.getUseResultSet())
      {
        stmt.registerOutParameter(2,oracle.jdbc.OracleTypes.CURSOR);
      }
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {
     // The stored procedure returns its rows through the cursor bound as output parameter 2.
     ResultSet rst = DbUtil.cursorToResultSet(stmt, 2);
      
      // The first row is read here, so processResults(ResultSet) must treat the cursor as already
      // positioned and use do-while; an empty cursor leaves the result list empty.
      if(rst.next())
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init( this.getContainer(), rst );
        
      // The first row was consumed by the caller's rst.next(), so the row is read before next() is
      // called again.
      do
      {
        _forumList.add( (Forum) um.unmarshall() );
      }
      while( rst.next());
    }
    
    public List<Forum> getResult()
    {
      return _forumList;
    }
  }
  
  
  /**
   * Loads the dashboard statistics of each forum in a course for a user
   * using a stored procedure. Only the forum id and the post statistics
   * of the status are mapped.
   */
  private class ExecDashboardDetails extends StoredProcedureQuery
  {
    Id _courseId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    private List<Forum> _forumList = new ArrayList<Forum>(); 
    FilteredDbObjectMap _forumMap;
    FilteredDbObjectMap _statusMap;
    String[] _forumFields = {"id"};
    String[] _statusFields = {"avg_post_size", "max_post_size", "min_post_size", "most_recent_post", "msg_count", "avg_post_position"};
    
    public  ExecDashboardDetails( Id courseId, Id userId )
    {
      super("get_forum_dashboard");
      addInputParameter("course_pk1");
      addInputParameter("user_pk1");
      addOutputParameter("msg_cursor");

      _courseId = courseId;
      _userId = userId;
      //create forum and status maps
      _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
      
      _statusMap = new FilteredDbObjectMap( ForumStatusDbMap.MAP, _statusFields);
      // don't include pks in the status map
      _statusMap.setMarshallPrimaryKeys(false);
    }

    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _forumMap);
      // nest Status is new Object and means Forum has Status Dto.
      um.addNestedMapping( "Status", _statusMap, "");
      return um;
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      //with jdbc base adaptor we have to do this to return a cursor
      stmt.setInt(1, ((PkId) _courseId).getPk1());
      // Input order must match the procedure signature: course first, then user, with the cursor
      // in position 3.
      stmt.setInt(2, ((PkId) _userId).getPk1());
      if (!this.getUseResultSet())
      {
        stmt.registerOutParameter(3,oracle.jdbc.OracleTypes.CURSOR);
      }
    }


    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException 
    {
      // The cursor is output parameter 3 here, after the two inputs.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
      if(rst.next())
      {
        processResults(rst);
      }
      rst.close();
    }

   
    public void processResults(ResultSet rst) throws SQLException, PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      // marshall our results
      um.init( this.getContainer(), rst );
        
      do
      {
        _forumList.add( (Forum) um.unmarshall() );
      }
      while( rst.next());
    }
    
    public List<Forum> getResult()
    {
      return _forumList;
    }
  }
  
  /**
   * Queries each Conference in a Course for its dashboard status. 
   * Unique columns we use from conference are
   * Title, Id
   */
  private class LoadConferenceAndStatusQuery extends StoredProcedureQuery
  {
    Id _courseId = Id.UNSET_ID;
    private List<Conference> _confList = new ArrayList<Conference>(); 
    FilteredDbObjectMap _conferenceMap;
    FilteredDbObjectMap _statusMap;
    /**
     * Only id and Title are filled from the conference columns; other Conference fields stay at
     * their defaults.
     */
    String[] _conferenceFields = {"id", "Title"};
    String[] _statusFields = {"FORUM_COUNT", "PARTICIPANT_COUNT", "MSG_COUNT"};
    
    public  LoadConferenceAndStatusQuery( Id courseId )
    {
      super("get_forum_count_by_courseid");
      addInputParameter("course_pk1");
      addOutputParameter("msg_cursor");

      _courseId = courseId;
      
      //create conference and status maps
      _conferenceMap = new FilteredDbObjectMap(ConferenceDbMap.MAP, _conferenceFields);
       
      _statusMap = new FilteredDbObjectMap( ConferenceStatusDbMap.MAP, _statusFields);
      // don't include pks in the status map
      _statusMap.setMarshallPrimaryKeys(false);
    }

    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }

    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The cursor is parameter 2, so the course id must stay at position 1.
      stmt.setInt(1, ((PkId) _courseId).getPk1());
      //if oracle
      //with jdbc base adaptor we have to do this to return a cursor
      if (!this.getUseResultSet())
      {
        stmt.registerOutParameter(2,oracle.jdbc.OracleTypes.CURSOR);
      }
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _conferenceMap);
      // nest Status is new Object and means Conference has Status Dto.
      um.addNestedMapping( "Status", _statusMap, "");
      return um;
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {
      // An empty cursor leaves the conference list empty rather than null.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 2);
      if(rst.next())
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init( this.getContainer(), rst );
        
      do
      {
        _confList.add( (Conference) um.unmarshall() );
      }
      while( rst.next());
    }
    
    public List<Conference> getResult()
    {
      return _confList;
    }
  }
  
  /**
   * Loads the active Course Memberships, with their users, of the members of a group
   */
  public class LoadUserMembershipsByGroupIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _groupId = Id.UNSET_ID;

    public LoadUserMembershipsByGroupIdHeavyQuery( Id groupId)
    {
      _groupId = groupId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // This represents the overall schema of the query
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( CourseMembershipDbMap.MAP, "cm");

      um.addNestedMapping("User", UserDbMap.MAP, "u");

      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u,");
      sql.append("      " + GroupMembershipDbMap.MAP.getTableName() + " g");
      // Joins group membership to course membership and user, keeping rows with row_status 0,
      // ordered by user_id.
      sql.append(" WHERE g.groups_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append("       AND cm.pk1 = g.course_users_pk1");
      sql.append(" ORDER BY u.user_id");

      // The group id must be set before the statement is built and bound.
      _groupId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // bind parameters
      Bb5Util.setId(stmt, 1, _groupId);

      return stmt;
    }
  }
  
  public class LoadByOwnerIdQuery extends UnmarshallSelectQuery
  {

    Id _ownerId = null;
    ConferenceOwner.OwnerType _ownerType = null;
    
    public LoadByOwnerIdQuery(Id ownId, ConferenceOwner.OwnerType owner_type)
    {
      _ownerId = ownId;
      _ownerType= owner_type;

    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // This represents the overall schema of the query
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ConferenceDbMap.MAP, "a");
      // nested owner, limited to the columns selected explicitly in prepareStatement
      String[] tmpfields =
      {"id", "OwnerId", "OwnerName"};
      FilteredDbObjectMap _filteredMap = new FilteredDbObjectMap(ConferenceOwnerDbMap.MAP, tmpfields);
      um.addNestedMapping("Owner", _filteredMap, "b");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + ConferenceDbMap.MAP.getSelectColumnListSql("a"));
      // The owner columns are aliased with the "b__" prefix so they match the nested "Owner"
      // mapping on alias "b" in createUnmarshaller; the aliases must stay in step with tmpfields.
      sql.append(" , b.pk1 as b__pk1, b.owner_pk1 as b__owner_pk1, b.owner_table as b__owner_table");
      sql.append(" FROM " + ConferenceDbMap.MAP.getTableName() + " a, ");
      sql.append(ConferenceOwnerDbMap.MAP.getTableName() + " b where a.conference_owner_pk1=b.pk1 ");
      // The owner's pk1 is concatenated into the SQL text, so the statement has no bind
      // parameters. The owner id must be a PkId.
      sql.append(" and b.owner_pk1 = " + ((PkId) _ownerId).getPk1());

      // Only COURSE and GROUP add an owner_table filter; any other type matches by owner pk1
      // alone.
      if (_ownerType== ConferenceOwner.OwnerType.COURSE)
        sql.append(" AND b.owner_table = '" + ConferenceOwner.OwnerType.COURSE.toFieldName() + "'");
      else if (_ownerType== ConferenceOwner.OwnerType.GROUP)
        sql.append(" AND b.owner_table = '" + ConferenceOwner.OwnerType.GROUP.toFieldName() + "'");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }
  
  /**
   * Running a query via the persistence manager as privileged.
   */
  private void runQuery( final Query query ) throws PersistenceException
  {
    try
    {
      // The query runs inside doPrivileged, so the caller's security context does not limit the
      // persistence manager's access.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {
          BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
          bbpm.runDbQuery( query );

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // Checked exceptions from the privileged block come back wrapped; the cause is unwrapped
      // into a PersistenceException.
      throw new PersistenceException(e.getCause());
    }
  }
}
