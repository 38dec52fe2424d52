/*
 * Loads User rows by key, name, course, group, observer link or portal role, and runs
 * user-directory and UserSearch queries. Simple lookups build a SimpleSelectQuery with column
 * filters on a map, usually UserDbMap.MAP. Joined lookups use the inner query classes, which write
 * their own SQL and bind an id as parameter 1. Both kinds run through the inherited loadObject or
 * loadList. Most public methods are overloads that pass a null connection and a false heavy flag
 * down to one full version. When heavy loading is asked for, fillInTheRest attaches each user's
 * registry and portal role after the rows are read, and the guest user is loaded heavily once per
 * loader instance and then reused.
 */
package blackboard.persist.user.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.registry.Registry;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserSearch;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * core version of the user loader
 *
 */
public class UserDbLoaderImpl extends NewBaseDbLoader<User> implements UserDbLoaderEx {
  /**
   * Cache for loadGuestUser. It is null until the first call and is then kept for the life of this
   * loader instance, so every later caller gets the same User object, and changes made to it by
   * one caller are seen by the others.
   */
  private User _guestUser;
  /**
   * Username that loadGuestUser looks up. The joined course and group queries below exclude the
   * guest with the literal 'guest' in their SQL, not with this constant, so a change here must be
   * made there too.
   */
  public static final String GUEST_USERNAME = "guest";

  public final User loadById(Id id)
      throws KeyNotFoundException, PersistenceException {
    // The overload chain ends at the four-argument form with a false heavy flag and UserDbMap.MAP,
    // so this returns a light user with no registry or portal role attached.
    return loadById(id, null);
  }

  public final User loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadById(id, con, false);
  }

  public final User loadById(Id id, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    return loadById(id, con, bHeavy, UserDbMap.MAP);
  }

  /**
   * The map passed in decides which columns are selected and unmarshalled into the User. The other
   * overloads pass UserDbMap.MAP.
   */
  public final User loadById(Id id, Connection con, boolean bHeavy, DbObjectMap map)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(map);
    query.addWhere("id", id);
    // RowStatus 0 limits the match to active rows. loadByIdIgnoreRowStatus is the same lookup
    // without this filter.
    query.addWhere("RowStatus", 0);

    User user = super.loadObject(query, con);

    // A heavy load costs two more lookups, one for the registry and one for the portal role, on
    // top of the user row.
    if (bHeavy) {
      return fillInTheRest(user, con);
    } else {
      return user;
    }
  }

  /**
   * <font color="red">NOTE:</font>
   * This method <b>WILL</b> return User objects that otherwise are considered
   * by most calling code to be invalid.  You should probably <b>NOT</b> 
   * call this method entities in general, it is really more geared towards
   * lightweight "user removed" type of strings or is geared towards pre/post
   * import type of activities
   */
  public final User loadByIdIgnoreRowStatus(Id id)
      throws KeyNotFoundException, PersistenceException {
    // Only the id is filtered. With no RowStatus condition, a row with any row status can be
    // returned, which is what the warning above refers to.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("id", id);

    // A null connection is passed, and no registry or portal role is filled in.
    User user = super.loadObject(query, null);
    return user;
  }

  /**
   * The batch uid lookup with no RowStatus filter. It is always light and always uses a null
   * connection, unlike loadByBatchUid, which keeps only active rows.
   */
  public final User loadByBatchUidIgnoreRowStatus(String batchUid)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("BatchUid", batchUid);

    User user = super.loadObject(query, null);
    return user;
  }

  public final BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress,
                                                                  String familyName,
                                                                  String givenName) throws KeyNotFoundException, PersistenceException {
    // Delegates with a null connection to the four-argument form.
    return loadByEmailAddressFamilyNameGivenName(emailAddress, familyName,
                                                 givenName, null);
  }

  public final BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress,
                                                                  String familyName,
                                                                  String givenName,
                                                                  Connection con) throws KeyNotFoundException, PersistenceException {
    // The email, family name and given name are each added as a separate where condition, so all
    // three must match, and only active rows are kept. A list is returned because this combination
    // is not treated as unique.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("Email",
                   emailAddress);
    query.addWhere("FamilyName",
                   familyName);
    query.addWhere("GivenName",
                   givenName);
    query.addWhere("RowStatus", 0);

    return super.loadList(query, con);
  }

  public final BbList<User> loadByStudentIdFamilyNameGivenName(String emailAddress,
                                                               String familyName,
                                                               String givenName,
                                                               Connection con) throws KeyNotFoundException, PersistenceException {
    // The first argument is compared with the StudentId column. The family and given names must
    // also match, and only RowStatus 0 rows come back.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("StudentId",
                   emailAddress);
    query.addWhere("FamilyName",
                   familyName);
    query.addWhere("GivenName",
                   givenName);
    query.addWhere("RowStatus", 0);

    return super.loadList(query, con);
  }

  public final BbList<User> loadByCardNumberFamilyNameGivenName(String cardNumber,
                                                                String familyName,
                                                                String givenName,
                                                                Connection con) throws KeyNotFoundException, PersistenceException {
    // The same three-way match as the student-id variant, keyed on CardNumber, limited to active
    // rows and returned as a list.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("CardNumber",
                   cardNumber);
    query.addWhere("FamilyName",
                   familyName);
    query.addWhere("GivenName",
                   givenName);
    query.addWhere("RowStatus", 0);

    return super.loadList(query, con);
  }

  public BbList<User> searchByUserName(String userName)
      throws KeyNotFoundException, PersistenceException {
    // The user_id LIKE search in SearchByUserNameQuery has no row status condition, and it runs
    // with a null connection.
    SearchByUserNameQuery query = new SearchByUserNameQuery(userName);
    return super.loadList(query, null);
  }

  public final User loadByUuid(String uuid)
      throws KeyNotFoundException, PersistenceException {
    // Uuid lookup limited to active rows. It is always light and uses a null connection.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("Uuid", uuid);
    query.addWhere("RowStatus", 0);

    return super.loadObject(query, null);
  }

  public final User loadByUserName(String userName)
      throws KeyNotFoundException, PersistenceException {
    return loadByUserName(userName, null);
  }

  public final User loadByUserName(String userName, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadByUserName(userName, con, false);
  }

  public final User loadByUserName(String userName, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // A null name is rejected before any query runs. It fails with KeyNotFoundException carrying
    // the localized "user.err.null.username" text from the "platform" bundle, so callers see the
    // same exception type as for a missing user.
    if (userName == null) {
      String errMsg = BundleManagerFactory.getInstance().getBundle(
          "platform").getString("user.err.null.username");
      throw new KeyNotFoundException(errMsg);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    // The name is lowercased before the match. For example, "JSmith" is looked up as "jsmith", so
    // this lookup finds the row only if its stored UserName is lowercase.
    query.addWhere("UserName", userName.toLowerCase());
    query.addWhere("RowStatus", 0);

    User user = super.loadObject(query, con);

    // loadGuestUser reaches this branch with bHeavy true, which is why the cached guest carries a
    // registry and portal role.
    if (bHeavy) {
      return fillInTheRest(user, con);
    } else {
      return user;
    }
  }

  public BbList<User> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, null);
  }

  public BbList<User> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, con, false);
  }

  public BbList<User> loadByCourseId(Id courseId, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // LoadByCourseIdQuery joins users to course memberships, keeps rows where both sides have row
    // status 0, and orders by user_id. It does not check availability or the email flag.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException,
                                                                                                            PersistenceException {
    LoadAvailableByCourseIdQuery query =
        new LoadAvailableByCourseIdQuery(courseId, filteredMap);
    // The filtered map controls which user columns are read. The query keeps only non-guest,
    // available, active users whose membership is available, active and flagged to receive email.
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      // When heavy, the same list is returned with each element filled in place.
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException,
                                                                                                                PersistenceException {
    return loadAvailableByCourseId(courseId, filteredMap, con, false);
  }

  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException,
                                                                                                    PersistenceException {
    return loadAvailableByCourseId(courseId, filteredMap, null, false);
  }

  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException,
                                                                                                                    PersistenceException {
    // Returns the observers of users enrolled in the course, not the enrolled users themselves.
    // The observer_user link goes from the enrolled user to the observer row that is selected.
    LoadAvailableObserversByCourseIdQuery query =
        new LoadAvailableObserversByCourseIdQuery(courseId, filteredMap);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException,
                                                                                                                        PersistenceException {
    return loadAvailableObserversByCourseId(courseId, filteredMap, con, false);
  }

  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException,
                                                                                                            PersistenceException {
    return loadAvailableObserversByCourseId(courseId, filteredMap, null, false);
  }

  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException,
                                                                                                            PersistenceException {
    // The same filters as loadAvailableByCourseId, plus the membership role, which is bound as the
    // second statement parameter.
    LoadAvailableByCourseIdAndRoleQuery query =
        new LoadAvailableByCourseIdAndRoleQuery(courseId, role, filteredMap);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException,
                                                                                                                                                PersistenceException {
    return loadAvailableByCourseIdAndRole(courseId, role, filteredMap, con, false);
  }

  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap) throws KeyNotFoundException,
                                                                                              PersistenceException {
    return loadAvailableByCourseIdAndRole(courseId, role, filteredMap, null, false);
  }

  public BbList<User> loadByGroupId(Id groupId)
      throws KeyNotFoundException, PersistenceException {
    return loadByGroupId(groupId, null);
  }

  public BbList<User> loadByGroupId(Id groupId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadByGroupId(groupId, con, false);
  }

  public BbList<User> loadByGroupId(Id groupId, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // Users reach the group through group_users to a course membership and then to the user. Users
    // and memberships must both have row status 0, and the list is ordered by user_id.
    LoadByGroupIdQuery query = new LoadByGroupIdQuery(groupId);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException,
                                                                                                               PersistenceException {
    // Adds availability and email checks on the user and membership, and requires the group itself
    // to be available. Guest is excluded.
    LoadAvailableForEmailByGroupIdQuery query =
        new LoadAvailableForEmailByGroupIdQuery(groupId, filteredMap);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException,
                                                                                                                       PersistenceException {
    return loadAvailableForEmailByGroupId(groupId, filteredMap, con, false);
  }

  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException,
                                                                                                           PersistenceException {
    return loadAvailableForEmailByGroupId(groupId, filteredMap, null, false);
  }

  public User loadByBatchUid(String batchUid)
      throws KeyNotFoundException, PersistenceException {
    return loadByBatchUid(batchUid, null);
  }

  public User loadByBatchUid(String batchUid, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadByBatchUid(batchUid, con, false);
  }

  public User loadByBatchUid(String batchUid, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // Exact BatchUid match limited to RowStatus 0. Use loadByBatchUidIgnoreRowStatus to see rows
    // with any row status.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("BatchUid", batchUid);
    query.addWhere("RowStatus", 0);

    User user = super.loadObject(query, con);

    if (bHeavy) {
      return fillInTheRest(user, con);
    } else {
      return user;
    }
  }

  public BbList<User> loadObservedByObserverId(Id observerId)
      throws KeyNotFoundException, PersistenceException {
    return loadObservedByObserverId(observerId, null);
  }

  public BbList<User> loadObservedByObserverId(Id observerId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadObservedByObserverId(observerId, con, false);
  }

  public BbList<User> loadObservedByObserverId(Id observerId, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // Follows observer_user from the observer to the users it observes. Only the observed users'
    // row status is checked, and results are ordered by last name.
    LoadObservedByObserverIdQuery query = new LoadObservedByObserverIdQuery(observerId);
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }

  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId)
      throws KeyNotFoundException, PersistenceException {
    return loadByPrimaryPortalRoleId(portalRoleId, null);
  }

  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return loadByPrimaryPortalRoleId(portalRoleId, con, false);
  }

  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con, boolean bHeavy)
      throws KeyNotFoundException, PersistenceException {
    // Matches on the primary PortalRoleId alone. With no RowStatus filter, rows with any row
    // status are included.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("PortalRoleId", portalRoleId);

    // Secondary portal roles are not consulted. Only the PortalRoleId column of the user row is
    // compared.
    BbList<User> list = super.loadList(query, con);

    if (bHeavy) {
      return fillInTheRest(list, con);
    } else {
      return list;
    }
  }


  /////////////////////// UserSearch stuff ///////////////////////


  /**
   * Loads the users with public info that match the given search parameter.
   *
   * @param searchParam defined in UserSearch
   * @return a list of users
   * @throws PersistenceException
   */
  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParam)
      throws PersistenceException {
    // Runs with a null connection.
    return loadUsersForUserDirectory(map, searchParam, null);
  }

  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParam, Connection con)
      throws PersistenceException {
    // UserName is the column searched when the search key is none of the four handled in the
    // switch.
    String field = "UserName";
    SimpleSelectQuery query = new SimpleSelectQuery(map);

    // default search criteria
    query.addWhere("IsInfoPublic", Boolean.TRUE);
    // Together with IsInfoPublic, only available, active users whose info is public can appear in
    // the directory, whatever the search parameter says.
    query.addWhere("IsAvailable", Boolean.TRUE);
    query.addWhere("RowStatus", 0);

    // search keys can only be strings based on the logic below
    switch (searchParam.getSearchKey()) {
      case GivenName:
        field = "GivenName";
        break;
      case FamilyName:
        field = "FamilyName";
        break;
      case UserName:
        field = "UserName";
        break;
      case Email:
        field = "Email";
        break;
      // Any other key keeps the UserName default set above, rather than failing.
      default:
        break;
    }

    // NotBlank needs no value. It becomes a not-null condition on the chosen column.
    if (searchParam.getSearchOperator() == SearchOperator.NotBlank) {
      query.addNotNullWhere(field);
    } else {
      // The value is cast to String. A parameter holding any other type would fail here with
      // ClassCastException.
      String value = (String) searchParam.getValue();
      // The operator shapes the raw value into a LIKE pattern through its own formatValue.
      String formattedValue = searchParam.getSearchOperator().formatValue(value);

      // A blank pattern is replaced by "%". An empty search therefore matches every row that
      // passes the default criteria instead of matching nothing.
      if (StringUtils.isBlank(formattedValue)) {
        formattedValue = "%";
      }
      // The match ignores case, so a pattern such as "smi%" finds both "Smith" and "smith".
      query.addCaseInsensitiveLikeWhere(field, formattedValue);
    }
    return super.loadList(query, con);
  }

  /**
   * Runs a user search, built from the UserSearch object passed in.
   *
   * @throws PersistenceException
   */
  public List<User> loadByUserSearch(UserSearch us)
      throws PersistenceException {
    // The UserSearch object builds the whole query, including its columns and conditions. This
    // method only runs it with a null connection.
    return super.loadList(us.getQuery(), null);
  }

  /**
   * Loads the guest user once, with its registry and portal role attached,
   * and keeps it for later calls.
   *                   
   * @return the guest user, with the registry and portal role filled in
   * @throws PersistenceException
   */
  public final User loadGuestUser() throws PersistenceException {
    // The guest is loaded only while the cache is empty. If the load throws, the field stays null
    // and the next call tries again.
    if (_guestUser == null) {
      // A heavy load by the "guest" username, so the cached guest carries its registry and portal
      // role.
      _guestUser = loadByUserName(GUEST_USERNAME, null, true);
    }
    return _guestUser;
  }

  private User fillInTheRest(User user, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Registry
    UserRegistryEntryDbLoader loader =
        (UserRegistryEntryDbLoader) getLoader("UserRegistryEntryDbLoader");
    // The registry loader is fetched by name through getLoader, and it reads the registry on the
    // caller's connection.
    Registry registry = loader.loadRegistryByUserId(user.getId(), con);
    user.setRegistry(registry);

    // Portal Role
    PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(
        user.getPortalRoleId());
    // The portal role lookup is called without the connection argument, so unlike the registry
    // load it does not receive con.
    user.setPortalRole(role);
    // The same User object passed in is returned, now changed in place.
    return user;
  }

  private BbList<User> fillInTheRest(BbList<User> list, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // Each user is filled in place, and the same list instance is returned. A failure partway
    // through leaves earlier elements filled and later ones untouched.
    Iterator<User> i = list.iterator();
    while (i.hasNext()) {
      fillInTheRest(i.next(), con);
    }
    return list;
  }


  /////////////////// QUERY DEFINITIONS ///////////////////////////////////////


  public class LoadByCourseIdQuery extends UnmarshallSelectQuery {
    /**
     * Query class for loadByCourseId. The unmarshaller and the SQL both use the alias "u", so the
     * column list produced by the map must match the alias the unmarshaller reads.
     */
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdQuery(Id courseId) {
      _courseId = courseId;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      // The select list comes from UserDbMap.MAP with the "u" prefix, so every user column is
      // read.
      sql.append("SELECT " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE cu.crsmain_pk1 = ?");
      sql.append("       AND u.pk1 = cu.users_pk1");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND cu.row_status = 0");
      sql.append(" ORDER BY u.user_id");

      // The id is checked before the statement is prepared, so an unset course id fails here
      // instead of being bound.
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The course id fills the single placeholder, cu.crsmain_pk1.
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }

  /**
   * Query class for loadAvailableByCourseId. It uses the caller's filtered map for both the select
   * list and the unmarshaller, while the table name still comes from UserDbMap.MAP.
   */
  private class LoadAvailableByCourseIdQuery extends UnmarshallSelectQuery {
    Id _courseId = Id.UNSET_ID;
    DbObjectMap _map;

    private LoadAvailableByCourseIdQuery(Id courseId, FilteredDbObjectMap filteredMap) {
      _courseId = courseId;
      _map = filteredMap;
    }

    protected DbUnmarshaller createUnmarshaller() {
      // The unmarshaller reads through the same filtered map used for the select list, so the two
      // stay in step.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE cu.crsmain_pk1 = ?");
      sql.append("       AND u.pk1 = cu.users_pk1");
      // The guest is excluded by a literal here, which must stay in step with GUEST_USERNAME.
      sql.append("       AND u.user_id <> 'guest'");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND u.available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.available_ind = 'Y'");
      // Only members whose course membership allows email are returned.
      sql.append("       AND cu.receive_email_ind = 'Y'");
      sql.append(" ORDER BY u.user_id");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }
  
  /**
   * Query class for loadAvailableObserversByCourseId. It joins through observer_user so that the
   * selected "u" rows are the observers of enrolled users.
   */
  private class LoadAvailableObserversByCourseIdQuery extends UnmarshallSelectQuery {
    Id _courseId = Id.UNSET_ID;
    DbObjectMap _map;

    private LoadAvailableObserversByCourseIdQuery(Id courseId, FilteredDbObjectMap filteredMap) {
      _courseId = courseId;
      _map = filteredMap;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu, " +
                 "observer_user ou");
      sql.append(" WHERE cu.crsmain_pk1 = ?");
      // observer_user links the enrolled user, through users_pk1, to the observer selected as u
      // through observer_pk1.
      sql.append("       AND ou.users_pk1 = cu.users_pk1 ");
      sql.append("       AND ou.observer_pk1 = u.pk1");
      sql.append("       AND u.user_id <> 'guest'");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND u.available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      // There is no receive_email_ind condition here, unlike the other "available" course queries.
      sql.append("       AND cu.available_ind = 'Y'");
      sql.append(" ORDER BY u.user_id");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }

  /**
   * Query class for loadAvailableByCourseIdAndRole. It binds two parameters: the course id first
   * and the role second.
   */
  private class LoadAvailableByCourseIdAndRoleQuery extends UnmarshallSelectQuery {
    Id _courseId = Id.UNSET_ID;
    /**
     * DEFAULT is replaced in the constructor by whatever role the caller passes.
     */
    CourseMembership.Role _role = CourseMembership.Role.DEFAULT;
    DbObjectMap _map;

    private LoadAvailableByCourseIdAndRoleQuery(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap) {
      _courseId = courseId;
      _map = filteredMap;
      _role = role;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws PersistenceException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu");
      sql.append(" WHERE cu.crsmain_pk1 = ?");
      sql.append("       AND u.pk1 = cu.users_pk1");
      sql.append("       AND u.user_id <> 'guest'");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND u.available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.available_ind = 'Y'");
      // The second placeholder, so its binding below must use index 2.
      sql.append("       AND cu.role = ?");
      sql.append("       AND cu.receive_email_ind = 'Y'");
      sql.append(" ORDER BY u.user_id");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      // The role is written through the Role mapping of CourseMembershipDbMap, so it is stored in
      // the same column form used when memberships are saved.
      CourseMembershipDbMap.MAP.getMapping("Role").marshall(getContainer(), stmt, 2, _role);
      return stmt;
    }
  }

  /**
   * Query class for loadByGroupId. It walks from group_users to course memberships and then to
   * users.
   */
  public class LoadByGroupIdQuery extends UnmarshallSelectQuery {
    Id _groupId = Id.UNSET_ID;

    public LoadByGroupIdQuery(Id groupId) {
      _groupId = groupId;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu, group_users gu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      // group_users points at course memberships, not directly at users, so the membership join is
      // required to reach the user row.
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND u.pk1 = cu.users_pk1");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND cu.row_status = 0");
      sql.append(" ORDER BY u.user_id");

      _groupId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _groupId);
      return stmt;
    }
  }

  /**
   * Query class for loadAvailableForEmailByGroupId. It also joins the group table so that the
   * group's own availability can be checked.
   */
  public class LoadAvailableForEmailByGroupIdQuery extends UnmarshallSelectQuery {
    Id _groupId = Id.UNSET_ID;
    DbObjectMap _map;

    private LoadAvailableForEmailByGroupIdQuery(Id groupId, FilteredDbObjectMap filteredMap) {
      _groupId = groupId;
      _map = filteredMap;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " +
                 GroupDbMap.MAP.getTableName() + " g, " +
                 CourseMembershipDbMap.MAP.getTableName() + " cu, group_users gu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      // The group table is joined only so that g.available_ind can be tested below.
      sql.append("       AND g.pk1 = gu.groups_pk1");
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND u.pk1 = cu.users_pk1");
      sql.append("       AND u.user_id <> 'guest'");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND u.available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.available_ind = 'Y'");
      sql.append("       AND cu.receive_email_ind = 'Y'");
      sql.append("       AND g.available_ind = 'Y'");
      sql.append(" ORDER BY u.user_id");

      _groupId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Only the group id is bound; every other condition is a literal.
      Bb5Util.setId(stmt, 1, _groupId);
      return stmt;
    }
  }

  /**
   * Query class for loadObservedByObserverId. The observer's id is bound and the observed users
   * are returned.
   */
  public class LoadObservedByObserverIdQuery extends UnmarshallSelectQuery {
    Id _id = Id.UNSET_ID;

    public LoadObservedByObserverIdQuery(Id id) {
      _id = id;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, observer_user ou");
      sql.append(" WHERE ou.observer_pk1 = ?");
      // Selected users are those on the users_pk1 side of the link, that is, the ones being
      // observed.
      sql.append("       AND u.pk1 = ou.users_pk1");
      sql.append("       AND u.row_status = 0");
      // Ordered by last name rather than user_id, unlike the other joined queries.
      sql.append(" ORDER BY u.lastname");

      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  /**
   * Query class for searchByUserName. It performs a LIKE match on user_id for a substring.
   */
  public class SearchByUserNameQuery
      extends UnmarshallSelectQuery {
    /**
     * Replaced by the constructor argument. A null argument would be bound as the text "%null%".
     */
    private String _userName = "";

    public SearchByUserNameQuery(String userName) {
      _userName = userName;
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u ");
      // There is no row status or availability condition, so rows with any row status match.
      sql.append(" WHERE u.user_id like ?");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The name is wrapped in "%" on both sides. For example, "smi" becomes "%smi%", which
      // matches "asmith" and "smith". The isOracle flag is passed to DbUtil.setNString along with
      // the value.
      DbUtil.setNString(stmt, 1, "%" + _userName + "%", _bbDatabase.isOracle());
      return stmt;
    }
  }

}
