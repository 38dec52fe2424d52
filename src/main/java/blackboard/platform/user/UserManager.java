package blackboard.platform.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserSearch;

import java.util.Calendar;
import java.util.List;

/**
 * The UserManager is responsible for creating, reading, updating, deleting and searching
 * for {@code User}s in the system.
 * 
 */
public interface UserManager
{ 
  /**
   * Enum contains possible row_status values for Users
   */
  public enum UserRowStatus
  {
    enabled(0),         /* default state representing enabled user */
    softDelete(1),
    disabled(2),
    deletePending(3),
    copyPending(4);

    private int _rowStatusValue;

    private UserRowStatus(int rowStatusValue)
    {
      _rowStatusValue = rowStatusValue;
    }

    public int getInt()
    {
      return _rowStatusValue;
    }

    /**
     * Returns the UserRowStatus for the corresponding value
     * @param rowStatusValue
     * @return the UserRowStatus for the corresponding value
     * @throws IllegalArgumentException - if no UserRowStatus enum exist with the supplied value
     */
    public static UserRowStatus getStatus(int rowStatusValue) throws IllegalArgumentException
    {
      for( UserRowStatus status : UserRowStatus.values() )
      {
        if(status.getInt() == rowStatusValue)
        {
          return status;
        }
      }
      throw new IllegalArgumentException( String.format("User row status enum with value of %s does not exist.", rowStatusValue) );
    }
  }
  /**
   * loads user by its id
   * 
   * @param userId the id of the user to be loaded
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public User getUser(Id userId) throws KeyNotFoundException, PersistenceException;

  /**
   * Get all of the {@code User}s associated with this course.
   * 
   * @param courseId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<User> getUsersInCourse(Id courseId) throws KeyNotFoundException, PersistenceException;
  
  boolean isUserDisabled(User user);
  
  boolean isUserDeleted(User user);
  
  public boolean isUserRemovable(User user);
  
  /**
   * Gets the total count of users in the system.
   * 
   * @return total number of users
   */
  public int getUsersCount();
  
  /**
   * Gets the total count of available users in the system.
   * 
   * @return total number of available users
   */
  public int getAvailableUsersCount();
  
  /**
   * Change the availability (as boolean) of a list of users. If availability is set to true,
   * the user status will be set to {@code UserRowStatus.enabled}. If availability is set to false,
   * the user status will be set to {@code UserRowStatus.disabled}
   * 
   * {@code UserRowStatus.enabled} and {@code UserRowStatus.disabled} are the only possible values
   * for the availability field on a user
   * 
   * @param userIds a list of user ids
   * @param available
   * @return a list of user that contains the actual users whose availability was changed
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<User> changeAvailability(List<Id> userIds, boolean available) throws PersistenceException, KeyNotFoundException, ValidationException;
  
  /**
   * Attempts to remove a list of {@code User}s. Any user who is referenced by another object (i.e., Grades, Forum Posts, etc...)
   * will be soft deleted only to preserve the integrity of the data. Otherwise a user will be HARD DELETED from
   * the system.
   * 
   * @param userIds
   * @return a list containing the users which were processed
   * @throws PersistenceException
   */
  public List<User> removeUsers(List<Id> userIds) throws PersistenceException;
  
  /**
   * allows searching without enrollment
   * 
   * @param search the search object
   * @return
   * @throws PersistenceException
   */
  public List<User> loadByUserInfoSearch(UserSearch search) throws PersistenceException;

  /**
   * returns the number of users which match the provided search criteria 
   * @param search search object containing the parameters to search for.
   * @return number of users matching the provided search criteria
   * @throws PersistenceException 
   */
  public int loadUserCountByUserInfoSearch(UserSearch search) throws PersistenceException;
  
  /**
   * call to search for users based on enrollment and user info with key and value and optional availability
   * filtering.
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   */
  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;
  
  /**
   * call to search for users based on enrollment and user info with key and value and optional availability
   * filtering.
   * This includes support for pagination by accepting paging and
   * sort parameters.
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   */
  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, boolean availableOnly, boolean checkRowStatus, int startRow,
      int rowCount, String sortColumn, String sortDirection) throws PersistenceException;

  /**
   * returns the number of users which match the provided enroll search criteria
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @return number of users matching the provided search criteria
   * @throws PersistenceException 
   */
  public int loadUserCountByEnrollSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;
  
  /**
   * call to search for users based on last access date and user info with key and value and optional availability
   * filtering.
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param date - the date to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @throws PersistenceException
   */
  public List<User> loadByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, String date, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;
  
  /**
   * call to search for users based on last access date and user info with key and value and optional availability
   * filtering.
   * This includes support for pagination by accepting paging and
   * sort parameters.
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param date - the date to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   * @throws PersistenceException
   */
  public List<User> loadByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, String date, boolean availableOnly, boolean checkRowStatus,
      int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException;
  
  /**
   * returns the number of users which match the provided last access search criteria
   * @param key - search key enum such as firstName
   * @param operator - the operator to use in the SQL select statement such as SearchOperator.STARTS_WITH
   * @param value - the value to search for
   * @param date - the date to search for
   * @param availableOnly - if true, only the users on the course list AND have available == 'Y' will be returned.
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @return number of users matching the provided search criteria 
   * @throws PersistenceException 
   */
  public int loadUserCountByLastAccessSearch(UserSearch.SearchKey key, SearchOperator operator,
      String value, String date, boolean availableOnly, boolean checkRowStatus)
          throws PersistenceException;
  
  /**
   * searches for users with system roles based on their system role
   * 
   * @param roles
   * string representation of system roles to search for
   * 
   * @param availableOnly
   * Searches for users based on 'Available' status or not
   * 
   * @param checkRowStatus
   * Searches for users based on 'Active' status or not
   *
   * @return
   * @throws PersistenceException
   */
  public List<User> loadBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;
  
  /**
   * searches for users with system roles based on their system role
   * This includes support for pagination by accepting paging and sort parameters
   * 
   * @param roles
   * string representation of system roles to search for
   * 
   * @param availableOnly
   * Searches for users based on 'Available' status or not
   * 
   * @param checkRowStatus
   * Searches for users based on 'Active' status or not
   * 
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   * @return
   * @throws PersistenceException
   */
  public List<User> loadBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus, int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException;

  /**
   * returns the number of users with system roles based on their system role
   * @param roles
   * string representation of system roles to search for
   * 
   * @param availableOnly
   * Searches for users based on 'Available' status or not
   * 
   * @param checkRowStatus
   * Searches for users based on 'Active' status or not
   * @return number of users matching the provided search criteria 
   * @throws PersistenceException 
   */
  public int loadUserCountBySystemRoleSearch(String[] roles, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;
 
  /**
   * allows searching by enrollments based on the user's membership in a course/organization or both
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param founderId
   * search userIds
   * @param courseMembership
   * - true will search for users who are enrolled in a course
   * - false will search for users who aren't enrolled in a course
   * - null will not search based on membership in a course
   */
  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderId, Boolean courseMembership) throws PersistenceException;
  
  /**
   * allows searching by enrollments based on the user's membership in a course/organization or both
   * This includes support for pagination by accepting paging and sort parameters
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param founderIds
   * search userIds
   * @param userAvailable
   * optional availability filter
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   */
  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable, int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException;

  /**
   * allows searching by enrollments based on the user's membership in a course/organization or both
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param founderIds
   * search userIds
   * @param userAvailable
   * optional availability filter
   * @param searchCourses
   * whether to search course enrollments
   * @param searchOrgs
   * whether to search organization enrollments
   */
  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable, boolean searchCourses, boolean searchOrgs) throws PersistenceException;

  /**
   * allows searching by enrollments based on the user's membership in a course/organization or both
   * This includes support for pagination by accepting paging and sort parameters
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param founderIds
   * search userIds
   * @param userAvailable
   * optional availability filter
   * @param searchCourses
   * whether to search course enrollments
   * @param searchOrgs
   * whether to search organization enrollments
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   */
  public List<User> loadByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable, boolean searchCourses, boolean searchOrgs, int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException;

  /**
   * returns the number of users matching the enrollment search criteria
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param founderIds
   * search userIds
   * @param userAvailable
   * optional availability filter
   * @param searchCourses
   * whether to search course enrollments
   * @param searchOrgs
   * whether to search organization enrollments
   * @throws PersistenceException 
   */
  public int loadUserCountByEnrollmentSearch(SearchOperator operator, String founderIds, Boolean userAvailable, boolean searchCourses, boolean searchOrgs) throws PersistenceException;

  /**
   * allows searching by the users most recent login date
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"    
   * @param date
   * Last login date of the user as to be searched for
   * @param availableOnly - if true, only available users will be returned
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   */
  public List<User> loadByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;

  /**
   * allows searching by the users most recent login date
   * This includes support for pagination by accepting paging and sort parameters
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"    
   * @param date
   * Last login date of the user as to be searched for
   * @param availableOnly - if true, only available users will be returned
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   */
  public List<User> loadByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly, boolean checkRowStatus, int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException;

  /**
   * returns the number of users matching the provided login date search criteria
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"    
   * @param date
   * Last login date of the user as to be searched for
   * @param availableOnly - if true, only available users will be returned
   * @param checkRowStatus - if true then only enabled users - rowStatus = 0 will be returned
   * @throws PersistenceException 
   */
  public int loadUserCountByLoginDateSearch(SearchOperator operator, Calendar date, boolean availableOnly, boolean checkRowStatus) throws PersistenceException;

  /**
   * allows searching by the information that is available on the user's public 
   * profile for an institution
   * @param key
   * name of the field to be searched
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param value
   * value the field needs to be equal to
   */
  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value) throws PersistenceException; 
  public int loadUserCountByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value) throws PersistenceException; 

  /**
   * allows searching by information that is available on the user's public
   * profile for an institution
   * This includes support for pagination by accepting paging and sort parameters
   * @param key
   * name of the field to be searched
   * @param operator
   * allows to specify type of search like "starts with","ends with","equals",or "contains"  
   * @param value
   * value the field needs to be equal to
   * @param startRow - zero-based starting row number of search result
   * @param rowCount - max number of rows to return
   * @param sortColumn - column to sort result on 
   * @param sortDirection - sort order
   */
  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey key, SearchOperator operator, String value, int startRow, int rowCount, String sortColumn, String sortDirection) throws PersistenceException; 
  
  /**
   * Load users by portal role id
   * 
   * @param portalRoleId
   * the portal role id
   * 
   * @return list of users 
   * 
   * */
  
  List<User> loadUsersByPortalRole(Id portalRoleId) throws PersistenceException;
  
  User loadUserByUserId(Id userId)throws PersistenceException;
  
  /**
   * Load user by user role id
   * 
   * @param userRoleId id of the UserRole
   * @return the user
   * */
  
  User loadUserByUserRole(Id userRoleId)throws PersistenceException;
  
  /**
   * Save or update User details.
   * 
   * @param user user object
   * @param roles roles string array
   * @param entitlements string array
   * @param isImportUser a flag tell input user is import user or not
   * @return user id
   */
  @Transaction
  Id saveUser(final User user, final String[] roles, final String[] entitlements, boolean isImportUser)
           throws PersistenceException,ValidationException;

  /**
   * Executes search for UserSearch criteria. This method is useful in case where the caller wants to provide the
   * search criteria using units other that SQL/SQLPart (for example function). UserSearch object can internally hold
   * on to SQLPart. In case SQLPart is defined in the UserSearch object it would be AND-ed with rest of the query.
   * 
   * @param searchCriteria the search criteria
   * 
   * @return An {@code List<User>} object matching the given query
   * @throws PersistenceException
   */
  public List<User> executeSearch(UserSearch searchCriteria) throws PersistenceException;

  /**
   * Executes search for UserSearch criteria. This method is useful in case where the caller wants to provide the
   * search criteria using units other that SQL/SQLPart (for example function). UserSearch object can internally hold
   * on to SQLPart. In case SQLPart is defined in the UserSearch object it would be AND-ed with rest of the query.
   * 
   * @param searchCriteria the search criteria
   * 
   * @return An {@code int} object matching the given search criteria
   * @throws PersistenceException
   */
  public int executeSearchCount(UserSearch searchCriteria) throws PersistenceException;


}
