/*
 * Implements the user operations behind UserManager on top of the user loaders and persisters.
 * Status checks read the RowStatus attribute, the two totals run their own COUNT queries, and bulk
 * availability changes and deletions load each user and act only when an entitlement check passes.
 * Most search methods build a UserSearch, set its flags and hand it to UserDbLoader. The paged
 * overloads go through the private search method, which sets paging, sorting and the enabled and
 * available filters. Each count variant runs the unpaged search and returns the size of the list.
 * The class has no fields, so every call fetches its loaders and persisters afresh.
 */
package blackboard.platform.user.impl;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.persist.user.UserSearch;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.user.UserManager;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * UserManagerImpl provides methods to operate on users.
 *
 */
public class UserManagerImpl implements UserManager
{

  /**
   * Determines whether a user is disabled.
   */
  public boolean isUserDisabled(User user)
  {
    // Only RowStatus 2 counts as disabled; the attribute is unboxed directly, so it must be
    // present on the user.
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    return rowStatus.intValue() == 2;
  }

  /**
   * Determines whether a user is deleted.
   */
  public boolean isUserDeleted(User user)
  {
    // Both RowStatus 1 and 3 count as deleted, so a user in either state reports true.
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    return (rowStatus.intValue() == 3 || rowStatus.intValue() == 1);
  }

  /**
   * Determines whether a user is removable.
   */
  public boolean isUserRemovable(User user)
  {
    // The context is read before the name checks, though only the second check uses it.
    ContextManager cm = ContextManagerFactory.getInstance();
    Context context = cm.getContext();
    // The two built-in accounts "administrator" and "guest" are never removable. The match is
    // exact and case-sensitive, so "Guest" passes this check.
    if ((user.getUserName().equals("administrator")) || (user.getUserName().equals("guest")))
    {
      return false;
    }
    // A user cannot remove their own account: a match on the current context user's name returns
    // false. For any other name the method returns true.
    if (context.getUser().getUserName().equals(user.getUserName()))
    {
      return false;
    }
    return true;
  }

  public int getUsersCount()
  {
    try
    {
      // The anonymous query builds a statement and turns each row into an Integer result.
      // runDbQuery below executes it.
      SelectQuery query = new SelectQuery()
      {
        @Override
        protected void processRow(ResultSet rst) throws SQLException
        {
          addResult(rst.getInt(1));
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {          
          // COUNT without GROUP BY always yields exactly one row, so processRow adds exactly one
          // result. Only rows with row_status 0 are counted.
          return con.prepareStatement("SELECT COUNT(1) FROM users WHERE row_status = 0");
        }
      };
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      List<Integer> list = query.getResults();
      // The single result is the count. An empty table gives 0, not an empty list.
      return list.get(0);
    }
    catch (PersistenceException pe)
    {
      // The checked exception is wrapped in an unchecked one, so this method declares no throws
      // clause.
      throw new PersistenceRuntimeException(pe);
    }
  }
  
  public int getAvailableUsersCount()
  {
    try
    {
      SelectQuery query = new SelectQuery()
      {
        @Override
        protected void processRow(ResultSet rst) throws SQLException
        {
          addResult(rst.getInt(1));
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {          
          // This differs from getUsersCount only by also requiring available_ind = 'Y'. The result
          // is therefore never larger than getUsersCount for the same data.
          return con.prepareStatement("SELECT COUNT(1) FROM users WHERE available_ind = 'Y' AND row_status = 0");
        }
      };
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      List<Integer> list = query.getResults();
      return list.get(0);
    }
    catch (PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
  }

  /**
   * Returns the users left unchanged, so an empty list means every id was updated. A failing load
   * or persist throws and stops the loop, and users already persisted stay changed.
   */
  public List<User> changeAvailability(final List<Id> userlist, final boolean isAvailable)
      throws PersistenceException, KeyNotFoundException, ValidationException
  {
    List<User> unmodifiedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();

    // One Entitlement object is built for the whole loop and checked once per user.
    Entitlement entitlement = new Entitlement("system.user.availability.MODIFY");
    for (Id userIdToChange : userlist)
    {
      User user = userLoader.loadById(userIdToChange);
      // The entitlement is checked for the loaded user, not for the caller in the context.
      if (SecurityUtil.userHasEntitlement(entitlement, user))
      {
        user.setIsAvailable(isAvailable);
        userPersister.persist(user);
      }
      else
      {
        unmodifiedUsers.add(user);
      }
    }
    return unmodifiedUsers;
  }

  /**
   * Returns the users that failed the DELETE entitlement check. Deletion goes by id through the
   * persister, one user per iteration.
   */
  public List<User> removeUsers(final List<Id> listToRemove) throws PersistenceException
  {
    List<User> unremovedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();
    for (Id userIdToDelete : listToRemove)
    {
      User user = userLoader.loadById(userIdToDelete);
      if (SecurityUtil.userHasEntitlement(new Entitlement("system.user.DELETE"), user))
      {
        // Entitled users pass through isUserRemovable, so the built-in accounts and the current
        // user are not deleted here.
        if (isUserRemovable(user))
          userPersister.deleteById(userIdToDelete);
      }
      else
      {
        unremovedUsers.add(user);
      }
    }
    return unremovedUsers;
  }

  public List<User> loadUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue) throws PersistenceException
  {
    // Defaults: the system-role entitlement check on, and disabled users not filtered out.
    return loadUserInfoSearch(searchKey, searchOp, searchValue, true, false);
  }

  public List<User> loadUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue, final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled)
      throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getNameSearch(searchKey, searchOp, searchValue);
    // Paging is off, so the loader returns every matching user in one list.
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadEnrollUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue, final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled)
      throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getNameSearch(searchKey, searchOp, searchValue);
    userSearch.setUsePaging(false);
    // Same as loadUserInfoSearch except that the search is flagged as an enroll search.
    userSearch.setEnrollSearch(true);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadPublicUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue) throws PersistenceException
  {
    // Only these user fields are put into the filtered mapping, so the directory load works with
    // this narrowed map rather than the full UserDbMap.
    String[] fields =
    { "id", "IsInfoPublic", "IsAvailable", "RowStatus", "FamilyName", "GivenName", "UserName", "ShowEmailInfo",
        "Email", "ShowAddressInfo", "Street1", "Street2", "City", "State", "ZipCode", "Country", "ShowWorkInfo",
        "Company", "JobTitle", "BusinessPhone1", "BusinessFax", "ShowAddContactInfo", "HomePhone1", "MobilePhone",
        "WebPage" };
    FilteredDbObjectMap map = new FilteredDbObjectMap(UserDbMap.MAP, fields);

    // The raw key, value and operator go straight to the directory loader. No UserSearch flags
    // such as paging or enabled-only apply on this path.
    UserSearch.SearchParameter searchParam = new UserSearch.SearchParameter(searchKey, searchValue, searchOp);

    return UserDbLoader.Default.getInstance().loadUsersForUserDirectory(map, searchParam);
  }

  public List<User> loadLastAccessSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue, final String activityCount, final boolean checkSysRoleEntitlement,
      final boolean onlyShowEnabled) throws PersistenceException
  {
    // activityCount is passed as text to getLastAccessSearch, which decides how to read it.
    UserSearch userSearch = UserSearch.getLastAccessSearch(searchKey, searchOp, searchValue, activityCount);
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadSystemRoleSearch(final String[] idArray, final boolean checkSysRoleEntitlement,
      final boolean onlyShowEnabled) throws PersistenceException
  {
    // The array is copied element by element, so a null array fails here with a
    // NullPointerException.
    List<String> idList = new ArrayList<String>();
    for (String id : idArray)
    {
      idList.add(id);
    }
    UserSearch userSearch = UserSearch.getRoleSearch(idList);
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadEnrollmentSearch(final SearchOperator searchOp, final String numValue, final Boolean isCourse)
      throws PersistenceException
  {
    // Delegates with the entitlement check on and the enabled-only filter off.
    return loadEnrollmentSearch(searchOp, numValue, isCourse, true, false);
  }

  public List<User> loadEnrollmentSearch(final SearchOperator searchOp, final String numValue, final Boolean isCourse,
      final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled) throws PersistenceException
  {
    // A null or empty numValue searches with a count of 0. Text that is not an integer throws
    // NumberFormatException before any query runs.
    int iCount = 0;
    if (!StringUtil.isEmpty(numValue))
      iCount = Integer.parseInt(numValue);
    UserSearch userSearch = UserSearch.getEnrollmentSearch(iCount, searchOp, isCourse);
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadLoginDateSearch(final SearchOperator searchOp, final Calendar value,
      final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled) throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getLoginDateSearch(searchOp, value);
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> executeSearch(UserSearch searchCriteria) throws PersistenceException
  {
    // Runs the caller's search exactly as configured. No paging or filter flags are changed here.
    return UserDbLoader.Default.getInstance().loadByUserSearch(searchCriteria);
  }

  public int executeSearchCount(UserSearch searchCriteria) throws PersistenceException
  {
    // Returns the row count held by the search object. No loader is called here.
    return searchCriteria.getRowCount();
  }

  public User getUser(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return UserDbLoader.Default.getInstance().loadById(userId);
  }

  public List<User> getUsersInCourse(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return UserDbLoader.Default.getInstance().loadByCourseId(courseId);
  }

  public List<User> loadByUserInfoSearch(UserSearch search) throws PersistenceException
  {
    // Delegates unchanged to executeSearch; the loadUserCount variant below likewise delegates to
    // executeSearchCount.
    return executeSearch(search);
  }

  public int loadUserCountByUserInfoSearch(UserSearch search) throws PersistenceException
  {
    return executeSearchCount(search);
  }

  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      boolean availableOnly, boolean checkRowStatus) throws PersistenceException
  {
    // rowCount 0 makes search run unpaged, and the null sort arguments leave the query's sort
    // untouched.
    return loadByEnrollUserInfoSearch(key, operator, value, availableOnly, checkRowStatus, 0, 0, null, null);
  }

  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      boolean availableOnly, boolean checkRowStatus, int startRow, int rowCount, String sortColumn,
      String sortDirection) throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getNameSearch(key, operator, value);
    // This is set before search runs, so the enroll flag is part of any paged or filtered load.
    userSearch.setEnrollSearch(true);
    return search(userSearch, availableOnly, checkRowStatus, startRow, rowCount, sortColumn, sortDirection);
  }

  public int loadUserCountByEnrollSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      boolean availableOnly, boolean checkRowStatus) throws PersistenceException
  {
    // The count equals the number of users returned by the unpaged search. With availableOnly it
    // is counted after unavailable users are dropped.
    return loadByEnrollUserInfoSearch(key, operator, value, availableOnly, checkRowStatus).size();
  }

  public List<User> loadByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      String date, boolean availableOnly, boolean checkRowStatus) throws PersistenceException
  {
    return loadByLastAccessSearch(key, operator, value, date, availableOnly, checkRowStatus, 0, 0, null, null);
  }

  public List<User> loadByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      String date, boolean availableOnly, boolean checkRowStatus, int startRow, int rowCount, String sortColumn,
      String sortDirection) throws PersistenceException
  {
    return search(UserSearch.getLastAccessSearch(key, operator, value, date), availableOnly, checkRowStatus,
                  startRow, rowCount, sortColumn, sortDirection);
  }

  public int loadUserCountByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      String date, boolean availableOnly, boolean checkRowStatus) throws PersistenceException
  {
    return loadByLastAccessSearch(key, operator, value, date, availableOnly, checkRowStatus).size();
  }

  public List<User> loadBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus)
      throws PersistenceException
  {
    return loadBySystemRoleSearch(roles, availableOnly, checkRowStatus, 0, 0, null, null);
  }

  public List<User> loadBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus,
      int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException
  {
    // Arrays.asList wraps the role array as a list, so a null array throws here.
    return search(UserSearch.getRoleSearch(Arrays.asList(roles)), availableOnly, checkRowStatus, startRow,
                  rowCount, sortColumn, sortDirection);
  }

  public int loadUserCountBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus)
      throws PersistenceException
  {
    return loadBySystemRoleSearch(roles, availableOnly, checkRowStatus).size();
  }

  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderId, Boolean courseMembership)
      throws PersistenceException
  {
    // Delegates to loadEnrollmentSearch, which keeps the entitlement check on and the enabled
    // filter off. founderId is read as the numeric enrollment count.
    return loadEnrollmentSearch(operator, founderId, courseMembership);
  }

  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable,
      int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException
  {
    // This overload searches courses only: searchCourses is true and searchOrgs is false.
    return loadByEnrollmentSearch(operator, founderIds, userAvailable, true, false, startRow, rowCount, sortColumn,
                                  sortDirection);
  }

  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable,
      boolean searchCourses, boolean searchOrgs) throws PersistenceException
  {
    return loadByEnrollmentSearch(operator, founderIds, userAvailable, searchCourses, searchOrgs, 0, 0, null, null);
  }

  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable,
      boolean searchCourses, boolean searchOrgs, int startRow, int rowCount, String sortColumn,
      String sortDirection) throws PersistenceException
  {
    // founderIds is parsed as the enrollment count. Empty text gives 0, and non-numeric text
    // throws NumberFormatException.
    int count = StringUtil.isEmpty(founderIds) ? 0 : Integer.parseInt(founderIds);
    UserSearch userSearch = UserSearch.getEnrollmentSearch(count, operator, searchCourses);
    // When both courses and orgs are requested, the enrollment parameter is set again with false
    // after the course search has been built.
    if (searchCourses && searchOrgs)
    {
      userSearch.setEnrollmentParameter(count, operator, false);
    }
    // A null userAvailable counts as false through Boolean.TRUE.equals. checkRowStatus is always
    // false on this path, so disabled users are not filtered out.
    return search(userSearch, Boolean.TRUE.equals(userAvailable), false, startRow, rowCount, sortColumn,
                  sortDirection);
  }

  public int loadUserCountByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable,
      boolean searchCourses, boolean searchOrgs) throws PersistenceException
  {
    // Runs the full unpaged enrollment search and counts the returned list.
    return loadByEnrollmentSearch(operator, founderIds, userAvailable, searchCourses, searchOrgs).size();
  }

  public List<User> loadByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly,
      boolean checkRowStatus) throws PersistenceException
  {
    return loadByLoginDateSearch(operator, date, availableOnly, checkRowStatus, 0, 0, null, null);
  }

  public List<User> loadByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly,
      boolean checkRowStatus, int startRow, int rowCount, String sortColumn, String sortDirection)
      throws PersistenceException
  {
    return search(UserSearch.getLoginDateSearch(operator, date), availableOnly, checkRowStatus, startRow, rowCount,
                  sortColumn, sortDirection);
  }

  public int loadUserCountByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly,
      boolean checkRowStatus) throws PersistenceException
  {
    return loadByLoginDateSearch(operator, date, availableOnly, checkRowStatus).size();
  }

  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value)
      throws PersistenceException
  {
    // Both the list and count variants reuse loadPublicUserInfoSearch. The count is that list's
    // size.
    return loadPublicUserInfoSearch(key, operator, value);
  }

  public int loadUserCountByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value)
      throws PersistenceException
  {
    return loadPublicUserInfoSearch(key, operator, value).size();
  }

  /**
   * The directory load has no paging of its own, so the requested rows are cut from its result, in
   * its order.
   */
  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value,
      int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException
  {
    List<User> users = loadPublicUserInfoSearch(key, operator, value);
    // With rowCount 0 or less the whole list is returned. Otherwise from is capped at the list
    // size, so a startRow past the end gives an empty page.
    int from = rowCount > 0 ? Math.min(startRow, users.size()) : 0;
    // Example: 12 users, startRow 5, rowCount 10: from is 5 and the end is min(15, 12) = 12,
    // giving 7 users. The copy detaches the page from the loaded list.
    return new ArrayList<User>(users.subList(from, rowCount > 0 ? Math.min(from + rowCount, users.size()) : users.size()));
  }

  public List<User> loadUsersByPortalRole(Id portalRoleId) throws PersistenceException
  {
    // Loads by primary portal role only; secondary roles such as those added in saveUser are not
    // part of this call.
    return UserDbLoader.Default.getInstance().loadByPrimaryPortalRoleId(portalRoleId);
  }

  public User loadUserByUserId(Id userId) throws PersistenceException
  {
    return UserDbLoader.Default.getInstance().loadById(userId);
  }

  public User loadUserByUserRole(Id userRoleId) throws PersistenceException
  {
    // Takes two loads: the role link by its id, then the user it points to. A missing id fails at
    // the first load.
    UserRole userRole = UserRoleDbLoader.Default.getInstance().loadById(userRoleId);
    return UserDbLoader.Default.getInstance().loadById(userRole.getUserId());
  }

  /**
   * Persists the user and adds each of the given portal roles (external id strings) as a secondary
   * institution role. No table of this version keeps entitlements per user or marks imported
   * users, so those two arguments are not stored.
   */
  public Id saveUser(final User user, final String[] roles, final String[] entitlements, boolean isImportUser)
      throws PersistenceException, ValidationException
  {
    // The user is persisted before any role is written, and each role then takes its user id from
    // user.getId().
    UserDbPersister.Default.getInstance().persist(user);
    // A null roles array skips role creation, as does an empty array.
    if (roles != null)
    {
      for (String role : roles)
      {
        UserRole userRole = new UserRole();
        userRole.setUserId(user.getId());
        // The portal role id is built from the role string with the PortalRole data type. No
        // lookup checks that such a role exists before the link is persisted.
        userRole.setPortalRoleId(Id.generateId(PortalRole.DATA_TYPE, role));
        UserRoleDbPersister.Default.getInstance().persist(userRole);
      }
    }
    return user.getId();
  }

  /**
   * Runs the search unpaged when rowCount is 0, else the page that holds startRow; sortDirection
   * "ASCENDING" sorts ascending, other text descending. checkRowStatus keeps enabled users only,
   * availableOnly drops the unavailable ones from the result.
   */
  private List<User> search(UserSearch userSearch, boolean availableOnly, boolean checkRowStatus, int startRow,
      int rowCount, String sortColumn, String sortDirection) throws PersistenceException
  {
    // Database paging is used only when a page is requested and no availability filter applies.
    // Filtering after a paged load could leave pages short, so in that case the full list is
    // loaded and cut in memory below.
    userSearch.setUsePaging(rowCount > 0 && !availableOnly);
    if (rowCount > 0 && !availableOnly)
    {
      userSearch.setPageSize(rowCount);
      // The page is chosen by integer division, so startRow is rounded down to a page boundary.
      // For example, startRow 25 with rowCount 10 gives page 3, which holds rows 20 to 29.
      userSearch.setCurrentPage(startRow / rowCount + 1);
    }
    if (StringUtil.notEmpty(sortColumn))
    {
      // Sorting is applied only when a column name is given; otherwise the query's own order
      // stands.
      userSearch.getQuery().setSort(sortColumn);
    }
    if (StringUtil.notEmpty(sortDirection))
    {
      // The match is exact and case-sensitive, so "ascending" sorts descending.
      userSearch.setAscending(sortDirection.equals("ASCENDING"));
    }
    // checkRowStatus is always written, so it replaces any enabled-only setting made earlier on
    // the search.
    userSearch.setOnlyShowEnabled(checkRowStatus);
    List<User> users = UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    if (availableOnly)
    {
      List<User> available = new ArrayList<User>();
      for (User user : users)
      {
        if (user.getIsAvailable())
        {
          available.add(user);
        }
      }
      if (rowCount > 0)
      {
        // This rounds down the same way as the database paging. Example: startRow 25, rowCount 10
        // and 23 available users give from 20 and the rows 20 to 22. A start past the end yields
        // an empty page.
        int from = Math.min(startRow / rowCount * rowCount, available.size());
        return new ArrayList<User>(available.subList(from, Math.min(from + rowCount, available.size())));
      }
      // Without a page size, every available user is returned in loader order.
      return available;
    }
    return users;
  }

}
