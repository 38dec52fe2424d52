/*
 * Loads course membership records from the membership table, optionally with each member's user
 * record filled in from the same SQL row. Most lookups come as overload chains that fill in a null
 * connection and false flags, then reach one fullest overload. That overload either builds a
 * SimpleSelectQuery or SimpleJoinQuery over CourseMembershipDbMap, or uses one of the inner query
 * classes, whose hand-written SQL joins the user table and whose unmarshaller nests the user under
 * the membership's "User" property. Every query runs through the inherited loadObject or loadList.
 * A few lookups pass straight to CourseMembershipDAO, and loadInstructorsByUser groups its joined
 * results by course.
 */
package blackboard.persist.course.impl;

import blackboard.base.BaseComparator;
import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoaderEx;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.persist.user.impl.UserDbMapLite;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads CourseMembership objects.
 */
public class CourseMembershipDbLoaderImpl extends NewBaseDbLoader<CourseMembership> implements CourseMembershipDbLoaderEx
{

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadById(blackboard.persist.Id)
   */
  public CourseMembership loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Supplies a null connection and no user join; the three-argument overload is where the query
    // is actually chosen, so filtering changes belong there.
    return loadById(id, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public CourseMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadById(blackboard.persist.Id, java.sql.Connection, boolean)
   */
  public CourseMembership loadById(Id id, Connection con, boolean withUser) throws KeyNotFoundException,
      PersistenceException
  {
    // With withUser the joined query reads membership and user columns in one statement, and the
    // user is set on the membership; without it only membership columns are selected.
    if (withUser)
    {
      LoadByIdHeavyQuery q = new LoadByIdHeavyQuery(id);
      return super.loadObject(q, con);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("id", id);
    // Only rows with row status 0 match, so a membership with any other status is not found here;
    // loadByIdIgnoreRowStatus is the lookup that leaves this condition out.
    query.addWhere("RowStatus", 0);

    return super.loadObject(query, con);
  }


  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByUserId(blackboard.persist.Id)
   */
  final public BbList<CourseMembership> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection; the chain ends in the four-argument overload with both
    // flags false.
    return loadByUserId(userId, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByUserId(blackboard.persist.Id, java.sql.Connection)
   */
  final public BbList<CourseMembership> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Both flags default to false, so no user join and no availability condition: available and
    // unavailable memberships with row status 0 are all returned.
    return loadByUserId(userId, con, false, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByUserId(blackboard.persist.Id, java.sql.Connection, boolean, boolean)
   */
  final public BbList<CourseMembership> loadByUserId(Id userId, Connection con, boolean withUser, boolean onlyAvailable)
      throws KeyNotFoundException, PersistenceException
  {
    // The heavy query receives onlyAvailable too and turns it into its own available_ind condition
    // in SQL, so both branches filter the same way.
    if (withUser)
    {
      LoadByUserIdHeavyQuery query = new LoadByUserIdHeavyQuery(userId, onlyAvailable);
      return super.loadList(query, con);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", 0);
    // When onlyAvailable is false no availability condition is added at all, rather than one
    // matching false.
    if (onlyAvailable)
      query.addWhere("IsAvailable", Boolean.TRUE);

    // load the most recent enrolled courses at last
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByUserIdAndRoles(blackboard.persist.Id, Course.ServiceLevel, List)
   */
  final public BbList<CourseMembership> loadByUserIdAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException {
    // The membership table gets alias "m"; criteria builders are created per alias so each
    // condition lands on the right table.
    SimpleJoinQuery query =
        new SimpleJoinQuery(CourseMembershipDbMap.MAP, "m");

    CriterionBuilder inst =
        query.getCriteria().createBuilder("m");
    // roles is turned into an array for an IN condition; it must not be null because toArray is
    // called on it directly.
    query.getCriteria().add(inst.in("Role", roles.toArray()));
    query.getCriteria().add(inst.equal("UserId", userId));
    query.getCriteria().add(inst.equal("IsAvailable", Boolean.TRUE));
    query.getCriteria().add(inst.equal("RowStatus", Integer.valueOf(0)));

    // Inner join of the course map's id to the membership's CourseId, so only memberships whose
    // course row exists and matches the service level below are returned.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseDbMap.MAP, "c", "id", "CourseId", false);
    CriterionBuilder courseBuilder = query.getCriteria().createBuilder("c");
    query.getCriteria().add(courseBuilder.equal("ServiceLevelType", serviceLevel));

    // No overload takes a connection, so null is always passed here.
    return super.loadList(query, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseId(blackboard.persist.Id)
   */
  public BbList<CourseMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection and, through the next overload, no user join.
    return loadByCourseId(courseId, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
   */
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseId(courseId, con, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection, boolean)
   */
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con, boolean withUser) throws KeyNotFoundException,
      PersistenceException
  {
    // The joined query applies the same course, row status and enrollment-date ordering in SQL as
    // the plain branch below.
    if (withUser)
    {
      LoadByCourseIdHeavyQuery query = new LoadByCourseIdHeavyQuery(courseId);
      return super.loadList(query, con);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("RowStatus", 0);

    // load the most recent enrolled users at last
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdWithUserInfo(blackboard.persist.Id)
   */
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    // Delegates with a null connection to the overload that runs the lite joined query.
    return loadByCourseIdWithUserInfo(courseId, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdWithUserInfo(blackboard.persist.Id, java.sql.Connection)
   */
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Unlike loadByCourseId with withUser, this uses the lite user map and also drops members
    // whose user row is not marked available, so the two can return different counts for the same
    // course.
    LoadByCourseIdLiteQuery query = new LoadByCourseIdLiteQuery(courseId);
    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdAndRole(blackboard.persist.Id, blackboard.data.course.CourseMembership.Role)
   */
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws KeyNotFoundException,
      PersistenceException
  {
    // Delegates with a null connection and no user join.
    return loadByCourseIdAndRole(courseId, role, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdAndRole(blackboard.persist.Id, blackboard.data.course.CourseMembership.Role, java.sql.Connection)
   */
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndRole(courseId, role, con, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdAndRole(blackboard.persist.Id, blackboard.data.course.CourseMembership.Role, java.sql.Connection, boolean)
   */
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con, boolean withUser)
      throws KeyNotFoundException, PersistenceException
  {
    // The joined query binds the role through the membership map's Role mapping, so both branches
    // compare the role in the same stored form.
    if (withUser)
    {
      LoadByCourseIdAndRoleHeavyQuery query = new LoadByCourseIdAndRoleHeavyQuery(courseId, role);
      return super.loadList(query, con);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("Role", role);
    query.addWhere("RowStatus", 0);

    // load the most recent enrolled users at last
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdAndRoles(blackboard.persist.Id, java.util.List)
   */
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles) throws KeyNotFoundException,
      PersistenceException
  {
    // Delegates with a null connection.
    return loadByCourseIdAndRoles(courseId, roles, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseIdAndRoles(blackboard.persist.Id, java.util.List, java.sql.Connection)
   */
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    // Conditions are added through the query's Criteria object rather than addWhere, because the
    // role test needs an IN over several values.
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("CourseId", courseId));
    crit.add(crit.equal("RowStatus", Integer.valueOf(0)));
    // roles must not be null since toArray is called directly; ordering by EnrollmentDate matches
    // the single-role lookup.
    crit.add(crit.in("Role", roles.toArray()));
    query.addOrderBy("EnrollmentDate");

    return super.loadList(query, con);
  }

  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId) throws KeyNotFoundException,
      PersistenceException
  {
    // Delegates with a null connection.
    return loadByCourseAndGroupId(courseId, groupId, null);
  }

  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // Membership rows are aliased "cu"; the group membership table joins to it below as "gm".
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");

    // add join on group membership
    SimpleJoinQuery.Join gMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "courseMembershipId", "id", false);
    // The group condition is put on the join's own criteria, so it tests the "gm" table; with the
    // join linking gm's courseMembershipId to the membership id, only memberships belonging to
    // that group remain.
    gMJoin.getCriteria().add(gMJoin.getCriteria().equal("groupId", groupId));

    // restrict to the course id
    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    // The course condition goes on the main criteria, so it applies to the membership alias.
    Criterion courseIdCriterion = criterionBuilder.equal("CourseId", courseId);
    query.getCriteria().add(courseIdCriterion);
    query.setSingleObject(true);
    return super.loadList(query, connection);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseAndUserId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException,
      PersistenceException
  {
    // Both withUser and onlyAvailable default to false and the connection to null.
    return loadByCourseAndUserId(courseId, userId, null, false, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Same defaults as the two-argument overload, but on the caller's connection.
    return loadByCourseAndUserId(courseId, userId, con, false, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection, boolean)
   */
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser)
      throws KeyNotFoundException, PersistenceException
  {
    // Keeps withUser from the caller and sets onlyAvailable to false.
    return loadByCourseAndUserId(courseId, userId, con, withUser, false);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadByCourseAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection, boolean, boolean)
   */
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser,
      boolean onlyAvailable) throws KeyNotFoundException, PersistenceException
  {
    CourseMembership cm;

    // The joined query matches user, course and row status 0 in its SQL and binds the user id
    // first.
    if (withUser)
    {
      LoadByCourseIdAndUserIdHeavyQuery query = new LoadByCourseIdAndUserIdHeavyQuery(courseId, userId);
      cm = super.loadObject(query, con);
    }
    else
    {

      SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
      query.addWhere("CourseId", courseId);
      query.addWhere("UserId", userId);
      query.addWhere("RowStatus", 0);
      // The availability condition is added only when requested; otherwise a membership of either
      // availability is returned.
      if (onlyAvailable)
        query.addWhere("IsAvailable", Boolean.TRUE);

      cm = super.loadObject(query, con);
    }

    return cm;
  }

  /**
   * Finds the membership whatever its row status.
   */
  public CourseMembership loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Matches on the id alone, with a null connection.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, null);
  }

  /**
   * Finds the membership of the user in the course whatever its row status.
   */
  public CourseMembership loadByCourseAndUserIdIgnoreRowStatus(Id courseId, Id userId) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    // No row status condition, so a membership with any status for this course and user is a
    // match.
    return super.loadObject(query, null);
  }

  /**
   * True when the user's membership in the course has been disabled (row status 2).
   */
  public boolean isCourseUserExplicitlyDisabled(Id courseId, Id userId) throws PersistenceException
  {
    // Existence is tested by loading: a matching row means true, KeyNotFoundException means false,
    // and any other PersistenceException passes to the caller.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", 2);
    try
    {
      // The loaded object is discarded; only whether loadObject found a row matters.
      super.loadObject(query, null);
      return true;
    }
    catch (KeyNotFoundException e)
    {
      // Only the not-found case is turned into false; other failures are not caught here.
      return false;
    }
  }

  public CourseMembership loadByBatchUID(String batchUID) throws KeyNotFoundException, PersistenceException
  {
    // Handled by the CourseMembershipDAO instance, with no connection parameter.
    return CourseMembershipDAO.get().loadByBatchUID(batchUID);
  }

  public Map<Id, Id> loadIdByCourseIdQuery(Id courseId) throws PersistenceException
  {
    // Passed through unchanged to CourseMembershipDAO.
    return CourseMembershipDAO.get().loadIdByCourseIdQuery(courseId);
  }

  public List<CourseMembership> loadByCourseIdAndChildCourseId(Id masterCourseId, Id childCourseId)
      throws PersistenceException
  {
    // Passed through unchanged to CourseMembershipDAO with both course ids.
    return CourseMembershipDAO.get().loadByCourseIdAndChildCourseId(masterCourseId, childCourseId);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadInstructorsByUser(blackboard.persist.Id)
   */
  public Map<Id, List<User>> loadInstructorsByUser(Id userId) throws PersistenceException
  {
    // Delegates with a null connection.
    return loadInstructorsByUser(userId, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.course.CourseMembershipDbLoader#loadInstructorsByUser(blackboard.persist.Id, java.sql.Connection)
   */
  public Map<Id, List<User>> loadInstructorsByUser(Id userId, Connection con) throws PersistenceException
  {
    // Course id maps to the list of instructor users for that course; a HashMap, so the order of
    // courses is not defined.
    Map<Id, List<User>> map = new HashMap<Id, List<User>>();
    LoadInstructorsByUserQuery query = new LoadInstructorsByUserQuery(userId);
    // Each returned membership carries a User holding only the id and name fields selected by the
    // query.
    List<CourseMembership> courseMems = super.loadList(query, con);
    // sort the course membership on instructors name
    InstructorNameComparator comparator = new InstructorNameComparator(true);
    // Collections.sort is stable, so after sorting by family name, rows with equal names keep the
    // SQL order by course id. Example: rows (c1, Smith), (c1, Adams), (c2, Brown) sort to Adams,
    // Brown, Smith, and the loop builds c1 to [Adams, Smith] and c2 to [Brown].
    Collections.sort(courseMems, comparator);

    // Walks the rows in name order, so each course's list ends up in family-name order.
    for (int i = 0; i < courseMems.size(); i++)
    {
      CourseMembership courseMem = (CourseMembership) courseMems.get(i);
      Id courseId = courseMem.getCourseId();
      User instructor = courseMem.getUser();

      List<User> instrNameList = map.get(courseId);
      // The first row seen for a course creates its list; later rows for that course append to the
      // same list.
      if (instrNameList == null)
      {
        instrNameList = new ArrayList<User>();
      }

      instrNameList.add(instructor);
      // Runs on every pass; for a course already present it stores the same list object again.
      map.put(courseId, instrNameList);
    }

    return map;
  }

  /**
   * Orders memberships by the family name of their attached User through
   * LocalizationUtil.compareStrings; the ascending flag is handled by BaseComparator.
   */
  private class InstructorNameComparator extends BaseComparator<CourseMembership>
  {
    private static final long serialVersionUID = -2913636010632717834L;

    // this is really a comparator of Users but with the map of UserDbMap it only gets a CourseMembership object

    public InstructorNameComparator(boolean ascending)
    {
      super(ascending);
    }

    @Override
    protected int doCompare(CourseMembership o1, CourseMembership o2) throws ClassCastException,
        IllegalArgumentException
    {
      CourseMembership cm1 = (CourseMembership) o1;
      CourseMembership cm2 = (CourseMembership) o2;

      User user1 = cm1.getUser();
      User user2 = cm2.getUser();

      // A membership without a User makes the comparison throw IllegalArgumentException, which
      // leaves Collections.sort and fails loadInstructorsByUser.
      if (user1 == null || user2 == null)
        throw new IllegalArgumentException();
      String lastname1 = user1.getFamilyName();
      String lastname2 = user2.getFamilyName();
      // Only family names are compared; two users with the same family name compare equal, so
      // their order is left to the stable sort.
      return (LocalizationUtil.compareStrings(lastname1, lastname2, true));
    }
  }

  /*
   * ==================================================================== QUERY OBJECTS:
   * ====================================================================
   */

  /**
   * Selects the course membership with a given id together with its enrolled user.
   */
  public class LoadByIdHeavyQuery extends UnmarshallSelectQuery
  {

    /**
     * The UNSET_ID default is always replaced by the constructor argument.
     */
    Id _id = Id.UNSET_ID;

    public LoadByIdHeavyQuery(Id id)
    {
      _id = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The aliases "cm" and "u" are the same ones passed to getSelectColumnListSql below, so the
      // SELECT list and the unmarshaller agree on column prefixes.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      // User columns from the same row are unmarshalled into the membership's "User" property.
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      // The only placeholder is the membership id; the row status and the join to the user are
      // written into the SQL, so a membership without a user row is not returned.
      sql.append(" WHERE cm.pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");

      // The id is checked before prepareStatement is called, so no statement is opened for an id
      // that fails the check.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the single placeholder at index 1.
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }

  }

  /**
   * Used by loadByUserId when withUser is true; the user fills both the bound parameter and the
   * join.
   */
  public class LoadByUserIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    boolean _onlyAvailable = false;

    public LoadByUserIdHeavyQuery(Id userId, boolean onlyAvailable)
    {
      _userId = userId;
      // Read when the SQL is built, so it decides whether the availability condition is present.
      _onlyAvailable = onlyAvailable;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      sql.append(" WHERE cm.users_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      // Every appended fragment begins with a space, so this optional condition joins onto the
      // rest without running words together; keep that when adding conditions.
      if (_onlyAvailable)
      {
        sql.append("       AND cm.available_ind = 'Y'");
      }

      sql.append("       AND cm.users_pk1 = u.pk1");
      // Same ascending enrollment-date order as the plain branch of loadByUserId.
      sql.append(" ORDER BY cm.enrollment_date");

      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Index 1 is the only placeholder whether or not the availability condition was added, since
      // that condition is a literal.
      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  /**
   * Used by loadByCourseId when withUser is true; it has the same shape as the user query but
   * filters on crsmain_pk1.
   */
  public class LoadByCourseIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdHeavyQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      sql.append(" WHERE cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append(" ORDER BY cm.enrollment_date");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the course id to the single placeholder.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  /**
   * Used by loadByCourseIdWithUserInfo; the nested user comes from UserDbMapLite, which supplies
   * both the column list and the table name.
   */
  public class LoadByCourseIdLiteQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdLiteQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      // The user is built from the lite map, so only the columns that map selects are set on it.
      um.addNestedMapping("User", UserDbMapLite.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMapLite.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMapLite.MAP.getTableName() + " u");

      sql.append(" WHERE cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      // This extra user condition leaves out members whose user row is not marked available,
      // unlike the other joined course queries.
      sql.append("       AND u.available_ind = 'Y'");
      sql.append(" ORDER BY cm.enrollment_date");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  /**
   * Used by loadByCourseIdAndRole when withUser is true.
   */
  public class LoadByCourseIdAndRoleHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;
    CourseMembership.Role _role = null;

    public LoadByCourseIdAndRoleHeavyQuery(Id courseId, CourseMembership.Role role)
    {
      _courseId = courseId;
      _role = role;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      sql.append(" WHERE cm.crsmain_pk1 = ?");
      sql.append("       AND cm.role = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append(" ORDER BY cm.enrollment_date");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      // The role is written at index 2 through the Role mapping's marshall, the same conversion
      // the map uses, after the course id at index 1.
      CourseMembershipDbMap.MAP.getMapping("Role").marshall(getContainer(), stmt, 2, _role);

      return stmt;
    }
  }

  /**
   * Used by loadByCourseAndUserId when withUser is true.
   */
  public class LoadByCourseIdAndUserIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;

    public LoadByCourseIdAndUserIdHeavyQuery(Id courseId, Id userId)
    {
      _courseId = courseId;
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));

      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      // The user placeholder comes first and the course placeholder second; the bindings below
      // follow this order.
      sql.append(" WHERE cm.users_pk1 = ?");
      sql.append("       AND cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");

      _courseId.assertIsSet();
      // Both ids are checked before a statement is prepared.
      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _userId);
      // Index 1 is the user id and index 2 the course id; swapping either the SQL order or these
      // lines would compare each id against the wrong column.
      Bb5Util.setId(stmt, 2, _courseId);

      return stmt;
    }
  }

  /**
   * Returns, for every course the given user belongs to, the memberships with role 'P' in that
   * course, each with a trimmed user holding id and names.
   */
  public class LoadInstructorsByUserQuery extends UnmarshallSelectQuery
  {
    DbObjectMap _instrMap;
    DbObjectMap _courseMemMap;
    /**
     * These field lists restrict the user and membership maps to the columns the hand-written
     * SELECT reads.
     */
    String[] _userFields = new String[] { "id",
        "FamilyName", "GivenName" };
    String[] _courseMemFields = new String[] { "id",
        "UserId", "CourseId",
        "DataSourceId", "Role" };
    Id _userId;

    /**
     * Builds fresh filtered maps for each query instance from the field arrays.
     */
    LoadInstructorsByUserQuery(Id userId)
    {
      _instrMap = new FilteredDbObjectMap(UserDbMap.MAP, _userFields);
      _courseMemMap = new FilteredDbObjectMap(CourseMembershipDbMap.MAP, _courseMemFields);
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // An empty alias is used for both maps, unlike the other query classes, because the SQL
      // below names its columns itself.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_courseMemMap, "");
      um.addNestedMapping("User", _instrMap, "");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuffer sql = new StringBuffer();

      // This column list is written out by hand; adding a field to either array needs the matching
      // column added here.
      sql.append("SELECT cm.pk1, cm.users_pk1, cm.crsmain_pk1, cm.data_src_pk1, cm.role,");
      sql.append(" u.pk1, u.firstname, u.lastname ");
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");

      // Only memberships whose role column is 'P' and whose row status is 0 are returned.
      sql.append(" WHERE cm.role = 'P'");
      sql.append(" AND cm.row_status = 0");
      sql.append(" AND cm.users_pk1 = u.pk1");
      // The subquery collects every course in which the given user has a membership; the outer
      // rows are the 'P' members of those courses, which can include the user themself.
      sql.append(" AND cm.crsmain_pk1 in");
      sql.append(" (SELECT crsmain_pk1 FROM "+CourseMembershipDbMap.MAP.getTableName());
      sql.append(" WHERE users_pk1 = ?)");
      // Course-id order is what remains for equal family names after the stable sort in
      // loadInstructorsByUser.
      sql.append(" ORDER BY cm.crsmain_pk1");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binds the user id to the subquery's only placeholder.
      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }

  }

}
