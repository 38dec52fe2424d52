package blackboard.platform.user.impl;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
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
    // getInteger returns an Integer, so a missing RowStatus attribute gives a NullPointerException
    // on unboxing.
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    // Only row status 2 counts as disabled.
    return rowStatus.intValue() == 2;
  }

  /**
   * Determines whether a user is deleted.
   */
  public boolean isUserDeleted(User user)
  {
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    // Row statuses 1 and 3 both count as deleted. 0 is the status that the count queries below
    // treat as live.
    return (rowStatus.intValue() == 3 || rowStatus.intValue() == 1);
  }

  /**
   * Determines whether a user is removable.
   */
  public boolean isUserRemovable(User user)
  {
    // A context with a current user is required; the comparison below dereferences it.
    ContextManager cm = ContextManagerFactory.getInstance();
    Context context = cm.getContext();
    // The built-in accounts "administrator" and "guest" can never be removed. The match is exact
    // and case-sensitive.
    if ((user.getUserName().equals("administrator")) || (user.getUserName().equals("guest")))
    {
      return false;
    }
    // A user cannot remove their own account.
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
      SelectQuery query = new SelectQuery()
      {
        @Override
        protected void processRow(ResultSet rst) throws SQLException
        {
          // COUNT always returns exactly one row, so the result list has one element.
          addResult(rst.getInt(1));
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {          
          // Only users with row_status 0 are counted; disabled and deleted rows are left out.
          return con.prepareStatement("SELECT COUNT(1) FROM users WHERE row_status = 0");
        }
      };
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      List<Integer> list = query.getResults();
      // An Integer is auto-unboxed into the int return value.
      return list.get(0);
    }
    catch (PersistenceException pe)
    {
      // Wrapped in an unchecked exception because the interface method declares no checked
      // exceptions.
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
          // The same count as above, but limited to rows that are also flagged available ('Y').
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

  public List<User> changeAvailability(final List<Id> userlist, final boolean isAvailable)
      throws PersistenceException, KeyNotFoundException, ValidationException
  {
    List<User> unmodifiedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();

    // The entitlement is checked against each loaded target user, not against the current user
    // directly.
    Entitlement entitlement = new Entitlement("system.user.availability.MODIFY");
    for (Id userIdToChange : userlist)
    {
      // A missing id throws KeyNotFoundException and stops the loop. Users already persisted stay
      // changed.
      User user = userLoader.loadById(userIdToChange);
      if (SecurityUtil.userHasEntitlement(entitlement, user))
      {
        user.setIsAvailable(isAvailable);
        userPersister.persist(user);
      }
      else
      {
        // The returned list holds only users refused for lack of entitlement. An empty list means
        // every user was changed.
        unmodifiedUsers.add(user);
      }
    }
    return unmodifiedUsers;
  }

  public List<User> removeUsers(final List<Id> listToRemove) throws PersistenceException
  {
    List<User> unremovedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();
    for (Id userIdToDelete : listToRemove)
    {
      User user = userLoader.loadById(userIdToDelete);
      // A new Entitlement object is created for each user; the check is the same each time.
      if (SecurityUtil.userHasEntitlement(new Entitlement("system.user.DELETE"), user))
      {
        // Users who fail isUserRemovable are skipped without a trace. They are not added to the
        // returned list, so an empty result does not mean everything was deleted.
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
    // The short form always checks system-role entitlement and includes disabled users.
    return loadUserInfoSearch(searchKey, searchOp, searchValue, true, false);
  }

  public List<User> loadUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue, final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled)
      throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getNameSearch(searchKey, searchOp, searchValue);
    // Paging is off, so every match is loaded into one list.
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
    // Same as loadUserInfoSearch, but the search is flagged as an enrollment search.
    userSearch.setEnrollSearch(true);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadPublicUserInfoSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue) throws PersistenceException
  {
    // Only these columns are mapped, so the other User fields stay unset in public-directory
    // results.
    String[] fields =
    { "id", "IsInfoPublic", "IsAvailable", "RowStatus", "FamilyName", "GivenName", "UserName", "ShowEmailInfo",
        "Email", "ShowAddressInfo", "Street1", "Street2", "City", "State", "ZipCode", "Country", "ShowWorkInfo",
        "Company", "JobTitle", "BusinessPhone1", "BusinessFax", "ShowAddContactInfo", "HomePhone1", "MobilePhone",
        "WebPage" };
    FilteredDbObjectMap map = new FilteredDbObjectMap(UserDbMap.MAP, fields);

    UserSearch.SearchParameter searchParam = new UserSearch.SearchParameter(searchKey, searchValue, searchOp);

    // This path sets no entitlement or enabled-only filters, unlike the other searches.
    return UserDbLoader.Default.getInstance().loadUsersForUserDirectory(map, searchParam);
  }

  public List<User> loadLastAccessSearch(final UserSearch.SearchKey searchKey, final SearchOperator searchOp,
      final String searchValue, final String activityCount, final boolean checkSysRoleEntitlement,
      final boolean onlyShowEnabled) throws PersistenceException
  {
    UserSearch userSearch = UserSearch.getLastAccessSearch(searchKey, searchOp, searchValue, activityCount);
    userSearch.setUsePaging(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
  }

  public List<User> loadSystemRoleSearch(final String[] idArray, final boolean checkSysRoleEntitlement,
      final boolean onlyShowEnabled) throws PersistenceException
  {
    List<String> idList = new ArrayList<String>();
    // A null idArray throws NullPointerException here.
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
    // The default checks entitlement and includes disabled users, the same as the short
    // loadUserInfoSearch.
    return loadEnrollmentSearch(searchOp, numValue, isCourse, true, false);
  }

  public List<User> loadEnrollmentSearch(final SearchOperator searchOp, final String numValue, final Boolean isCourse,
      final boolean checkSysRoleEntitlement, final boolean onlyShowEnabled) throws PersistenceException
  {
    int iCount = 0;
    // An empty numValue means a count of 0. Text that is not a number throws
    // NumberFormatException; for example, "5" gives 5.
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
    return UserDbLoader.Default.getInstance().loadByUserSearch(searchCriteria);
  }

  public int executeSearchCount(UserSearch searchCriteria) throws PersistenceException
  {
    return searchCriteria.getRowCount();
  }

}
