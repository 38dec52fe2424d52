/*
 * Reads, counts, adds and deletes group membership rows, where each row links a group id to a
 * course membership id. Lookups by group alone use the base DAO's map-driven query helpers.
 * Lookups by course, by group and user, and by group and role use the inner query classes, which
 * write their own SQL joining the membership table to the group or course membership table. Each
 * query class builds its SQL from the membership map, checks its group or course id and binds its
 * values in placeholder order. The base DAO's support then runs the query and unmarshals rows
 * under the "gu" alias.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

public class GroupMembershipDAO extends SimpleDAO<GroupMembership>
{
  /**
   * Private, so instances come only from get().
   */
  private GroupMembershipDAO() 
  {
    super(GroupMembership.class);

    getDAOSupport().setPermissionTarget("GroupMembership");
  }//constructor

  /**
   * Returns a new DAO on every call and caches nothing, so the inner queries and addMembersToGroup
   * each build their own instance when they call it.
   */
  public static GroupMembershipDAO get() 
  {
    return new GroupMembershipDAO();
  }//get
  
  public List<GroupMembership> loadByCourseId(Id courseId)
  {
    // Delegates to LoadByCourseIdQuery because the course id is stored on the group row, not on
    // the membership, so the SQL has to join through the group table.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    return getDAOSupport().loadList(query);
  }//loadByCourseId
  
  public List<GroupMembership> loadByGroupId(Id groupId)
  {
    // Filters on the mapped groupId property alone and orders by course membership id, so members
    // of one group come back in a stable order.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    query.addOrderBy("courseMembershipId");
    return getDAOSupport().loadList(query);
  }//loadByGroupId
  
  /**
   * Loads the memberships of the given groups whose groups belong to one of the given courses.
   */
  public List<GroupMembership> loadByGroupIdAndCourseId(List<Id> groupIds, List<Id> courseIds)
  {
    // Joins the membership map, aliased gm, to the group map, aliased g, on the group's id and the
    // membership's groupId. The group filter goes on the main criteria and the course filter on
    // the join's criteria, so a membership is returned only when its group id is listed and that
    // group's course id is listed too. For example, group ids [5, 7] with course ids [2] return
    // members of group 5 or 7 only where that group belongs to course 2.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "gm");
    SimpleJoinQuery.Join groupJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupDbMap.MAP, "g", "id",
        "groupId", false);
    query.getCriteria().add(query.getCriteria().in("groupId", groupIds.toArray()));
    groupJoin.getCriteria().add(groupJoin.getCriteria().in("courseId", courseIds.toArray()));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId) throws KeyNotFoundException
  {
    LoadByGroupAndUserIdQuery query = new LoadByGroupAndUserIdQuery(groupId, userId);
    return (GroupMembership)getDAOSupport().load(query);
  }//loadByGroupAndUserId
  
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role)
  {
    LoadByGroupAndRoleQuery query = new LoadByGroupAndRoleQuery(groupId, role);
    return getDAOSupport().loadList(query);
  }//loadByGroupAndRole

  public int getEnrollmentsByGroup(Id groupId)
  {
    // An aggregate count with no GROUP BY yields exactly one row, even for a group with no
    // members, so a single next() is enough and an empty group gives 0. The finally block closes
    // the helper even when reading the value fails.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from group_users where groups_pk1=? ");
    query.setId(1, groupId);
    try{
        query.executeQuery();
        query.next();
        return query.getInt(1);
    }finally{
        query.close();
    }
  }//getEnrollmentsByGroup
  
  @Override
  public void deleteById(Id id)
  {
    // Replaces the base delete with the map's delete procedure, passing the id as its "id"
    // parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
    query.addParameter("id", id);
    getDAOSupport().execute(query);
  }//deleteById

  public void deleteByGroupId(Id groupId)
  {
    // Runs the same delete procedure but keyed by the "groupId" parameter instead of "id".
    DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
    query.addParameter("groupId", groupId);
    getDAOSupport().execute(query);
  }//deleteByGroupId

  public void addMembersToGroup(Id groupId, Set<Id> groupCourseMemberIds) 
  {
      // Builds and persists one GroupMembership for each course membership id in the set, each
      // through a fresh DAO from get(). An empty set persists nothing.
      for(Id courseMemberId : groupCourseMemberIds) {
          GroupMembership groupMembership = new GroupMembership();
          groupMembership.setCourseMembershipId(courseMemberId);
          groupMembership.setGroupId(groupId);
          
          GroupMembershipDAO.get().persist(groupMembership);
      }
  }
  
  public class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts as UNSET_ID so that the assertIsSet check in prepareStatement applies to a query
     * built without a real course id.
     */
    Id _courseId = Id.UNSET_ID;
    
    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }//constructor
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "gu" alias must match the alias given to the membership table in the FROM clause and
      // column list of prepareStatement.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");
      return um;
    }//createUnmarshaller

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql("gu"));
      sql.append(" FROM " + GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + " gu, ");
      sql.append("      " + GroupDbMap.MAP.getTableName() + " g");
      sql.append(" WHERE g.crsmain_pk1 = ?");
      sql.append("       AND g.pk1 = gu.groups_pk1");
      // Sorts by group, then by course membership. For example, group 5 with members 2 and 9 comes
      // before group 7 with member 1.
      sql.append(" ORDER BY gu.groups_pk1, gu.course_users_pk1");
      
      // The id is checked after the SQL text is built but before the statement is prepared and
      // bound.
      _courseId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the course id to the only placeholder, the crsmain_pk1 test on the group table.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }//prepareStatement
  }//LoadByCourseIdQuery
  
  /**
   * Load a group membership by a group id and user id. The user ID must be the real
   * user ID, not the course user ID.
   */
  public class LoadByGroupAndUserIdQuery extends UnmarshallSelectQuery
  {
    Id _groupId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    
    public LoadByGroupAndUserIdQuery(Id groupId, Id userId)
    {
      _groupId = groupId;
      _userId = userId;
    }//constructor
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");
      return um;
    }//createUnmarshaller

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql("gu"));
      sql.append(" FROM " + GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + " gu, ");
      // Joins to the course membership table so that the user id can be matched through
      // cu.users_pk1.
      sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND cu.users_pk1 = ?");
      
      _groupId.assertIsSet();
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Placeholder 1 is the group and placeholder 2 is the user, in the order they appear in the
      // WHERE clause.
      Bb5Util.setId(stmt, 1, _groupId);
      Bb5Util.setId(stmt, 2, _userId);

      return stmt;
    }//prepareStatement
  }//LoadByGroupAndUserIdQuery
  
  public class LoadByGroupAndRoleQuery extends UnmarshallSelectQuery
  {
    Id _groupId = Id.UNSET_ID;
    CourseMembership.Role _role = null;
    
    public LoadByGroupAndRoleQuery(Id groupId, CourseMembership.Role role)
    {
      _groupId = groupId;
      _role = role;
    }//constructor
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");
      return um;
    }//createUnmarshaller

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql("gu"));
      sql.append(" FROM " + GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + " gu, ");
      sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND cu.role = ?");
      
      _groupId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _groupId);
      // The role is written through the course membership map's Role mapping, so it is bound in
      // the form the role column stores rather than as the enum object. Only the group id is
      // checked with assertIsSet; the role has no such check.
      CourseMembershipDbMap.MAP.getMapping("Role").marshall(this.getContainer(), stmt, 2, _role);

      return stmt;
    }//prepareStatement
  }//LoadByGroupAndRoleQuery
}//GroupMembershipDAO
