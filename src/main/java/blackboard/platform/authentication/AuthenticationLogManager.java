package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.authentication.impl.AuthenticationLogManagerImpl;

import java.util.Calendar;
import java.util.List;

/**
 * Stores, searches and removes authentication log entries. The search and searchWithSubTypes
 * methods also filter by user id, which the count methods cannot do. clearAndPurge resets the
 * counts and removes the entries, while deleteByAuthProvider removes only the entries and their
 * details. cleanLogEntries runs in a transaction and expects a day count of zero or more.
 */
public interface AuthenticationLogManager
{
  /**
   * All callers share the single AuthenticationLogManagerImpl that SingletonFactory provides.
   */
  public static final IFactory<? extends AuthenticationLogManager> Factory = SingletonFactory.getFactory(AuthenticationLogManagerImpl.class);

  /**
   * Save the specified log entry.
   *
   * @param log The log entry to save
   */
  void save(AuthenticationLogEntry log);

  /**
   * Returns every entry logged for one provider, with no date or event-type filter.
   */
  List<AuthenticationLogEntry> loadByAuthenticationProviderId(Id authenticationProviderId);


  /**
   * Gets the authentication provider log event counts for the specified authentication provider.
   *
   * @param authProviderId The Id that should be used to load the log counts associated with that ID
   * @return the log event counts for the authentication provider
   * @throws Exception If there is an error retrieving the log counts
   */
  AuthenticationProviderLogCounts getLogCountsByAuthProviderId(Id authProviderId) throws Exception;

  /**
   * Clears the log counts for the specified authentication provider.
   * @param authProviderId The Id of the authentication provider whose log counts are cleared
   */
  void clearAuthenticationProviderLogCounts(Id authProviderId);
  
  /**
   * Search log entries by the specified criteria.
   *
   *
   * @param providerId AuthenticationProvider to search by. Optional.
   * @param anyAll Determines whether the search matches all or any combination of the specified fields. Required.
   * @param username Username to search by. Optional.
   * @param ip IP Address to search by. Optional.
   * @param eventType EvenType to search by. Optional.
   * @param startDate Start date. Optional.
   * @param endDate End date. Optional.
   * @return List of AuthenticationLogEntry objects matching the specified search criteria.
   */
  List<AuthenticationLogEntry> search(Id providerId, SearchOperator anyAll, String username, String ip, EventType eventType, Calendar startDate, Calendar endDate, Id userId);

  /**
   * Search log entries using the specified criteria and taking into account authentication log event sub-types.
   *
   * @see #search(blackboard.persist.Id, blackboard.persist.SearchOperator, String, String, EventType, java.util.Calendar, java.util.Calendar, blackboard.persist.Id)
   * @param providerId AuthenticationProvider to search by. Optional.
   * @param anyAll Determines whether the search matches all or any combination of the specified fields. Required.
   * @param username Username to search by. Optional.
   * @param ip IP Address to search by. Optional.
   * @param eventType EvenType to search by. Optional.
   * @param startDate Start date. Optional.
   * @param endDate End date. Optional.
   * @param userId UserId to search by. Optional.
   * @return List of AuthenticationLogEntry objects matching the specified search criteria.
   */
  List<AuthenticationLogEntry> searchWithSubTypes(Id providerId, SearchOperator anyAll, String username, String ip, EventType eventType, Calendar startDate, Calendar endDate, Id userId);

  /**
   * Search log entries count using the specified criteria.
   *
   *
   * @param providerId AuthenticationProvider to search by. Optional.
   * @param anyAll Determines whether the search matches all or any combination of the specified fields. Required.
   * @param username Username to search by. Optional.
   * @param ip IP Address to search by. Optional.
   * @param eventType EvenType to search by. Optional.
   * @param startDate Start date. Optional.
   * @param endDate End date. Optional.
   * @return Count of log entries matching the specified search criteria.
   */
  int searchCount(Id providerId, SearchOperator anyAll, String username, String ip, EventType eventType, Calendar startDate, Calendar endDate);

  /**
   * Search log entries count using the specified criteria and taking into account authentication log event sub-types.
   *
   * @see #searchCount(blackboard.persist.Id, blackboard.persist.SearchOperator, String, String, EventType, java.util.Calendar, java.util.Calendar)
   * @param providerId AuthenticationProvider to search by. Optional.
   * @param anyAll Determines whether the search matches all or any combination of the specified fields. Required.
   * @param username Username to search by. Optional.
   * @param ip IP Address to search by. Optional.
   * @param eventType EvenType to search by. Optional.
   * @param startDate Start date. Optional.
   * @param endDate End date. Optional.
   * @return Count of log entries matching the specified search criteria.
   */
  int searchCountWithSubTypes(Id providerId, SearchOperator anyAll, String username, String ip, EventType eventType, Calendar startDate, Calendar endDate);

  /**
   * Clears authentication provider log counts and purges all log entries for the specified authentication provider.
   *
   * @param authenticationProviderId AuthenticationProvider Id to clear and purge logs by. Required.
   */
  void clearAndPurge(Id authenticationProviderId);

  /**
   * Deletes log entries and log details for the specified authentication provider.
   *
   * @param authenticationProviderId AuthenticationProvider Id to delete logs by. Required.
   */
  void deleteByAuthProvider(Id authenticationProviderId);

  /**
   * Deletes log entries older than the given number of days.
   *
   * @param days - assumed >= 0
   */
  @Transaction
  void cleanLogEntries(int days);
}
