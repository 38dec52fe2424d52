package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * The DAO object for <code>Group</code>.
 */
public class GroupDAO extends SimpleDAO<Group>
{

  /**
   * The statements used to reset the availability of the group sets.
   */
  private static final String ORACLE_AVAILABILITY_SYNC = "update groups set (available_ind) = (select available_ind from groups " + "where pk1 = ? ) " + "where set_pk1 = ?";

  /**
   * The MSSQL form binds one parameter and reaches the set members through the self join; the
   * Oracle form binds the set id twice, once for the source row and once for the members.
   */
  private static final String MSSQL_AVAILABILITY_SYNC = "UPDATE groups SET available_ind = gs.available_ind " + "FROM groups " + "INNER JOIN groups gs ON gs.pk1 = groups.set_pk1 " + "WHERE gs.pk1=?";

  
  /**
   * The statements used to reset the availability of blog entries.
   */
  private static final String ORACLE_BLOG_AVAILABILITY_SYNC = "update blogs set (available_ind) = (select available_ind from groups " +
  "where groups.pk1 = ? ) " + "where groups_pk1 IN ( select pk1 from groups where groups.set_pk1= ?  ) ";
  
  /**
   * Binds only the set id; the self join supplies the set's own availability, so it must run after
   * the group rows are synced.
   */
  private static final String MSSQL_BLOG_AVAILABILITY_SYNC = "UPDATE blogs " + "SET available_ind = gs.available_ind " +
      "FROM groups INNER JOIN groups gs ON gs.pk1 = groups.set_pk1 " +
      "WHERE blogs.groups_pk1 = groups.pk1 and groups.set_pk1= ?   ";
  
  
  
  /**
   * The prepared statements used to persist the availability, self enrollment,
   * customization, and signup of the groups in the group set.
   */
  private static final String ORACLE_SYNC = "update groups set (available_ind, self_enroll_ind, show_self_enroll_ind, customize_ind, "
      + "signup_ind, enroll_limit ) = (select available_ind, self_enroll_ind, show_self_enroll_ind, customize_ind, signup_ind, enroll_limit from groups " + "where pk1 = ? ) " + "where set_pk1 = ?";

  /**
   * Copies the set row's flags onto every group whose set_pk1 is the bound set id; the set row
   * itself is untouched because its set_pk1 is null.
   */
  private static final String MSSQL_SYNC = "UPDATE groups " + "SET " + "available_ind = gs.available_ind, "
      + "    self_enroll_ind = gs.self_enroll_ind, " + "    show_self_enroll_ind = gs.show_self_enroll_ind, "
      + "    customize_ind = gs.customize_ind, " + "    signup_ind = gs.signup_ind, "
      + "    enroll_limit = gs.enroll_limit " + "FROM groups " + "INNER JOIN groups gs ON gs.pk1 = groups.set_pk1 "
      + "WHERE gs.pk1=?";

  /**
   * The prepared statements used to duplicate tools.
   */
  private static final String MSSQL_INSERT_GROUP_APPLICATION = "insert into group_application (application, groups_pk1) "
      + "(select ga.application, g.pk1 groups_pk1 " + "from group_application ga, groups g "
      + "where g.set_pk1=? and ga.groups_pk1=?)";

  /**
   * Oracle needs the key from the sequence, whereas the MSSQL form leaves pk1 to the database.
   */
  private static final String ORACLE_INSERT_GROUP_APPLICATION = "insert into group_application (pk1, application, groups_pk1) "
      + "(select group_application_seq.nextval, ga.application, g.pk1 groups_pk1 " + "from group_application ga, groups g "
      + "where g.set_pk1=? and ga.groups_pk1=?)";


  /** Cached DAO support used for lite updates. */
  private static DAOSupport<Group> groupLiteUpdateDAOSupport = null;

  /**
   * Instances come only from get(), and each call builds a fresh DAO.
   */
  private GroupDAO()
  {
    super(Group.class);
    // Permission checks in the DAO support are keyed by this target name.
    getDAOSupport().setPermissionTarget("Group");
  }


  /**
   * Returns a new instance of the DAO.
   */
  public static GroupDAO get()
  {
    return new GroupDAO();
  }


  /**
   * loadByCourseId
   * 
   * @param courseId
   * @param withGroupSets whether group sets are included
   * @return a List of Group objects ordered by title
   */
  public List<Group> loadByCourseId(Id courseId, boolean withGroupSets)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("courseId", courseId);
    if (!withGroupSets)
    {
      query.addWhere("isGroupSet", false);
    }
    query.addOrderBy("title");
    return getDAOSupport().loadList(query);
  }


  /**
   * loadByCourseId with caller does not set withGroupSets argument
   * 
   * @return a List of Group objects ordered by title
   */
  public List<Group> loadByCourseId(Id courseId)
  {
    return loadByCourseId(courseId, false);
  }


  /**
   * loadGroupSetList
   * 
   * @param groupSetId
   * @return loads all members of a group set.
   */
  public List<Group> loadGroupSetList(Id groupSetId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("setId", groupSetId);
    query.addOrderBy("title");
    return getDAOSupport().loadList(query);
  }


  /**
   * Returns a list of available groups where the course membership can self
   * sign up within a course section.
   * 
   * @param courseId The course section for which to retrieve the list of groups
   *          available.
   * @return List<Group> A list of all available groups for sign up.
   */
  public List<Group> loadPrimaryAvailableForSignUp(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());

    Criteria crit = query.getCriteria();

    CriterionBuilder criterionBuilder = crit.createBuilder();

    crit.add(criterionBuilder.equal("courseId", courseId));
    crit.add(criterionBuilder.equal("selfEnrolledAllowed", true));
    crit.add(criterionBuilder.equal("showSignUp", true));

    // Groups that are members of a group set are excluded.
    Criterion isInGroupSet = criterionBuilder.and(criterionBuilder.isNotNull("setId"),
        criterionBuilder.equal("isGroupSet", false));
    Criterion showForSignUp = criterionBuilder.or(criterionBuilder.equal("isAvailable", true),
        criterionBuilder.equal("isSignUpOnly", true));

    crit.add(criterionBuilder.not(isInGroupSet));
    crit.add(criterionBuilder.and(showForSignUp));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    return getDAOSupport().loadList(query);
  }


  /**
   * loadPrimaryGroups
   * 
   * @param courseId
   * @return list of Group where setId is null, single groups or group sets
   */
  public List<Group> loadPrimaryGroups(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
    crit.add(courseIdCriterion);

    // check setId is null and groupSet == false
    Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet",
        false));

    // check setId is null and groupSet == true
    Criterion isGroupSet = criterionBuilder.and(criterionBuilder.isNull("setId"),
        criterionBuilder.equal("isGroupSet", true));

    // check whether the row is either of the above
    Criterion criterionOr = criterionBuilder.or(isSingle, isGroupSet);
    crit.add(criterionOr);

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    return getDAOSupport().loadList(query);
  }


  /**
   * loadSingleGroupsOnly Select * from groups where course_pk1 = ? and
   * set_pk1=null and set_ind='N'
   * 
   * @param courseId
   * @return list<groups>
   */
  public List<Group> loadSingleGroupsOnly(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
    crit.add(courseIdCriterion);

    // check setId is null and groupSet == false
    Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet",
        false));
    crit.add(isSingle);

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    return getDAOSupport().loadList(query);
  }


  /**
   * loadGroupSetsOnly select * from groups where course_pk1 = ? and
   * set_pk1=null and set_ind='Y'
   * 
   * @param courseId
   * @return list<group> containing the group sets
   */
  public List<Group> loadGroupSetsOnly(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
    crit.add(courseIdCriterion);

    Criterion isGroupSet = criterionBuilder.and(criterionBuilder.isNull("setId"),
        criterionBuilder.equal("isGroupSet", true));
    crit.add(isGroupSet);

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    return getDAOSupport().loadList(query);
  }


  /**
   * loadSingleAndGroupsWithinGroupSet Select * from groups where course_pk1 = ?
   * and set_ind='N'
   * 
   * @param courseId
   * @return list<Group> containing single groups and groups within group sets
   */
  public List<Group> loadSingleAndGroupsWithinGroupSet(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = query.getCriteria();
    CriterionBuilder criterionBuilder = crit.createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
    crit.add(courseIdCriterion);

    // check setId is null and groupSet == false
    Criterion isSingle = criterionBuilder.and(criterionBuilder.isNull("setId"), criterionBuilder.equal("isGroupSet",
        false));

    // check setId is not null and groupSet == false.. groups in the group set
    Criterion withinGroupSet = criterionBuilder.and(criterionBuilder.isNotNull("setId"), criterionBuilder.equal(
        "isGroupSet", false));

    // check whether the row is either of the above
    Criterion criterionOr = criterionBuilder.or(isSingle, withinGroupSet);
    crit.add(criterionOr);

    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("title"));

    return getDAOSupport().loadList(query);
  }


  /**
   * getGroupSetSize select count(1) from groups where set_pk1 = ? and
   * set_ind='N'
   * 
   * @param groupId
   * @return int
   */
  public int getGroupSetSize(final Id groupId)
  {
    // count(1) always returns one row, so next() before getInt is safe even for an empty set,
    // giving 0.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from groups where set_pk1=? and set_ind ='N'");
    query.setId(1, groupId);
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
   * We override the persist method provided by {@link SimpleDAO} in order to
   * support creating groups with a forum.
   */
  @Override
  public void persist(Group group)
  {
    persist(group, false);
  }


  public void persist(Group group, boolean createWithForum)
  {
    // A new group that is not a group set is inserted through the insert procedure.
    if (!group.isGroupSet() && !Id.isValidPkId(group.getId()))
    { // insert the new group and return
      DbObjectMap map = getDAOSupport().getMap();

      // If we need to send the with forum argument, do this...
      if (createWithForum)
      {
        // The shared map is cloned so the extra withForum input mapping never leaks into other
        // queries.
        map = (DbObjectMap) map.clone();
        map.addMapping(new DbBooleanMapping("withForum", "with_forum", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        group.setWithForum(true);
      }

      InsertProcedureQuery insertQuery = new InsertProcedureQuery(map, group);
      getDAOSupport().execute(insertQuery);
    }
    else
    {
      // Existing groups may have been renamed, so assignment titles are resynced after every
      // update, including for sets.
      super.persist(group);
      // need to replicate the group name change to the course assignments
      GroupAssignmentDAO.get().syncGroupName(group.getId(), group.getTitle());
    }
  }


  public List<Group> loadAvailableByCourseId(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("isAvailable", true);
    query.addWhere("isGroupSet", false);
    query.addOrderBy("title");
    return getDAOSupport().loadList(query);
  }


  /**
   * Updates groups table name only
   * 
   * @param groupId
   * @param groupName
   */
  public void updateGroupName(Id groupId, String groupName)
  {
    JdbcQueryHelper updateName = new JdbcQueryHelper("update groups set group_name = ? where pk1 = ?");
    updateName.setNString(1, groupName);
    updateName.setId(2, groupId);
    updateName.executeUpdate();
  }


  /**
   * checkGroupSetIdsEquality
   * 
   * @param groupSetId the group set.
   * @param incomingGroupIds list of incoming group ids to check against.
   * @return true if the group set contains same ids as the incoming ids.
   */
  public boolean checkGroupSetIdsEquality(Id groupSetId, List<Id> incomingGroupIds)
  {
    JdbcQueryHelper getGroupIds = new JdbcQueryHelper("select pk1 from groups where set_pk1 = ?");

    try
    {
      // Matched ids are removed from the caller's list, so the list passed in is altered; a
      // duplicate incoming id remains and makes the result false.
      Id dbGroupId;
      getGroupIds.setId(1, groupSetId);
      getGroupIds.executeQuery();

      // Iterate through groupSet Group Ids in DB.
      while (getGroupIds.next())
      {
        dbGroupId = getGroupIds.getId(1, Group.DATA_TYPE);
        // We now pull out ids that matches db ids.
        if (!incomingGroupIds.remove(dbGroupId)) // <- Returns false if the id
                                                 // was not in the list.
        {
          // A database id missing from the incoming list ends the check early as unequal.
          return false;
        }
      }// end while
    }
    finally
    {
      getGroupIds.close();
    }

    // Leftover incoming ids mean the caller named groups not in the set.
    return incomingGroupIds.isEmpty();
  }


  /**
   * Validates if the group would allow a new user to be added based on its
   * maximum enrollment
   * 
   * @param groupId
   * @return true if the maximum enrollment is reached
   */

  public boolean isMaxEnrollmentReached(Id groupId)
  {
    Group group = null;
    try
    {
      group = get().loadById(groupId);
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException();
    }
    catch (PersistenceRuntimeException e)
    {

      throw new RuntimeException();
    }
    // A maximum of 0 means no limit, so enrollment is never full in that case.
    return (group.getMaximumEnrollment() != 0 && GroupMembershipDAO.get().getEnrollmentsByGroup(groupId) >= group
        .getMaximumEnrollment());
  }


  /**
   * Loads all enrolled groups in a given course
   * 
   * @param courseId
   * @param userId
   * @return List<Group> list of enrolled groups, single objects only
   */
  public List<Group> loadEnrolledByUserId(Id userId, Id courseId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "g");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId", "id", false);
    SimpleJoinQuery.Join cMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "id",
        "gm", "courseMembershipId", false);
    // The user filter sits on the course membership join, tying group rows to that user's
    // membership.
    cMJoin.getCriteria().add(cMJoin.getCriteria().equal("UserId", userId));
    query.getCriteria().add(query.getCriteria().equal("courseId", courseId));
    OrderBy order = query.getOrderBy();
    order.add(order.ascending("title"));
    // Collapses the joined rows to Group objects only.
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }


  /**
   * Loads all enrolled groups in a given set
   * 
   * @param groupSetId
   * @param userId
   * @param courseId
   * @return List<Group> list of enrolled groups, single objects only
   */
  public List<Group> loadEnrolledByGroupSetAndUserId(Id groupSetId, Id userId, Id courseId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "g");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId", "id", false);
    SimpleJoinQuery.Join cMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "id",
        "gm", "courseMembershipId", false);
    cMJoin.getCriteria().add(cMJoin.getCriteria().equal("UserId", userId));

    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("courseId", courseId);
    Criterion setIdCriterion = criterionBuilder.equal("setId", groupSetId);
    Criterion criterionAnd = criterionBuilder.and(courseIdCriterion, setIdCriterion);
    query.getCriteria().add(criterionAnd);

    OrderBy order = query.getOrderBy();
    order.add(order.ascending("title"));
    query.setSingleObject(true);

    return getDAOSupport().loadList(query);
  }


  /**
   * Only persists the fields that are relevant to the Groups list page
   * 
   * @param group the Group to persist
   */
  public void partialUpdate(Group group)
  {
    // Lite updates only apply to rows that already exist.
    if (Id.isValidPkId(group.getId()))
    {

      getGroupLiteUpdateDAOSupport().persist(group);
    }
    else
    {
      throw new IllegalArgumentException("group set does not have a valid ID ");
    }
  }





  /**
   * The object mapping for lite updates. This object clones the default map and
   * removes the name and description mappings. It is saved in a static field
   * for use again in subsequent calls.
   * 
   * @return The DAO support for lite updates.
   */
  public DAOSupport<Group> getGroupLiteUpdateDAOSupport()
  {
    // The cached support is shared across all instances because get() builds a new DAO each time;
    // concurrent first calls may each build one, and the last one stored wins.
    if (groupLiteUpdateDAOSupport != null)
    {
      return groupLiteUpdateDAOSupport;
    }
    else
    {
      // clone the map and remove name and description
      DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();
      // Removing these mappings keeps partial updates from overwriting name and description.
      map.removeMapping("name");
      map.removeMapping("description");

      groupLiteUpdateDAOSupport = new DAOSupport<Group>(map);
      return groupLiteUpdateDAOSupport;
    }
  }


  /**
   * This will take all of the child elements of a group set and sync them with
   * the values set in the group set itself, using direct SQL statements.
   * 
   * @param setId The primary key id of the group set to examine for syncing.
   */
  public void syncGroupsToGroupSet(final Id setId)
  {
    // We need to remove the relationships before we can add them again.
    JdbcQueryHelper deleteAllToolsRelationship = new JdbcQueryHelper(
        "DELETE FROM group_application WHERE groups_pk1 in ( select pk1 from groups where set_pk1=? )");
    deleteAllToolsRelationship.setId(1, setId);
    deleteAllToolsRelationship.executeUpdate();

    // Add the relationships back in for each group.
    JdbcQueryHelper duplicateToolsRelationship = new JdbcQueryHelper(MSSQL_INSERT_GROUP_APPLICATION,
        ORACLE_INSERT_GROUP_APPLICATION, false);
    // Both parameters are the set id: the first picks member groups, the second picks the set's
    // own tool rows to copy.
    duplicateToolsRelationship.setId(1, setId);
    duplicateToolsRelationship.setId(2, setId);
    duplicateToolsRelationship.executeUpdate();

    // Attributes are synced before blogs, because the blog statement reads availability from the
    // groups.
    JdbcQueryHelper syncAttributes = new JdbcQueryHelper(MSSQL_SYNC, ORACLE_SYNC, false);
    syncAttributes.setId(1, setId);
    // The Oracle statement has a second placeholder for the member filter; MSSQL has only one.
    if (JdbcQueryHelper.isOracle())
    {
      // This is an oracle argument.
      syncAttributes.setId(2, setId);
    }
    syncAttributes.executeUpdate();
    
    JdbcQueryHelper syncBlogAttributes = new JdbcQueryHelper(MSSQL_BLOG_AVAILABILITY_SYNC, ORACLE_BLOG_AVAILABILITY_SYNC, false);
    syncBlogAttributes.setId(1, setId);
    if (JdbcQueryHelper.isOracle())
    {
      syncBlogAttributes.setId(2, setId);
    }
    syncBlogAttributes.executeUpdate();

  }


  /**
   * Only sync availabilty attribute with group set and to groups when availability attribute
   * is updated via Edit Group Set UI.
   * 
   * @param setId
   */
  public void syncGroupsToGroupSetAvailabiltiy(final Id setId)
  {
    // Sync the availability with the other groups.
    JdbcQueryHelper syncAttributes = new JdbcQueryHelper(MSSQL_AVAILABILITY_SYNC, ORACLE_AVAILABILITY_SYNC, false);
    syncAttributes.setId(1, setId);
    if (JdbcQueryHelper.isOracle())
    {
      // This is an oracle argument.
      syncAttributes.setId(2, setId);
    }
    syncAttributes.executeUpdate();
    
    //Also, we sync availability with blog entries.
    JdbcQueryHelper syncBlogAttributes = new JdbcQueryHelper(MSSQL_BLOG_AVAILABILITY_SYNC, ORACLE_BLOG_AVAILABILITY_SYNC, false);
    syncBlogAttributes.setId(1, setId);
    if (JdbcQueryHelper.isOracle())
    {
      syncBlogAttributes.setId(2, setId);
    }
    syncBlogAttributes.executeUpdate();

  }

  @Override
  public void deleteById(Id id)
  {
    DbObjectMap map = getDAOSupport().getMap();
    // Deletion goes through the delete procedure rather than the generic delete.
    DeleteProcedureQuery query = new DeleteProcedureQuery(map);
    query.addParameter("id", id);
    getDAOSupport().execute(query);
  }


  /**
   * Returns true if the group exists and is available.
   *
   * @param groupId
   * @return true if the group is enabled; false if not.
   */
  public boolean isGroupEnabled(Id groupId)
  {
    try
    {
      return loadById(groupId).getIsAvailable();
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
  }


  /**
   * Returns true if the user is a member of the group.
   * 
   * @param groupId
   * @param userId
   * @return true if the user belongs to the group; false if not.
   */
  public boolean belongsToGroup(Id groupId, Id userId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select gu.pk1 from group_users gu           "
        + "join course_users cu on cu.pk1 = gu.course_users_pk1            " + "where gu.groups_pk1=? "
        + "and cu.users_pk1=?");
    query.setId(1, groupId);
    query.setId(2, userId);
    try
    {
      query.executeQuery();
      // True when at least one membership row exists for that user and group.
      return query.next();
    }
    finally
    {
      query.close();
    }
  }


  /**
   * Returns true if the course user belongs to a group.
   * 
   * @param groupId
   * @param courseUserId
   * @return true if the course user belongs to group; false if not.
   */
  public boolean belongsToCourseGroup(Id groupId, Id courseUserId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select gu.pk1 from group_users gu           "
        + "where gu.groups_pk1=? and gu.course_users_pk1=?");
    query.setId(1, groupId);
    query.setId(2, courseUserId);
    try
    {
      query.executeQuery();
      return query.next();
    }
    finally
    {
      query.close();
    }
  }


  public String getSetName(final Id groupId)
  {
    String retVal = null;
    JdbcQueryHelper query = new JdbcQueryHelper("select group_name from groups           " + "where pk1=? ");
    query.setId(1, groupId);
    try
    {
      query.executeQuery();
      // next() is not checked, so a missing group id reaches getString with no current row.
      query.next();
      retVal = query.getString(1);
    }
    finally
    {
      query.close();
    }
    return retVal;
  }
}
