/*
 * Declares the many ways to read users: single users by id, user name, batch uid, uuid or
 * name-and-identifier triples, and lists by course, group, observer, primary portal role or
 * directory search. Most lookups grow in overloads: a bare form, one adding a caller's Connection,
 * and one adding a bHeavy flag. Some also take a DbObjectMap or FilteredDbObjectMap that supplies
 * the mapping to read with. Default fetches the implementation registered under TYPE from the
 * database persistence manager.
 */
package blackboard.persist.user;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Extends plain Loader, not CachingLoader as the portal role and tab loaders do.
 */
public interface UserDbLoader extends Loader
{
  public static final String TYPE = "UserDbLoader";

  public User loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public User loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * bHeavy is passed through to the implementation; the shorter overloads take no such flag, so
   * its value for them is fixed by the implementation.
   */
  public User loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * The map argument gives the DbObjectMap to read with, in place of whatever map the shorter
   * forms use.
   */
  public User loadById(Id id, Connection con, boolean bHeavy, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list, since the three values together are not treated as a unique key.
   */
  public BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress, String familyName, String givenName) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress, String familyName, String givenName, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Like the card-number variant below, this lookup exists only in a form that takes a Connection.
   */
  public BbList<User> loadByStudentIdFamilyNameGivenName(String emailAddress, String familyName, String givenName, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByCardNumberFamilyNameGivenName(String cardNumber, String familyName, String givenName, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * searchByUserName returns a list, while loadByUserName below returns one user; loadByUuid has
   * only its bare form.
   */
  public BbList<User> searchByUserName(String userName) throws KeyNotFoundException, PersistenceException;
  public User loadByUuid(String uuid) throws KeyNotFoundException, PersistenceException;
  public User loadByUserName(String userName) throws KeyNotFoundException, PersistenceException;
  public User loadByUserName(String userName, Connection con) throws KeyNotFoundException, PersistenceException;
  public User loadByUserName(String userName, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * The course lookup returning BbList has three forms. The loadAvailable lookups below return
   * List and each needs a FilteredDbObjectMap, again in three forms.
   */
  public BbList<User> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByCourseId(Id courseId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableByCourseId(Id courseId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableObserversByCourseId(Id courseId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException, PersistenceException;
  /**
   * Adds a CourseMembership.Role argument to narrow the course's users to one role.
   */
  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, FilteredDbObjectMap filteredMap) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByGroupId(Id groupId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * The group counterpart of the available lookups; like them it requires a FilteredDbObjectMap in
   * every form.
   */
  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<User> loadAvailableForEmailByGroupId(Id groupId, FilteredDbObjectMap filteredMap) throws KeyNotFoundException, PersistenceException;
  /**
   * Batch uid lookup follows the same bare, Connection and bHeavy overload pattern as id and user
   * name, but has no map form.
   */
  public User loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException;
  public User loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  public User loadByBatchUid(String batchUid, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the observer's id and returns a list of users for that observer, in the usual three
   * overloads.
   */
  public BbList<User> loadObservedByObserverId(Id observerId) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadObservedByObserverId(Id observerId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadObservedByObserverId(Id observerId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters by the users' primary portal role id, in the same three overloads.
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * The directory search takes a mapping and a UserSearch.SearchParameter. It and loadByUserSearch
   * declare only PersistenceException, not KeyNotFoundException.
   */
  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParam) throws PersistenceException;
  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParam, Connection con) throws PersistenceException;
  /**
   * loadByUserSearch takes the whole UserSearch and has no Connection form.
   */
  public List<User> loadByUserSearch(UserSearch us) throws PersistenceException;

  public static final class Default
  {
    public static UserDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the loader registered under TYPE is not a
      // UserDbLoader.
      return (UserDbLoader)pm.getLoader(TYPE);
    }
  }
}
