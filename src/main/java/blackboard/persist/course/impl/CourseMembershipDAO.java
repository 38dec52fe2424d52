/*
 * Reads, writes and deletes course membership rows. Each call picks one of three query styles:
 * criteria-built queries over the membership map, named external SQL templates loaded under a
 * shared prefix, or a few hand-written JDBC statements. Template queries also join the user map,
 * the batch-UID map, or both, and a row transformer folds those extra objects into the membership;
 * each such load goes through the DAOSupport kept for that row shape, while plain loads use the
 * inherited support. Saving runs inside a database transaction that stores the row, replaces its
 * batch UID and calls a master-course sync procedure, then sends enrollment notifications once the
 * transaction is done.
 */
package blackboard.persist.course.impl;

import blackboard.base.BaseComparator;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseMembership.Role;
import blackboard.data.course.CourseMembershipUID;
import blackboard.data.course.CourseUtil;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.cache.CacheEhService;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.Join;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalQueryPatterns;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.external.StringWrapper;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.persist.user.UserSearch.SearchKey;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.context.AuditContainer;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.AssignmentAttemptManager;
import blackboard.platform.coursecontent.AssignmentAttemptManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.cache.CacheElementListener;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.cache.impl.CacheMonitorImpl;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.impl.CourseRoleDbMap;
import blackboard.util.StringUtil;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Extends SimpleDAO over the membership map with no label, so getDAOSupport() returns the plain
 * support used by the criteria-built loads. The three labelled supports below serve the template
 * queries that return joined data.
 */
public class CourseMembershipDAO extends SimpleDAO<CourseMembership>
{
  /**
   * Only these user columns are mapped when the instructor-by-user template runs, so the users it
   * returns carry an id and name fields but no other user data.
   */
  private static final String[] USER_FIELDS = { "id", "FamilyName", "GivenName", "Title", "MiddleName", "OtherName", "Suffix" };
  private static final DbObjectMap USER_MAP = new FilteredDbObjectMap(UserDbMap.MAP, USER_FIELDS);

  /**
   * The matching subset of membership columns for the same template: memberships it returns hold
   * only id, user, course, data source and role.
   */
  private static final String[] COURSE_MEM_FIELDS = { "id", "UserId", "CourseId", "DataSourceId", "Role" };
  private static final DbObjectMap COURSE_MEM_MAP = new FilteredDbObjectMap(CourseMembershipDbMap.MAP,
      COURSE_MEM_FIELDS);

  // prefix used in various places to find external query files
  private static final String QUERY_PREFIX = "coursemembership/coursemembership/";
  /**
   * Pass this as rowStatus to the two course-and-user lookups to drop the row-status condition.
   * Any other value is matched exactly, unless onlyAvailable is true, which overrides it to 0.
   */
  public static final int IGNORE_ROW_STATUS = -1;

  /**
   * Guava's memoize creates the instance lazily on the first get() and returns that same instance
   * on every later call, including calls from concurrent threads.
   */
  private static final Supplier<CourseMembershipDAO> DAO_SUPPLIER = Suppliers.memoize(new Supplier<CourseMembershipDAO>()
  {
    @Override
    public CourseMembershipDAO get()
    {
      return new CourseMembershipDAO();
    }
  });

  /**
   * Checked in persist before any database work is done.
   */
  private final PersistPermission PERSIST_PERMISSION = new PersistPermission("CourseMembership", "persist");

  /**
   * Checked first by deleteById, deleteByCourseId and deleteByCourseIdAndUserId, before they touch
   * the database.
   */
  private final PersistPermission DELETE_PERMISSION = new PersistPermission("CourseMembership", "delete");

  /**
   * Used only inside the persist transaction, to replace a membership's batch UID row.
   */
  private final CourseMembershipUIDDAO _uidDAO = CourseMembershipUIDDAO.get();

  /**
   * These supports serve template loads whose rows carry a user, a user plus a batch UID, or only
   * a batch UID. All three are built over the same membership map and differ only by label, and
   * each template load in this class pairs with the support that matches the transformer its query
   * sets.
   */
  private final DAOSupport<CourseMembership> _courseMembershipWithUserDaoSupport = new DAOSupport<CourseMembership>(
      CourseMembership.class, CourseMembershipDbMap.MAP, Optional.of("withUser"));

  private final DAOSupport<CourseMembership> _courseMembershipWithUserAndBatchUidDaoSupport = new DAOSupport<CourseMembership>(
      CourseMembership.class, CourseMembershipDbMap.MAP, Optional.of("withUserAndBatchUid"));

  private final DAOSupport<CourseMembership> _courseMembershipWithBatchUidDaoSupport = new DAOSupport<CourseMembership>(
      CourseMembership.class, CourseMembershipDbMap.MAP, Optional.of("withBatchUid"));

  public static CourseMembershipDAO get()
  {
    return DAO_SUPPLIER.get();
  }

  /**
   * Passes an absent label, so this instance's own support is the unlabelled one that
   * getDAOSupport() returns.
   */
  public CourseMembershipDAO()
  {
    super(CourseMembership.class, CourseMembershipDbMap.MAP, Optional.<String> absent());
  }

  /**
   * load up a list of course memberships given the specified {@link Id} info.  All of the id params for this method are optional and
   * a query will be performed if ANY of the id lists contain ONE OR MORE items in them.
   * @param ids
   * @param courseIds
   * @param userIds
   * @param roles
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByIdsAndCourseIdsAndUserIdsAndRoleIds(final List<Id> ids, final List<Id> courseIds, final List<Id> userIds, final List<CourseMembership.Role> roles)  throws PersistenceRuntimeException
  {
    // The alias cm lets the builder refer to membership columns. Each non-null, non-empty list
    // adds one IN criterion and sets runQuery.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP, "cm");
    final Criteria criteria = query.getCriteria();
    final CriterionBuilder builder = criteria.createBuilder("cm");
    boolean runQuery = false;
    if (ids != null && ids.size() > 0)
    {
      criteria.add(builder.in("id", ids.toArray()));
      runQuery = true;
    }
    if (courseIds != null && !courseIds.isEmpty())
    {
      criteria.add(builder.in("CourseId", courseIds.toArray()));
      runQuery = true;
    }
    if (userIds != null && !userIds.isEmpty())
    {
      criteria.add(builder.in("UserId", userIds.toArray()));
      runQuery = true;
    }
    if (roles != null && !roles.isEmpty())
    {
      criteria.add(builder.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));
      runQuery = true;
    }
    // When every list is null or empty, no query runs and a fresh mutable empty list is returned,
    // so an unfiltered load never happens. Example: ids empty, courseIds holding one id c1, and
    // the rest null gives a single criterion, CourseId IN (c1).
    if (runQuery)
      return getDAOSupport().loadList(query);
    return Lists.newArrayList();
  }
  /**
   *
   * @param id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  public CourseMembership loadByIdWithValidRowStatus(Id id) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Unlike loadById(Id), the RowStatus 0 condition means a membership that exists but is not
    // active is not found by this lookup.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("id", id);
    query.addWhere("RowStatus", 0);
    query.setCacheable(true);
    return getDAOSupport().load(query);
  }
  /**
   * Load up a CourseMembership by id
   * @param id
   * @param withUser if this value is true the user information is also loaded and set in the CourseMembership object.  Otherwise this method is the
   *        same as calling <code>loadById(Id id)</code>
   * @param withBatchUid if this value is true the batchUid information is also loaded and set in the CourseMembership object.
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  public CourseMembership loadById(Id id, boolean withUser, boolean withBatchUid) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    // There are four combinations. User plus batch UID, and user alone, each use a heavy template.
    // Batch UID alone uses its own template. Neither falls back to the plain inherited loadById.
    // Each template load goes through the support matching its transformer, so the membership
    // comes back with the extra objects already set.
    if (withUser)
    {
      if (withBatchUid)
      {
        final ExternalSelectQuery query = withUserAndBatchUidQuery("load.by.id.heavy.with.batchuid");
        query.setValue("id", id);
        return _courseMembershipWithUserAndBatchUidDaoSupport.load(query);
      }
      else
      {
        final ExternalSelectQuery query = withUserQuery("load.by.id.heavy");
        query.setValue("id", id);
        return _courseMembershipWithUserDaoSupport.load(query);
      }
    }
    else
    {
      if (withBatchUid)
      {
        final ExternalSelectQuery query = withBatchUidQuery("load.by.id.with.batchuid");
        query.setValue("id", id);
        return _courseMembershipWithBatchUidDaoSupport.load(query);
      }
      else
      {
        return loadById(id);
      }
    }
  }

  /**
   * Loads all CourseMembership objects for the given user ID.
   *
   * @param userId ID of the user to load the course memberships for
   * @param withUser whether or not to load the user object at the same time as the course membership
   * @param onlyAvailable whether or not to filter out courses that are not available
   * @param excludeDisabledCourses whether or not to filter out disabled courses
   * @return List of course memberships for the given user
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByUserId(Id userId, boolean withUser, boolean onlyAvailable,
      boolean excludeDisabledCourses) throws PersistenceRuntimeException
  {
    // The heavy template receives onlyAvailable and excludeDisabledCourses as template variables
    // rather than as criteria.
    if (withUser)
    {
      final ExternalSelectQuery query = withUserQuery("load.by.userid.heavy");
      query.setValue("userId", userId);
      query.setVariable("onlyAvailable", onlyAvailable);
      query.setVariable("excludeDisabledCourses", excludeDisabledCourses);
      return _courseMembershipWithUserDaoSupport.loadList(query);
    }
    else
    {
      // setSingleObject(true) keeps only the membership from each joined row. Without it, rows
      // come back as lists of joined objects, which loadParentToChildStudentMembershipMap relies
      // on.
      final SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "m");
      query.setSingleObject(true);
      CriterionBuilder builder = query.getCriteria().createBuilder("m");
      query.getCriteria().add(builder.equal("UserId", userId));
      query.getCriteria().add(builder.equal("RowStatus", Integer.valueOf(0)));
      // Active memberships are always required; onlyAvailable adds the membership availability
      // flag on top.
      if (onlyAvailable)
      {
        query.getCriteria().add(builder.equal("IsAvailable", Boolean.TRUE));
      }
      // The course table is joined only when its row status must be checked, so the default path
      // reads the membership table alone.
      if (excludeDisabledCourses)
      {
        query.addJoin(JoinType.Inner, CourseDbMap.MAP, "c", "id", "CourseId", false);
        CriterionBuilder courseBuilder = query.getCriteria().createBuilder("c");
        query.getCriteria().add(courseBuilder.equal("RowStatus", Integer.valueOf(0)));
      }
      // Results are ordered by enrollment date ascending, oldest enrollment first.
      OrderBy order = query.getOrderBy();
      order.add(order.ascending("EnrollmentDate"));
      query.setCacheable(true);
      return getDAOSupport().loadList(query);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public List<Id> loadCourseIdsByUser(Id userId) throws PersistenceRuntimeException
  {
    // The query adds bare course Ids rather than memberships to its results, so the double cast
    // through the raw List only relabels the element type.
    LoadCourseIdsByUserQuery query = new LoadCourseIdsByUserQuery(userId);
    return (List<Id>) (List) getDAOSupport().loadList(query);
  }

  /**
   * Loads all the course memberships for a given user based on which roles are passed in.
   *
   * @param userId the ID of the user to query
   * @param serviceLevel the service level to filter by when loading the courses
   * @param roles the roles to use to filter the query results
   * @param verifyCourse whether or not to verify the rowstatus of the Courses being loaded
   * @return the courses for the given user filtered by course membership role
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByUserIdAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles, boolean verifyCourse)
      throws PersistenceRuntimeException
  {
    // Membership availability and RowStatus 0 are always required, and the course is always
    // inner-joined. Memberships with no matching course row are therefore dropped even when
    // verifyCourse is false.
    final SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "m");
    query.setSingleObject(true);
    CriterionBuilder builder = query.getCriteria().createBuilder("m");
    // A null roles list skips role filtering entirely; a non-null list becomes an IN over its role
    // identifiers.
    if (roles != null)
      query.getCriteria().add(builder.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));
    query.getCriteria().add(builder.equal("UserId", userId));
    query.getCriteria().add(builder.equal("IsAvailable", Boolean.TRUE));
    query.getCriteria().add(builder.equal("RowStatus", Integer.valueOf(0)));
    query.addJoin(JoinType.Inner, CourseDbMap.MAP, "c", "id", "CourseId", false);
    CriterionBuilder courseBuilder = query.getCriteria().createBuilder("c");
    // verifyCourse adds the course RowStatus 0 check, and a non-null serviceLevel restricts the
    // course's service level type.
    if (verifyCourse)
      query.getCriteria().add(courseBuilder.equal("RowStatus", Integer.valueOf(0)));
    if (serviceLevel != null)
      query.getCriteria().add(courseBuilder.equal("ServiceLevelType", serviceLevel));
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * This method will load up the CourseMembership from the given <code>batchUID</code>
   * @param batchUID
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  public CourseMembership loadByBatchUID(String batchUID) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // The inner join to the course membership UID map on its membership id means only memberships
    // with a UID row holding this batch UID are found. No row-status filter is applied.
    final SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "m");
    query.setSingleObject(true);

    // associate the CourseMembershipUID as a join
    query.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(CourseMembershipUID.class), "cmuid", "courseMembershipId", "id", false);

    Criteria c = query.getCriteria();
    c.add(c.createBuilder("cmuid").equal("batchUID", batchUID));
    query.setCacheable(true);
    return getDAOSupport().load(query);
  }

  /**
   * This method returns all of the active CourseMembership objects associated with this <code>courseId</code>.
   * @param courseId
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseId(Id courseId, boolean withUser, boolean withBatchUid)
      throws PersistenceRuntimeException
  {
    // Defaults for the full overload: active memberships only, with no user-status, instructor or
    // user-search filtering.
    boolean activeMembershipsOnly = true;
    boolean activeUsersOnly = false;
    boolean instructorRoleOnly = false;
    SearchKey userSearchKey = null;
    SearchOperator userSearchOp = null;
    String userSearchText = null;
    return loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly,
        instructorRoleOnly, userSearchKey, userSearchOp, userSearchText);
  }

  public List<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, boolean withUser, boolean withBatchUid)
        throws PersistenceRuntimeException
    {
      // Same defaults as loadByCourseId, except instructorRoleOnly is true, which becomes an
      // act-as-instructor filter of true.
      boolean activeMembershipsOnly = true;
      boolean activeUsersOnly = false;
      boolean instructorRoleOnly = true;
      SearchKey userSearchKey = null;
      SearchOperator userSearchOp = null;
      String userSearchText = null;
      return loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly,
          instructorRoleOnly, userSearchKey, userSearchOp, userSearchText);
    }

  /**
   * Load all CourseMembership for the course.
   * @param activeMembershipsOnly return only those entries with the rowstatus equal to 0.
   * @param activeUsersOnly return only those with the user.rowstatus equal to 0.
   * @param instructorRoleOnly return only roles that act as instructor.
   * @param userSearchKey user search field
   * @param userSearchOp user search type, such as starts with, contains ...
   * @param userSearchText search text
   * @return List of CourseMembership objects for this course
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseId(final Id courseId, final boolean withUser, final boolean withBatchUid,
      final boolean activeMembershipsOnly, final boolean activeUsersOnly, final boolean instructorRoleOnly,
      final SearchKey userSearchKey, final SearchOperator userSearchOp, final String userSearchText)
      throws PersistenceRuntimeException
  {
    // instructorRoleOnlyToActAsIntructorTo maps false to null rather than Boolean.FALSE. So
    // instructorRoleOnly false means no act-as-instructor filter at all, not a filter for
    // non-instructors. Roles are null, so no role filter applies either.
    List<CourseMembership.Role> roles = null;
    return loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly,
        instructorRoleOnlyToActAsIntructorTo(instructorRoleOnly), userSearchKey, userSearchOp, userSearchText,
        roles, false);
  }

  /**
   * Load all CourseMembership for the course, filtered by the given role bucket.
   * @param activeMembershipsOnly return only those entries with the rowstatus equal to 0.
   * @param activeUsersOnly return only those with the user.rowstatus equal to 0.
   * @param userSearchKey user search field
   * @param userSearchOp user search type, such as starts with, contains ...
   * @param userSearchText search text
   * @param roleBucket the role bucket to filter by, or null for no role filtering
   * @return List of CourseMembership objects for this course
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseId(final Id courseId, final boolean withUser, final boolean withBatchUid,
      final boolean activeMembershipsOnly, final boolean activeUsersOnly, final SearchKey userSearchKey,
      final SearchOperator userSearchOp, final String userSearchText, final CourseMembership.RoleBucket roleBucket)
      throws PersistenceRuntimeException
  {
    // actAsInstructor stays null, meaning no act-as-instructor filter, unless a bucket sets it.
    // excludeRoles turns the role list into a NOT IN, or into != conditions in the template
    // fragment.
    Boolean actAsInstructor = null;
    boolean excludeRoles = false;

    List<CourseMembership.Role> roles = null;
    if(roleBucket!=null)
    {
      // TEACHING keeps only act-as-instructor roles. SUPPORTING keeps roles that do not act as
      // instructor and are neither student nor guest. TAKING keeps student and guest roles with no
      // act-as-instructor filter; as the last case it needs no break. A null bucket applies none
      // of these.
      switch(roleBucket)
      {
        case TEACHING:
          actAsInstructor = true;
          break;
        case SUPPORTING:
        {
          actAsInstructor = false;
          roles = new ArrayList<CourseMembership.Role>();
          roles.add(CourseMembership.Role.STUDENT);
          roles.add(CourseMembership.Role.GUEST);
          excludeRoles=true;
          break;
        }
        case TAKING:
        {
          roles = new ArrayList<CourseMembership.Role>();
          roles.add(CourseMembership.Role.STUDENT);
          roles.add(CourseMembership.Role.GUEST);
        }
      }
    }

    return loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly, actAsInstructor,
        userSearchKey, userSearchOp, userSearchText, roles,excludeRoles);
  }

  /**
   * Load all CourseMembership for the course. When user information is needed, a query joining the
   * course_users and users tables is executed and the users are set on the course membership objects.
   * @param activeMembershipsOnly return only those entries with the rowstatus equal to 0.
   * @param activeUsersOnly return only those with the user.rowstatus equal to 0.
   * @param userSearchKey user search field
   * @param userSearchOp user search type, such as starts with, contains ...
   * @param userSearchText search text
   * @param actAsInstructor Use an equal operator to flag IsActAsInstructor
   * @param roles Use in array
   * @param excludeRoles Exclude roles from list (use roles as a not in construct)
   * @return List of CourseMembership objects for this course
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseId(final Id courseId, final boolean withUser, final boolean withBatchUid,
      final boolean activeMembershipsOnly, final boolean activeUsersOnly, final Boolean actAsInstructor,
      final SearchKey userSearchKey, final SearchOperator userSearchOp, final String userSearchText,
      final List<CourseMembership.Role> roles,final boolean excludeRoles)
      throws PersistenceRuntimeException
  {
    // Both criteria strings are null when there is nothing to filter on. The user criteria is also
    // null when the key or operator is not one getUserSearchCriteria handles.
    String userSearchCriteria = getUserSearchCriteria(userSearchKey, userSearchOp, userSearchText);

    String rolesSearchCriteria = getRolesSearchCriteria(roles,excludeRoles);

    // The light branch runs only when nothing from the users table is needed: no user objects, no
    // user row-status filter and no usable user search. Otherwise a heavy template runs even when
    // withUser is false, so user objects are loaded and set anyway.
    if (!withUser && !activeUsersOnly && null == userSearchCriteria)
    {
      if (withBatchUid)
      {
        // The batch-UID template takes the role and act-as-instructor filters as SQL fragments in
        // template variables, not as criteria.
        final ExternalSelectQuery query = withBatchUidQuery("load.by.courseid.with.batchuid");
        setVariablesForExternalQuery(query, courseId, activeMembershipsOnly, actAsInstructor, rolesSearchCriteria);
        return _courseMembershipWithBatchUidDaoSupport.loadList(query);
      }
      else if (null != actAsInstructor)
      {
        // Joins course roles on the role identifier so IsActAsInstructor can be tested. This path
        // filters roles with criteria built from the roles list rather than from
        // rolesSearchCriteria, and it adds no ordering.
        SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
        Join crJoin = query.addJoin(JoinType.Inner, CourseRoleDbMap.MAP, "cr", "Identifier", "Role", false);
        crJoin.getCriteria().add(crJoin.getCriteria().equal("IsActAsInstructor", actAsInstructor));
        addQueryCriteria(query, courseId, activeMembershipsOnly, roles,excludeRoles);
        query.setSingleObject(true);
        query.setCacheable(true);
        return getDAOSupport().loadList(query);
      }
      else
      {
        // No act-as-instructor filter is needed here, so the membership table is read alone and
        // ordered by enrollment date.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
        addQueryCriteria(query, courseId, activeMembershipsOnly, roles,excludeRoles);
        query.addOrderBy("EnrollmentDate");
        query.setCacheable(true);
        return getDAOSupport().loadList(query);
      }
    }
    else
    {
      if (withBatchUid)
      {
        // Heavy templates receive every filter as template variables, including user status and
        // user search.
        final ExternalSelectQuery query = withUserAndBatchUidQuery("load.by.courseid.heavy.with.batchuid");
        setVariablesForExternalQuery(query, courseId, activeMembershipsOnly, activeUsersOnly, actAsInstructor,
            userSearchCriteria, rolesSearchCriteria);
        return _courseMembershipWithUserAndBatchUidDaoSupport.loadList(query);
      }
      else
      {
        final ExternalSelectQuery query = withUserQuery("load.by.courseid.heavy");
        setVariablesForExternalQuery(query, courseId, activeMembershipsOnly, activeUsersOnly, actAsInstructor,
            userSearchCriteria, rolesSearchCriteria);
        return _courseMembershipWithUserDaoSupport.loadList(query);
      }
    }
  }

  /**
   * true becomes Boolean.TRUE and false becomes null, which the loaders treat as no
   * act-as-instructor filter.
   */
  private Boolean instructorRoleOnlyToActAsIntructorTo(final boolean instructorRoleOnly)
  {
    return instructorRoleOnly ? Boolean.valueOf(true) : null;
  }

  /**
   * Uses the query's default builder with no alias, so column names resolve against the query's
   * main membership map. Course and, optionally, RowStatus 0 are always checked; a null or empty
   * roles list adds no role condition. Example: roles STUDENT and GUEST with excludeRoles true
   * adds NOT (Role IN (student id, guest id)).
   */
  private void addQueryCriteria(SelectQuery query, final Id courseId,
      final boolean activeMembershipsOnly, List<CourseMembership.Role> roles,boolean excludeRoles)
  {
    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    query.getCriteria().add(criterionBuilder.equal("CourseId", courseId));
    if (activeMembershipsOnly)
    {
      query.getCriteria().add(criterionBuilder.equal("RowStatus", Integer.valueOf(0)));
    }
    if (null != roles && roles.size() > 0)
    {
      if(excludeRoles)
        query.getCriteria().add(criterionBuilder.not(criterionBuilder.in("Role", CourseMembership.getRoleIdentifers(roles).toArray())));
      else
        query.getCriteria().add(criterionBuilder.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));
    }
  }

  /**
   * Each optional filter sets both an activate flag and its SQL fragment. An absent filter leaves
   * both variables unset, while courseId and activeMembershipsOnly are always supplied.
   */
  private void setVariablesForExternalQuery(final ExternalSelectQuery query, final Id courseId,
      final boolean activeMembershipsOnly, Boolean actAsInstructor, final String rolesSearchCriteria)
  {
    query.setValue("courseId", courseId);
    query.setVariable("activeMembershipsOnly", activeMembershipsOnly);
    if (null != rolesSearchCriteria)
    {
      query.setVariable("activateRolesSearch", true);
      query.setVariable("rolesSearchCriteria", rolesSearchCriteria);
    }
    if (null != actAsInstructor)
    {
      query.setVariable("activateActAsInstructor", true);
      query.setVariable("actAsInstructor", getActAsIntructorSearchCriteria(actAsInstructor));
    }

  }

  /**
   * Sets the shared course, membership, role and instructor variables through the shorter
   * overload. It then adds the user-status flag and the optional user-search fragment that the
   * heavy templates read.
   */
  private void setVariablesForExternalQuery(final ExternalSelectQuery query, final Id courseId,
      final boolean activeMembershipsOnly, final boolean activeUsersOnly, Boolean actAsInstructor,
      final String userSearchCriteria, final String rolesSearchCriteria)
  {
    setVariablesForExternalQuery(query, courseId, activeMembershipsOnly, actAsInstructor, rolesSearchCriteria);
    query.setVariable("activeUsersOnly", activeUsersOnly);
    if (null != userSearchCriteria)
    {
      query.setVariable("activateUserSearch", true);
      query.setVariable("userSearchCriteria", userSearchCriteria);
    }
  }

  private String getUserSearchCriteria(final SearchKey userSearchKey, final SearchOperator userSearchOp,
      final String userSearchText)
  {
    // A search is considered only when there is a key, an operator from the default search-bar
    // set, and either text or an operator that needs no input. The switches below can still turn
    // it off for keys or operators they do not list.
    boolean activateUserSearch = (null != userSearchKey
        && SearchOperator.getDefaultSearchBarOperators().contains(userSearchOp) && (null != userSearchText || !userSearchOp
        .requiresInput()));
    String sqlUserSearchKey = "";
    String sqlUserSearchOp = "";
    // When StringUtil.isEmpty reports the text empty, an empty string is used, so the
    // concatenation below never inserts the word null.
    String sqlUserSearchText = StringUtil.isEmpty(userSearchText) ? "" : userSearchText;
    String userSearchCriteria = null;
    if (activateUserSearch)
    {
      // Maps the search key to a users-table column. Any other key disables the search, and the
      // method then returns null.
      switch (userSearchKey)
      {
        case GivenName:
          sqlUserSearchKey = "firstname";
          break;
        case FamilyName:
          sqlUserSearchKey = "lastname";
          break;
        case UserName:
          sqlUserSearchKey = "user_id";
          break;
        case Email:
          sqlUserSearchKey = "email";
          break;
        default:
          activateUserSearch = false;
      }
    }
    if (activateUserSearch)
    {
      // Contains wraps the text in % on both sides and StartsWith appends one, both using like.
      // Equals uses = with the text unchanged. NotBlank ignores the text and compares against a
      // single space with !=. Any other operator disables the search.
      switch (userSearchOp)
      {
        case Contains:
          sqlUserSearchOp = "like";
          sqlUserSearchText = "%" + sqlUserSearchText + "%";
          break;
        case Equals:
          sqlUserSearchOp = "=";
          break;
        case StartsWith:
          sqlUserSearchOp = "like";
          sqlUserSearchText = sqlUserSearchText + "%";
          break;
        case NotBlank:
          sqlUserSearchOp = "!=";
          sqlUserSearchText = " ";
          break;
        default:
          activateUserSearch = false;
      }
    }
    // Column and text are both upper-cased, so the match ignores case. Example: key FamilyName,
    // operator StartsWith and text o'b give upper(u.lastname) like 'O''B%'.
    if (activateUserSearch)
    {
      // quotes are doubled so the search text stays inside the SQL string literal
      userSearchCriteria = "upper(u." + sqlUserSearchKey + ") " + sqlUserSearchOp + " '"
          + sqlUserSearchText.toUpperCase().replace("'", "''") + "'";
    }

    return userSearchCriteria;
  }

  /**
   * Method to return a formatted string of roles used in queries
   *
   * @param roles The roles to convert
   * @param excludeRoles whether the roles are excluded instead of included
   * @return Returns a string in the form of " (role = 'X' or role = 'Y' ) ", or null when no roles are given
   */
  private String getRolesSearchCriteria(List<CourseMembership.Role> roles, boolean excludeRoles)
  {
    // Returns null for a null or empty list, which leaves the template's role search off. Example
    // with identifiers A and B: the included form is (role = 'A' or role = 'B' ), and the excluded
    // form is (role != 'A' and role != 'B' ).
    String rolesSearchCriteria = null;
    if (CollectionUtils.isNotEmpty(roles))
    {
      StringBuilder sb = new StringBuilder(" (");
      if(excludeRoles)
      {
        sb.append(String.format("role != '%s' ", roles.get(0).getIdentifier()));
        for (int i = 1; i < roles.size(); i++)
        {
          sb.append(String.format("and role != '%s' ", roles.get(i).getIdentifier()));
        }
      }
      else
      {
        sb.append(String.format("role = '%s' ", roles.get(0).getIdentifier()));
        for (int i = 1; i < roles.size(); i++)
        {
          sb.append(String.format("or role = '%s' ", roles.get(i).getIdentifier()));
        }
      }
      sb.append(") ");
      rolesSearchCriteria = sb.toString();
    }
    return rolesSearchCriteria;
  }

  /**
   * Returns a condition on cr.act_as_instructor_ind, so it only fits templates that alias the
   * course role table as cr. true gives the = 'Y' form and false gives the != 'Y' form.
   */
  private String getActAsIntructorSearchCriteria(boolean actAsInstructor)
  {
    String rolesSearchCriteria = null;
    if (actAsInstructor)
    {
      rolesSearchCriteria = "cr.act_as_instructor_ind = 'Y'";
    }
    else
    {
      rolesSearchCriteria = "cr.act_as_instructor_ind != 'Y'";
    }
    return rolesSearchCriteria;
  }

  /**
   * This method loads up the course membership count for a course by dynamically filtering
   * possible <code>UserSearch</code> parameter values and <code>activeMembershipsOnly</code>.
   * @param courseId
   * @param activeMembershipsOnly set to true to load up course membership counts for ONLY rowStatus = 0
   * @param activeUsersOnly set to true to load up course membership counts for ONLY rowStatus = 0
   * @param instructorRoleOnly
   * @param userSearchKey
   * @param userSearchOp
   * @param userSearchText
   * @return
   * @throws PersistenceRuntimeException
   */
  public long loadCountByCourseIdWithUserSearch(final Id courseId, final boolean activeMembershipsOnly,
      final boolean activeUsersOnly, final boolean instructorRoleOnly, final SearchKey userSearchKey,
      final SearchOperator userSearchOp, final String userSearchText) throws PersistenceRuntimeException
  {
    // needsUsersTable is set only when a user-status filter or a user search needs the users
    // table; plain counts leave it unset. instructorRoleOnly is passed through as a plain boolean
    // here, unlike the loaders, which turn it into a nullable flag. getFirstLong is given 0L as
    // its default value.
    String userSearchCriteria = getUserSearchCriteria(userSearchKey, userSearchOp, userSearchText);
    final ExternalSelectQuery query = withUserQuery("load.count.by.courseid");
    query.setValue("courseId", courseId);
    query.setVariable("activeMembershipsOnly", activeMembershipsOnly);
    if (activeUsersOnly || null != userSearchCriteria)
    {
      query.setVariable("needsUsersTable", true);
      query.setVariable("activeUsersOnly", activeUsersOnly);
      if (null != userSearchCriteria)
      {
        query.setVariable("activateUserSearch", true);
        query.setVariable("userSearchCriteria", userSearchCriteria);
      }
    }
    query.setVariable("instructorRoleOnly", instructorRoleOnly);
    return ExternalQueryPatterns.getFirstLong(query, 0L);
  }

  /**
   * This method loads up the course membership count for a course by dynamically filtering
   * possible <code>UserSearch</code> parameter values and <code>activeMembershipsOnly</code>.
   * It will also group results using the given group by criteria. The <code>CourseMembership.CourseMembershipCount</code>
   * inner class should be used for interpreting the results.
   * @param courseId
   * @param activeMembershipsOnly set to true to load up course membership counts for ONLY rowStatus = 0
   * @param activeUsersOnly set to true to load up course membership counts for ONLY rowStatus = 0
   * @param instructorRoleOnly
   * @param userSearchKey
   * @param userSearchOp
   * @param userSearchText
   * @param groupByCriteria proper syntax is:  group by <code>expression</code>.  Note: this parameter must be provided
   * @param groupBySelect proper syntax is:  select <code>expression</code>, count(cu.pk1).  Note: this parameter
   * must be provided.
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership.CourseMembershipCount> loadCountsByCourseIdWithUserSearchGroupBy(final Id courseId,
      final boolean activeMembershipsOnly, final boolean activeUsersOnly, final boolean instructorRoleOnly,
      final SearchKey userSearchKey, final SearchOperator userSearchOp, final String userSearchText,
      final String groupByCriteria, final String groupBySelect) throws PersistenceRuntimeException
  {
    // Builds the same variables as loadCountByCourseIdWithUserSearch, then adds the caller's
    // group-by and select fragments, which go into the template as given.
    String userSearchCriteria = getUserSearchCriteria(userSearchKey, userSearchOp, userSearchText);
    final ExternalSelectQuery query = withUserQuery("select.counts.by.courseid.groupby");
    query.setValue("courseId", courseId);
    query.setVariable("activeMembershipsOnly", activeMembershipsOnly);
    if (activeUsersOnly || null != userSearchCriteria)
    {
      query.setVariable("needsUsersTable", true);
      query.setVariable("activeUsersOnly", activeUsersOnly);
      if (null != userSearchCriteria)
      {
        query.setVariable("activateUserSearch", true);
        query.setVariable("userSearchCriteria", userSearchCriteria);
      }
    }
    query.setVariable("instructorRoleOnly", instructorRoleOnly);
    // Both fragments are required. If either is null, no query runs and a
    // PersistenceRuntimeException is thrown.
    if (groupByCriteria != null && groupBySelect != null)
    {
      query.setVariable("groupByCriteria", groupByCriteria);
      query.setVariable("groupBySelect", groupBySelect);
      return ExternalQueryPatterns.getSelectCountGroupBy(query);
    }
    else
    {
      throw new PersistenceRuntimeException("no group by criteria");
    }
  }

  public List<CourseMembership> loadExplicitlyDisabledByCourseId(Id courseId) throws PersistenceRuntimeException
  {
    // Selects this course's memberships with RowStatus 2 and no other filter.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("RowStatus", 2);
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  public List<CourseMembership> loadByCourseIdAndRole(Id courseId, Role role, boolean withUser)
      throws PersistenceRuntimeException
  {
    // The heavy branch binds the role identifier wrapped in a StringWrapper with true. The light
    // branch filters RowStatus 0 itself and orders by enrollment date.
    if (withUser)
    {
      final ExternalSelectQuery query = withUserQuery("load.by.courseid.and.role.heavy");
      query.setValue("courseId", courseId);
      query.setValue("roleId", new StringWrapper(role.getIdentifier(), true));
      return _courseMembershipWithUserDaoSupport.loadList(query);
    }
    else
    {
      final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
      query.addWhere("CourseId", courseId);
      query.addWhere("Role", role.getIdentifier());
      query.addWhere("RowStatus", 0);
      query.addOrderBy("EnrollmentDate");
      query.setCacheable(true);
      return getDAOSupport().loadList(query);
    }
  }

  public List<Id> loadIdsByCourseIdAndRole(Id courseId, CourseMembership.Role role)
  {
    // Hand-written SQL joining course_users to users, so only active memberships of active users
    // count. The role condition and its second parameter are added together; a null role leaves a
    // single parameter and returns every role.
    final StringBuilder sql = new StringBuilder(
        "select cu.pk1 from course_users cu inner join users u on (cu.users_pk1 = u.pk1) where cu.crsmain_pk1=? and cu.row_status = 0 and u.row_status = 0");
    if (role != null)
      sql.append(" and cu.role=? ");
    final JdbcQueryHelper query = new JdbcQueryHelper(sql.toString());
    query.setId(1, courseId);
    if (role != null)
      query.setNString(2, role.getIdentifier());
    // Ids are built with the membership data type from the selected cu.pk1 column.
    return query.<Id> getAllIds(CourseMembership.DATA_TYPE);
  }

  public List<CourseMembership> loadByCourseIdAndRoles(final Id courseId, final List<Role> roles)
      throws PersistenceRuntimeException
  {
    // Active memberships in the course whose role is in the given list, oldest enrollment first.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    Criteria crit = query.getCriteria();

    crit.add(crit.equal("CourseId", courseId));
    crit.add(crit.equal("RowStatus", Integer.valueOf(0)));
    crit.add(crit.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));

    query.addOrderBy("EnrollmentDate");
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  public List<CourseMembership> loadNonStudentsAndGuests(Id courseId) throws PersistenceRuntimeException
  {
    // Two not-equal criteria drop students and guests. Every other active role in the course is
    // returned, unordered.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    Criteria crit = query.getCriteria();

    crit.add(crit.equal("CourseId", courseId));
    crit.add(crit.equal("RowStatus", Integer.valueOf(0)));
    crit.add(crit.notEqual("Role", CourseMembership.Role.STUDENT.getIdentifier()));
    crit.add(crit.notEqual("Role", CourseMembership.Role.GUEST.getIdentifier()));

    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * load CourseMemberships of a GROUP in a COURSE.
   *
   * @param courseId
   * @param groupId
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId) throws PersistenceRuntimeException
  {
    // The inner join to group memberships on the membership id keeps only members of the given
    // group. No RowStatus filter is applied to the course membership.
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
    Join gMJoin = query.addJoin(JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "courseMembershipId", "id", false);
    gMJoin.getCriteria().add(gMJoin.getCriteria().equal("groupId", groupId));
    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("CourseId", courseId);
    query.getCriteria().add(courseIdCriterion);
    query.setSingleObject(true);
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  public CourseMembership loadByCourseAndUserIdWithUser(Id courseId, Id userId) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    // Defaults to any availability and RowStatus 0.
    return loadByCourseAndUserIdWithUser(courseId, userId, Boolean.FALSE, 0);
  }

  public CourseMembership loadByCourseAndUserIdWithUser(final Id courseId, final Id userId,
      final boolean onlyAvailable, int rowStatus) throws KeyNotFoundException, PersistenceRuntimeException
  {
    final ExternalSelectQuery query = withUserQuery("load.by.courseid.and.userid.heavy");
    query.setValue("userId", userId);
    query.setValue("courseId", courseId);
    query.setVariable("availableMembershipsOnly", Boolean.valueOf(onlyAvailable));
    // onlyAvailable forces rowStatus to 0. IGNORE_ROW_STATUS turns the status condition off
    // through useStatusCondition, although the value is still bound. Example: onlyAvailable false
    // with rowStatus -1 sets useStatusCondition false; onlyAvailable true with rowStatus -1 sets
    // it true, with 0 bound.
    if (onlyAvailable)
    {
      rowStatus = 0;
    }

    boolean useStatusCondition = !(rowStatus == IGNORE_ROW_STATUS);
    query.setVariable("useStatusCondition", Boolean.valueOf(useStatusCondition));
    query.setValue("rowStatus", Integer.valueOf(rowStatus));
    return _courseMembershipWithUserDaoSupport.load(query);
  }

  public CourseMembership loadByCourseUserStatusAvailable(final Id courseId, final Id userId,
      final boolean onlyAvailable, int rowStatus) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Follows the same status rules as loadByCourseAndUserIdWithUser, but with criteria and no
    // user object. onlyAvailable adds IsAvailable and resets rowStatus to 0, and RowStatus is
    // added only when rowStatus is not IGNORE_ROW_STATUS. Example: onlyAvailable false with
    // rowStatus 2 adds RowStatus = 2.
    final SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    if (onlyAvailable)
    {
      query.addWhere("IsAvailable", Boolean.TRUE);
      rowStatus = 0;
    }
    if (rowStatus != IGNORE_ROW_STATUS)
    {
      query.addWhere("RowStatus", rowStatus);
    }
    query.setCacheable(true);
    return getDAOSupport().load(query);
  }

  @SuppressWarnings("unchecked")
  public Map<CourseMembership, CourseMembership> loadParentToChildStudentMembershipMap(Id childCourseId)
      throws PersistenceRuntimeException
  {
    Map<CourseMembership, CourseMembership> map = new HashMap<CourseMembership, CourseMembership>();

    // A self-join of the membership table. cu1 is a student membership whose ChildCourseId is the
    // given course; cu2 is the same user's active membership in that child course.
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu1");
    Join join = query.addJoin(JoinType.Inner, CourseMembershipDbMap.MAP, "cu2", "UserId", "UserId", true);

    Criteria c = query.getCriteria();
    c.add(join.getCriteria().equal("CourseId", new Reference("cu1", "ChildCourseId")));

    c.add(c.createBuilder("cu1").equal("Role", CourseRole.Ident.Student.getIdentifier()));
    c.add(c.createBuilder("cu1").equal("ChildCourseId", childCourseId));
    c.add(c.createBuilder("cu2").equal("RowStatus", Integer.valueOf(0)));
    query.setCacheable(true);

    List<?> results;
    try
    {
      // setSingleObject is not called, so each result is a two-element list, cu1 then cu2, which
      // become the map key and value.
      results = getDAOSupport().loadList(query);
    }
    catch (PersistenceRuntimeException e)
    {
      // Any PersistenceRuntimeException makes the method return null rather than an empty map, so
      // callers have to check for null.
      return null;
    }
    for (Object result : results)
    {
      List<Object> resultList = (List<Object>) result;// the list always hold 2 elements
      map.put((CourseMembership) resultList.get(0), (CourseMembership) resultList.get(1));
    }

    return map;
  }

  public Id loadUserIdByCourseMembershipId(Id id) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Mapping only id and UserId limits the select to those two columns. The loaded membership is
    // partial and is used only for its user id.
    String[] courseMembershipFields = { "id", "UserId" };
    FilteredDbObjectMap filteredMap = new FilteredDbObjectMap(CourseMembershipDbMap.MAP, courseMembershipFields);

    SimpleSelectQuery query = new SimpleSelectQuery(filteredMap);
    query.addWhere("id", id);

    return getDAOSupport().load(query).getUserId();
  }

  @SuppressWarnings("unchecked")
  public Map<Id, Id> loadIdByCourseIdQuery(Id courseId) throws PersistenceRuntimeException
  {
    // Delegates to LoadIdByCourseIdQuery, which adds one single-entry map per row, from user Id to
    // membership Id.
    LoadIdByCourseIdQuery query = new LoadIdByCourseIdQuery(courseId);
    return (Map<Id, Id>) (Object) getDAOSupport().loadList(query);
  }

  /**
   * Load course memberships based on masterCourseId and childCourseId
   *
   * @param masterCourseId
   * @param childCourseId
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseIdAndChildCourseId(Id masterCourseId, Id childCourseId)
      throws PersistenceRuntimeException
  {
    // Active memberships in the master course that carry the given child course id, oldest
    // enrollment first.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", masterCourseId);
    query.addWhere("ChildCourseId", childCourseId);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("EnrollmentDate");
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * Load all explicitly disabled CourseMembership object for the specified master course
   * and child course.
   *
   * @param  masterCourseId the Id of the master course
   * @param  childCourseId  the Id of the child course
   * @return the matched CourseMemberships
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadExplicitlyDisabledByCourseIdAndChildCourseId(Id masterCourseId, Id childCourseId)
      throws PersistenceRuntimeException
  {
    // Same as loadExplicitlyDisabledByCourseId, but also matched on ChildCourseId.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", masterCourseId);
    query.addWhere("ChildCourseId", childCourseId);
    query.addWhere("RowStatus", 2);
    query.setCacheable(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * Load course membership based on childCourseId and the Id of the parent course
   * membership, as opposed to the user Id.
   *
   * @param childCourseId
   * @param parentCourseMembershipId
   * @return
   * @throws PersistenceRuntimeException
   */
  public CourseMembership loadByChildCourseIdAndParentCourseMembershipId(Id childCourseId, Id parentCourseMembershipId)
      throws KeyNotFoundException, PersistenceRuntimeException
  {
    // The subquery selects the UserId of the membership with the given id, so the outer query
    // finds that same user's membership in the child course. No RowStatus filter applies on either
    // side.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP, "cm");
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("cm").equal("CourseId", childCourseId));
    DbObjectMapSubquery subq = new DbObjectMapSubquery(query, CourseMembershipDbMap.MAP, "cm1", "UserId");
    Criteria csq = subq.getCriteria();
    csq.add(c.createBuilder("cm1").equal("id", parentCourseMembershipId));
    c.add(c.in("UserId", subq));
    query.setCacheable(true);
    return getDAOSupport().load(query);
  }

  public CourseMembership loadByCourseAndUserIdFromDB(Id courseId, Id userId) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    // Unlike the sibling loaders, this query is not marked cacheable. It still requires RowStatus
    // 0.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", Integer.valueOf(0));
    return getDAOSupport().load(query);
  }

  public List<CourseMembership> loadByCourseIdWithUserInfoOnlyActiveUsers(Id courseId) throws PersistenceRuntimeException
  {
    // All filtering lives in the named template; only the course id is bound.
    final ExternalSelectQuery query = withUserQuery("load.for.enabled.users.by.courseid.lite");
    query.setValue("courseId", courseId);
    return _courseMembershipWithUserDaoSupport.loadList(query);
  }

  /**
   * Load course course memberships based on CourseId, Enabled CourseId, Role and Enabled User info
   * @param courseId
   * @param role
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<CourseMembership> loadByCourseIdAndRoleOnlyActiveUsers(Id courseId, Role role)
      throws PersistenceRuntimeException
  {
    // Defaults onlyAvailable to false.
    return loadByCourseIdAndRoleOnlyActiveUsers(courseId, role, Boolean.FALSE);
  }
  public List<CourseMembership> loadByCourseIdAndRoleOnlyActiveUsers(Id courseId, Role role, boolean onlyAvailable)
  throws PersistenceRuntimeException
{
  // The role identifier is bound through a StringWrapper as in loadByCourseIdAndRole, and
  // onlyAvailable is passed as a template variable.
  final ExternalSelectQuery query = withUserQuery("load.for.enabled.users.by.courseid.and.role.heavy");
  query.setValue("courseId", courseId);
  query.setValue("roleId", new StringWrapper(role.getIdentifier(), true));
  query.setVariable("onlyAvailable", Boolean.valueOf(onlyAvailable));
  return _courseMembershipWithUserDaoSupport.loadList(query);
}

  /**
   * Returns the active instructors for the given user's courses, keyed by course id and sorted by instructor family name
   *
   * @param userId the user loading the course list
   * @return map of course id to active instructors
   * @throws PersistenceRuntimeException
   */
  public Map<Id, List<User>> loadActiveInstructorsByUser(Id userId) throws PersistenceRuntimeException
  {
    Map<Id, List<User>> courseIdToInstructorMap = new HashMap<Id, List<User>>();
    // The filtered maps limit both objects to the fields in COURSE_MEM_FIELDS and USER_FIELDS. The
    // plain support runs the query, while the user transformer still attaches each user.
    ExternalSelectQuery query = withUserQuery("load.enabled.instructors.by.user", COURSE_MEM_MAP, USER_MAP);
    query.setValue("userId", userId);
    query.setCacheable(true);
    List<CourseMembership> courseMems = getDAOSupport().loadList(query);
    // Sort by instructor family name
    InstructorNameComparator comparator = new InstructorNameComparator(true);
    // Sorting before grouping leaves each course's list in family-name order, because entries are
    // appended in sorted order. The comparator throws IllegalArgumentException when either
    // membership lacks a user, which aborts this load.
    Collections.sort(courseMems, comparator);

    for (CourseMembership courseMem : courseMems)
    {
      Id courseId = courseMem.getCourseId();
      User instructor = courseMem.getUser();

      // The first membership seen for a course creates its list. Putting an existing list back
      // again stores the same object, so nothing is lost.
      List<User> instrNameList = courseIdToInstructorMap.get(courseId);
      if (instrNameList == null)
      {
        instrNameList = new ArrayList<User>();
      }
      instrNameList.add(instructor);
      courseIdToInstructorMap.put(courseId, instrNameList);
    }
    return courseIdToInstructorMap;
  }

  public void persistLastAccess(final CourseMembership target) throws PersistenceRuntimeException
  {
    // Writes only last_access_date for the target's id, using executeWithoutEvict, so cached
    // membership entries are left in place.
    final UpdateLastAccessTimeQuery q = new UpdateLastAccessTimeQuery(target.getId(), target.getLastAccessDate());
    getDAOSupport().executeWithoutEvict(q);
  }

  @Override
  public void deleteById(final Id id) throws PersistenceRuntimeException
  {
    // Checked before anything else, so a caller without the permission changes nothing.
    SecurityUtil.checkPermission(DELETE_PERMISSION);

    try
    {
      // A true result ends the method with no cleanup, procedure call or eviction done here.
      final boolean isMember = CourseCourseManagerFactory.getInstance().removeCrossListCourseMembership(id);

      // if the membership doesn't come from a member course, it
      // must come from the original course, do clean up
      if (!isMember)
      {
        // delete individual blog entries and attempt files
        performDeleteCourseMembershipCleanup(id);

        // now call the stored procedure to clean up the users and all their
        // associated data
        final AuditContainer container = ContextManagerFactory.getInstance().getContext().getAuditContainer();
        // course_users_rm receives the membership id, the modifier id and the modifier IP from the
        // audit container, bound in that order as parameters 1 to 3.
        final StoredProcedureQuery query = new StoredProcedureQuery("course_users_rm", new String[] {"p1", "modifier_pk1",
            "modifier_ip"})
        {
          @Override
          protected void marshallParams(final CallableStatement stmt) throws SQLException
          {
            Bb5Util.setId(stmt, 1, id);
            Bb5Util.setId(stmt, 2, container.getModifierId());
            DbUtil.setString(stmt, 3, container.getModifierIPAddress());
          }
        };

        // delete runs the procedure for this id. The with-user support's cached entry for the id
        // is then evicted separately.
        getDAOSupport().delete(id, query);
        _courseMembershipWithUserDaoSupport.evict(id);
      }
    }
    catch (PersistenceException pe)
    {
      // Checked persistence failures from inside the try are rethrown wrapped in the unchecked
      // PersistenceRuntimeException.
      throw new PersistenceRuntimeException(pe);
    }
  }

  /**
   * This method will delete all of the CourseMembership objects associated with
   * this <code>courseId</code>
   *
   * @param courseId
   * @throws PersistenceRuntimeException
   */
  public void deleteByCourseId(final Id courseId) throws PersistenceRuntimeException
  {
    SecurityUtil.checkPermission(DELETE_PERMISSION);

    // A DeleteProcedureQuery over the membership map with CourseId as its parameter. The whole
    // with-user cache is cleared, since the ids of the deleted rows are not known here.
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseMembershipDbMap.MAP);
    query.addParameter("CourseId", courseId);
    getDAOSupport().delete(query);
    _courseMembershipWithUserDaoSupport.evictAll();
  }

  /**
   * This method will delete the CourseMembership objects with a <code>batchUID</code> that
   * matches the given <code>batchUID</code>
   *
   * @param batchUID
   * @throws PersistenceRuntimeException
   */
  public void deleteByBatchUID(String batchUID) throws PersistenceRuntimeException
  {
    // Deletes memberships whose id appears in a subquery that joins memberships to their UID rows
    // holding the given batch UID.
    DeleteQuery query = new DeleteQuery(CourseMembershipDbMap.MAP);

    // build the inner sub query
    DbObjectMapSubquery sq = new DbObjectMapSubquery(query, CourseMembershipDbMap.MAP, "cm", "id");
    sq.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(CourseMembershipUID.class), "cmuid", "courseMembershipId", "id", false);
    Criteria sqc = sq.getCriteria();
    sqc.add(sqc.createBuilder("cmuid").equal("batchUID", batchUID));


    // add the inner sub query
    Criteria dqc = query.getCriteria();
    dqc.add(dqc.in("id", sq));

    getDAOSupport().delete(query);
    _courseMembershipWithUserDaoSupport.evictAll();
  }

  /**
   * This method will delete all of the CourseMembership objects matching
   * the given <code>courseId</code> and <code>userId</code>.
   *
   * @param courseId
   * @param userId
   * @throws PersistenceRuntimeException
   */
  public void deleteByCourseIdAndUserId(final Id courseId, final Id userId) throws PersistenceRuntimeException
  {
    SecurityUtil.checkPermission(DELETE_PERMISSION);

    // Course and user together select the rows to delete; the whole with-user cache is cleared
    // afterwards.
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseMembershipDbMap.MAP);
    query.addParameter("CourseId", courseId);
    query.addParameter("UserId", userId);
    getDAOSupport().delete(query);
    _courseMembershipWithUserDaoSupport.evictAll();
  }

  @Override
  public void persist(final CourseMembership target) throws PersistenceRuntimeException
  {
    SecurityUtil.checkPermission(PERSIST_PERMISSION);

    // Decided before the transaction runs, because the notification branch after it depends on
    // whether this was an insert.
    boolean inserted = PersistUtil.willRequireInsert(target, CourseMembershipDbMap.MAP);
    boolean roleChanged = false;
    // For an update, the stored row is read first so a role change can be detected before it is
    // overwritten. A missing row leaves roleChanged false.
    if (!inserted)
    {
      // detect role change for this target
      try
      {
        final CourseMembership old = loadById(target.getId());
        roleChanged = !old.getRole().equals(target.getRole());
      }
      catch (final KeyNotFoundException knfe)
      {
        // no corresponding old object, keep going
      }
    }

    try
    {
      // Checked persistence failures and validation failures from the transaction are both wrapped
      // in PersistenceRuntimeException.
      ConnectionManager.getDefaultInstance().performTransaction(new CourseMembershipPersistTransaction(target));
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (ValidationException ve)
    {
      throw new PersistenceRuntimeException(ve);
    }

    // Notifications run only after the transaction completes, and they run privileged. A new
    // enrollment adds recipients, a role change updates them, and an update with no role change
    // sends nothing.
    if (inserted)
    {
      AccessController.doPrivileged(new PrivilegedAction<Object>()
      {
        public Object run()
        {
          InternalNotificationStoreManagerFactory.getInstance().addRecipientsForNewEnrollment(target);
          return null;
        }
      });
    }
    else if (roleChanged)
    {
      AccessController.doPrivileged(new PrivilegedAction<Object>()
      {
        public Object run()
        {
          InternalNotificationStoreManagerFactory.getInstance().updateRecipientsForModifiedEnrollment(target);
          return null;
        }
      });
    }
  }

  public void evictCache()
  {
    // Clears only the default support's cache; the labelled supports keep their entries.
    getDAOSupport().evictAll();
  }

  @Override
  public CourseMembershipDAO withConnection(final Connection con)
  {
    // Narrows the return type so chained calls keep this class's methods. The cast assumes the
    // superclass returns an instance of this class.
    return (CourseMembershipDAO) super.withConnection(con);
  }

  // delete individual blog entries and the attempt files associated with this user
  private void performDeleteCourseMembershipCleanup(final Id id) throws PersistenceRuntimeException
  {
    try
    {
      // Blog entries are deleted first, then the attempt files for every attempt of every outcome
      // of this membership. A failure removing one attempt's files is logged and the loop goes on.
      // Any other exception stops the cleanup and is rethrown wrapped in
      // PersistenceRuntimeException.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {

          BlogManagerFactory.getInstanceNoTransaction().deleteIndividualBlogEntries(id);
          AssignmentAttemptManager attemptMgr = AssignmentAttemptManagerFactory.getInstance();
          List<Outcome> outcomes = OutcomeDbLoader.Default.getInstance().loadByCourseUserId(id);
          for (Outcome outcome : outcomes)
          {
            for (Attempt attempt : outcome.getAttempts())
            {
              try
              {
                attemptMgr.removeAttemptFiles(attempt.getId(), outcome.getOutcomeDefinition().getCourseId());
              }
              catch (Exception e)
              {
                LogServiceFactory.getInstance().logError("Some attempt file(s) cannot be removed", e);
              }
            }
          }

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  private ExternalSelectQuery withUserQuery(final String q)
  {
    // Uses the full membership and user maps; the overload loads the template under QUERY_PREFIX
    // plus the name.
    return withUserQuery(q, CourseMembershipDbMap.MAP, UserDbMap.MAP);
  }

  private ExternalSelectQuery withUserQuery(final String q, final DbObjectMap courseMembershipDbMap,
      final DbObjectMap userDbMap)
  {
    // The membership map is the query's main map and the user map is added second. This order
    // matches indices 0 and 1 in CourseMembershipAndUserTransformer, so the two must change
    // together.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().<ExternalSelectQuery> loadSelect(
        QUERY_PREFIX + q, courseMembershipDbMap);
    query.addMap(userDbMap);
    query.setRowTransformer(new CourseMembershipAndUserTransformer());
    return query;
  }

  private ExternalSelectQuery withUserAndBatchUidQuery(final String q)
  {
    return withUserAndBatchUidQuery(q, CourseMembershipDbMap.MAP, UserDbMap.MAP, CourseMembershipUIDDAO.get().getMap());
  }

  private ExternalSelectQuery withUserAndBatchUidQuery(final String q, final DbObjectMap courseMembershipDbMap,
      final DbObjectMap userDbMap, final DbObjectMap courseMembershipUidDbMap)
  {
    // Maps are added in the order membership, user, UID, so
    // CourseMembershipAndUserAndBatchUidTransformer can read them at indices 0, 1 and 2.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().<ExternalSelectQuery> loadSelect(QUERY_PREFIX + q,
        courseMembershipDbMap);
    query.addMap(userDbMap);
    query.addMap(courseMembershipUidDbMap);
    query.setRowTransformer(new CourseMembershipAndUserAndBatchUidTransformer());
    return query;
  }

  private ExternalSelectQuery withBatchUidQuery(final String q)
  {
    return withBatchUidQuery(q, CourseMembershipDbMap.MAP, CourseMembershipUIDDAO.get().getMap());
  }

  private ExternalSelectQuery withBatchUidQuery(final String q, final DbObjectMap courseMembershipDbMap,
      final DbObjectMap courseMembershipUidDbMap)
  {
    // Maps are added membership then UID, which CourseMembershipAndBatchUidTransformer reads at
    // indices 0 and 1.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().<ExternalSelectQuery> loadSelect(QUERY_PREFIX + q,
        courseMembershipDbMap);
    query.addMap(courseMembershipUidDbMap);
    query.setRowTransformer(new CourseMembershipAndBatchUidTransformer());
    return query;
  }

  private void syncAndCheckMasterRecord(final Connection con, final Id courseMembershipId)
      throws PersistenceRuntimeException
  {
    // Calls sync_master_course_user on the transaction's own connection with the membership id and
    // two null ids.
    JdbcQueryHelper syncSP = new JdbcQueryHelper(con, "{call sync_master_course_user(?,?,?)}", true);
    syncSP.setId(1, courseMembershipId);
    syncSP.setId(2, null);
    syncSP.setId(3, null);

    syncSP.execute();

    // Both the default and with-user caches are then cleared entirely, so later loads read the
    // database again after the procedure.
    getDAOSupport().evictAll();
    _courseMembershipWithUserDaoSupport.evictAll();
  }

  // registers a synchronous listener on the named cache, creating the cache if needed
  private void associateCacheElementListener(final String cacheName, final CacheElementListener listener)
  {
    CacheEh cacheEh = CacheEhService.Factory.getInstance().getCache();
    if (!cacheEh.exists(cacheName))
    {
      cacheEh.addCache(cacheName);
    }
    CacheMonitor monitor = CacheMonitorServiceFactory.getInstance().getMonitor(cacheName);
    monitor.addMonitorListener(listener);
    ((CacheMonitorImpl) monitor).getMonitorSupport().setAsync(false);
  }

  /**
   * Takes the membership and user from a joined row, attaches the user, and returns the membership
   * as the row's result.
   */
  private static final class CourseMembershipAndUserTransformer implements RowTransformer
  {
    public Object transformRow(final List<Object> objects)
    {
      CourseMembership membership = (CourseMembership) objects.get(0);
      User user = (User) objects.get(1);
      membership.setUser(user);
      return membership;
    }
  }

  private static final class CourseMembershipAndUserAndBatchUidTransformer implements RowTransformer
  {
    public Object transformRow(final List<Object> objects)
    {
      CourseMembership membership = (CourseMembership) objects.get(0);
      User user = (User) objects.get(1);
      CourseMembershipUID membershipUid = (CourseMembershipUID) objects.get(2);
      membership.setUser(user);
      // A null UID object leaves the membership's batch UID as it was loaded.
      if(null != membershipUid)
        membership.setBatchUID(membershipUid.getBatchUID());
      return membership;
    }
  }

  private static final class CourseMembershipAndBatchUidTransformer implements RowTransformer
  {
    public Object transformRow(final List<Object> objects)
    {
      CourseMembership membership = (CourseMembership) objects.get(0);
      CourseMembershipUID membershipUid = (CourseMembershipUID) objects.get(1);
      // Same null rule as the user-and-UID transformer: with no UID object, the batch UID is not
      // set.
      if(null != membershipUid)
        membership.setBatchUID(membershipUid.getBatchUID());
      return membership;
    }
  }

  /**
   * Returns course Ids, not memberships. Each row becomes a bare course and a bare membership, and
   * the course id is kept only when CourseUtil reports the course available by duration.
   */
  private static final class LoadCourseIdsByUserQuery extends SelectQuery
  {
    private final Id _userId;

    public LoadCourseIdsByUserQuery(final Id userId)
    {
      _userId = userId;
    }

    protected void processRow(final ResultSet rst) throws SQLException, PersistenceException
    {
      Id cId = Bb5Util.unmarshallId(rst, "course_main_pk1", Course.DATA_TYPE, getContainer());
      // Fills only the course fields selected by the SQL below; the duration type is mapped from
      // its stored string to the enum.
      Course bareCourse = new Course();
      bareCourse.setId(cId);
      bareCourse.setDurationType((Course.Duration) CourseDbMap.DURATION_TYPE_MAPPING.stringToEnum(DbUtil.getString(rst,
          "course_main_duration")));
      bareCourse.setStartDate(DbUtil.getCalendar(rst, "course_main_start_date", null));
      bareCourse.setEndDate(DbUtil.getCalendar(rst, "course_main_end_date", null));
      // defaults are used when these columns are null
      final Boolean ht = DbUtil.getBoolean(rst, "crs_main_honor_term_avail_ind", false);
      bareCourse.setHonorTermAvailability(ht);
      final Boolean av = DbUtil.getBoolean(rst, "course_main_available_ind", false);
      bareCourse.setIsAvailable(av);
      final Integer dou = DbUtil.getInteger(rst, "course_main_days_of_use", 0);
      bareCourse.setNumDaysOfUse(dou);

      CourseMembership bareMember = new CourseMembership();
      bareMember.setUserId(_userId);
      bareMember.setEnrollmentDate(DbUtil.getCalendar(rst, "course_users_enrollment_date"));
      bareMember.setCourseId(cId);

      // Evaluated against new Date(), so the same user can get a different list as time passes.
      if (CourseUtil.courseIsAvailableByDuration(false, bareCourse, new Date(), null, bareMember))
      {
        addResult(cId);
      }
    }

    protected Statement prepareStatement(final Connection con) throws SQLException, PersistenceException
    {
      // Selects only available, active memberships in active courses for the one bound user. The
      // column aliases match the names processRow reads.
      String sql = "select c.pk1 as course_main_pk1, " + " c.duration as course_main_duration, "
          + " c.start_date as course_main_start_date, " + " c.end_date as course_main_end_date, "
          + " c.honor_term_avail_ind as crs_main_honor_term_avail_ind, "
          + " cu.enrollment_date as course_users_enrollment_date, " + " c.available_ind as course_main_available_ind, "
          + " c.days_of_use as course_main_days_of_use " + " from course_users cu " + " join course_main c on cu.crsmain_pk1 = c.pk1 "
          + " where cu.available_ind = 'Y' " + " and cu.row_status = 0 and c.row_status = 0 and cu.users_pk1 = ? ";
      PreparedStatement pstmt = con.prepareStatement(sql);
      Bb5Util.setId(pstmt, 1, _userId);
      return pstmt;
    }
  }

  /**
   * Orders by family name using LocalizationUtil's comparison, with true passed as the third
   * argument. Ascending or descending order is set through the flag given to BaseComparator.
   */
  private static class InstructorNameComparator extends BaseComparator<CourseMembership>
  {
    private static final long serialVersionUID = -2913636010632717834L;

    public InstructorNameComparator(boolean ascending)
    {
      super(ascending);
    }

    @Override
    protected int doCompare(CourseMembership o1, CourseMembership o2) throws ClassCastException,
        IllegalArgumentException
    {
      User user1 = o1.getUser();
      User user2 = o2.getUser();
      // Both memberships must have a user; otherwise IllegalArgumentException is thrown, which
      // aborts Collections.sort.
      if (user1 != null && user2 != null)
      {
        String lastname1 = user1.getFamilyName();
        String lastname2 = user2.getFamilyName();
        return LocalizationUtil.compareStrings(lastname1, lastname2, true);
      }
      throw new IllegalArgumentException();
    }
  }

  /**
   * Reads membership pk1 and user pk1 for every membership row of the course, with no row-status
   * filter.
   */
  private static class LoadIdByCourseIdQuery extends SelectQuery
  {
    private final Id _courseId;

    LoadIdByCourseIdQuery(final Id courseId)
    {
      _courseId = courseId;
    }

    protected Statement prepareStatement(final Connection con) throws KeyNotFoundException, SQLException
    {
      // Fails before any SQL is prepared when the course Id is not set.
      _courseId.assertIsSet();

      final PreparedStatement stmt = con.prepareStatement("SELECT pk1, users_pk1 FROM "
          + CourseMembershipDbMap.MAP.getTableName() + " WHERE crsmain_pk1 = ?");
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }

    protected void processRow(final ResultSet rst) throws SQLException
    {
      // Each row adds its own single-entry map keyed by user Id. An Id that cannot be generated is
      // logged and rethrown unchecked, which stops the load.
      Map<Id, Id> resultset = new HashMap<Id, Id>();
      try
      {
        Id courseMembershipId = Id.generateId(CourseMembership.DATA_TYPE, rst.getString(1));
        Id userId = Id.generateId(User.DATA_TYPE, rst.getString(2));
        resultset.put(userId, courseMembershipId);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Unexpected exception", e);
        throw new RuntimeException(e);
      }
      addResult(resultset);
    }
  }

  /**
   * The _userId field actually receives the membership id from persistLastAccess and is bound to
   * pk1.
   */
  private static final class UpdateLastAccessTimeQuery extends ModificationQuery
  {
    private static final String SQL_UPDATE = "update course_users set last_access_date = ? where pk1 = ?";
    private Id _userId = null;
    private Calendar _date = null;

    UpdateLastAccessTimeQuery(final Id userId, final Calendar date)
    {
      _userId = userId;
      _date = date;
    }

    protected Statement prepareStatement(final Connection con) throws SQLException
    {
      String sql = SQL_UPDATE;
      PreparedStatement stmt = con.prepareStatement(sql);
      // Parameter 1 is the date and parameter 2 the id, matching the order of the placeholders in
      // SQL_UPDATE.
      DbUtil.setCalendar(stmt, 1, _date);
      Bb5Util.setId(stmt, 2, _userId);
      return stmt;
    }
  }

  /**
   * Invoked from persist through ConnectionManager.performTransaction. Its steps run in a fixed
   * order: save the row, replace the batch UID, then sync.
   */
  private class CourseMembershipPersistTransaction extends DatabaseTransaction
  {
    private CourseMembership _target;

    public CourseMembershipPersistTransaction(final CourseMembership target)
    {
      super("CourseMembershipDbPersisterImpl.persist");
      _target = target;
    }

    public void run(final Connection connection) throws PersistenceException, ValidationException
    {
      try
      {
        // Inserts go through the insert procedure with every column. Updates use a map without
        // LastAccessDate, so a regular save leaves the value written by persistLastAccess
        // untouched.
        Query insertQuery = new InsertProcedureQuery(CourseMembershipDbMap.MAP, _target);
        DbObjectMap updateCmMap = new ExcludeFilterDbObjectMap(CourseMembershipDbMap.MAP, "LastAccessDate");
        Query updateQuery = new UpdateQuery(updateCmMap, _target);
        getDAOSupport().persist(_target, Optional.of(insertQuery), Optional.of(updateQuery));

        // The UID is replaced only when the target carries a non-empty batch UID; an empty one
        // leaves any existing UID row as it is. The existing rows are deleted before the new one
        // is saved.
        if (StringUtil.notEmpty(_target.getBatchUID()))
        {
          // delete existing batchuids that point to this member before persisting the new one
          _uidDAO.deleteByMembershipId(_target.getId());

          CourseMembershipUID membershipUID = new CourseMembershipUID();
          membershipUID.setBatchUID(_target.getBatchUID());
          membershipUID.setCourseMembershipId(_target.getId());
          _uidDAO.persist(membershipUID);
        }
        // Sync runs last, on the transaction's connection, after the membership and its UID have
        // been saved.
        syncAndCheckMasterRecord(connection, _target.getId());
      }
      catch (PersistenceRuntimeException pe)
      {
        // A wrapped validation failure is rethrown as the ValidationException it carries. Other
        // runtime persistence failures become a checked PersistenceException.
        if (pe.getIsValidationException())
        {
          throw (ValidationException) pe.getCause();
        }
        throw new PersistenceException(pe);
      }
    }
  }

  /**
   * A FilteredDbObjectMap that keeps every mapping of its delegate except the one whose name
   * matches the given field.
   */
  private class ExcludeFilterDbObjectMap extends FilteredDbObjectMap
  {
    private final String _excludeField;
    public ExcludeFilterDbObjectMap(final DbObjectMap map, final String excludeField)
    {
      super(map);
      _excludeField = excludeField;
    }

    @Override
    public ArrayList<DbMapping> getMappingList()
    {
      // The list is rebuilt from the delegate on each call. Names are compared exactly, so a name
      // with no match excludes nothing.
      ArrayList<DbMapping> filteredList = new ArrayList<DbMapping>();
      final List<DbMapping> rawList = getDelegate().getMappingList();
      for(DbMapping mapping: rawList)
      {
        if(!mapping.getName().equals(_excludeField))
          filteredList.add(mapping);
      }
      return filteredList;
    }
  }
}
