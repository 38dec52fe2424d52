/*
 * Manages authentication log data through two DAOs: one for individual log entries and one for
 * aggregate counts kept per provider. Saving an entry also increments its counts, and purging
 * deletes entries and then adjusts the counts to match. The search and count methods come in pairs
 * that differ only in the final boolean flag passed to the entry DAO. cleanLogEntries drives the
 * scheduled purge: it works out a cutoff date, then, for each enabled provider and finally for the
 * null provider id, counts each event type's expiring entries, deletes them and subtracts the
 * totals.
 */
package blackboard.platform.authentication.impl;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.authentication.AuthenticationLogEntry;
import blackboard.platform.authentication.AuthenticationLogManager;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderLogCounts;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.EventType;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.List;

/**
 * Implementation manager to handle auth logging tasks.  This will call the DAO
 * objects to work with the underlying database.
 *
 */
public class AuthenticationLogManagerImpl implements AuthenticationLogManager
{
  /**
   * Entry DAO, used here to persist, search, count and delete individual log entries.
   */
  private AuthenticationLogEntryDAO _logDAO;
  /**
   * Counts DAO, kept in step with the entries this class saves or purges.
   */
  private AuthenticationLogCountsDAO _countsDAO;
  
  /**
   * Constructor
   */
  public AuthenticationLogManagerImpl()
  {
    // Each manager builds its own DAO pair here; none is injected, so replacing a DAO means
    // changing this constructor.
    _logDAO = new AuthenticationLogEntryDAO();
    _countsDAO = new AuthenticationLogCountsDAO();
  }
  
  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#loadByAuthenticationProviderId(blackboard.persist.Id)
   */
  public List<AuthenticationLogEntry> loadByAuthenticationProviderId(Id authProviderId)
  {
    return _logDAO.loadByAuthenticationProvider(authProviderId);
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#save(blackboard.platform.authentication.AuthenticationLogEntry)
   */
  public void save(AuthenticationLogEntry entry)
  {
    // The entry is persisted before the count is bumped, so a failed persist leaves counts
    // untouched; the two calls are not wrapped together here.
    _logDAO.persist(entry);
    _countsDAO.updateLogCount(entry);
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#getLogCountsByAuthProviderId(blackboard.persist.Id)
   */
  public AuthenticationProviderLogCounts getLogCountsByAuthProviderId(Id authProviderId) throws Exception
  {
    // Declared to throw Exception; cleanEntries calls this as well, so a failure here aborts the
    // purge for that provider.
    return _countsDAO.getCountsByAuthProviderId(authProviderId);
  }
  

  /**
   *@see blackboard.platform.authentication.AuthenticationLogManager#clearAuthenticationProviderLogCounts(blackboard.persist.Id)
   */
  public void clearAuthenticationProviderLogCounts(Id authProviderId)
  {
    // Resets the counts only; the logged entries themselves remain.
    _countsDAO.clearLogCounts(authProviderId);
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#search(blackboard.persist.Id, blackboard.persist.SearchOperator, java.lang.String, java.lang.String, blackboard.platform.authentication.EventType, java.util.Calendar, java.util.Calendar, blackboard.persist.Id)
   */
  public List<AuthenticationLogEntry> search(Id authProviderId, SearchOperator operator, 
      String username, String ipAddress, EventType eventType, Calendar from, Calendar to, 
      Id lastPk)
  {
    // The false flag is the only difference from searchWithSubTypes; lastPk is handed on to the
    // DAO unchanged.
    return _logDAO.search(authProviderId, operator, username, ipAddress, eventType, 
        from, to, lastPk, false);
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#searchWithSubTypes(blackboard.persist.Id, blackboard.persist.SearchOperator, java.lang.String, java.lang.String, blackboard.platform.authentication.EventType, java.util.Calendar, java.util.Calendar, blackboard.persist.Id)
   */
  public List<AuthenticationLogEntry> searchWithSubTypes(Id authProviderId, 
      SearchOperator operator, String username, String ipAddress, EventType eventType, 
      Calendar from, Calendar to, Id lastPk)
  {
    // Same as search but passes true as the DAO's final flag.
    return _logDAO.search(authProviderId, operator, username, ipAddress, eventType, 
        from, to, lastPk, true);
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#searchCount(blackboard.persist.Id, blackboard.persist.SearchOperator, java.lang.String, java.lang.String, blackboard.platform.authentication.EventType, java.util.Calendar, java.util.Calendar)
   */
  public int searchCount(Id authProviderId, SearchOperator operator, String username, 
      String ipAddress, EventType eventType, Calendar from, Calendar to)
  {
    // Counterpart of search without lastPk, passing the same false flag.
    return _logDAO.searchCount(authProviderId, operator, username, ipAddress, 
        eventType, from, to, false);
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#searchCountWithSubTypes(blackboard.persist.Id, blackboard.persist.SearchOperator, java.lang.String, java.lang.String, blackboard.platform.authentication.EventType, java.util.Calendar, java.util.Calendar)
   */
  public int searchCountWithSubTypes(Id authProviderId, SearchOperator operator, 
      String username, String ipAddress, EventType eventType, Calendar from, 
      Calendar to)
  {
    // Counterpart of searchWithSubTypes, passing true.
    return _logDAO.searchCount(authProviderId, operator, username, ipAddress, 
        eventType, from, to, true);
  }
  

  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#clearAndPurge(blackboard.persist.Id)
   */
  public void clearAndPurge(Id authProviderId)
  {
    // Counts are cleared first and entries deleted second, so a failed delete still leaves the
    // counts reset.
    _countsDAO.clearLogCounts(authProviderId);
    _logDAO.deleteByAuthProviderId(authProviderId);
  }
  
  
  /**
   * @see blackboard.platform.authentication.AuthenticationLogManager#deleteByAuthProvider(blackboard.persist.Id)
   */
  public void deleteByAuthProvider(Id authProviderId)
  {
    // Deletes entries but leaves the counts as they are; clearAndPurge resets both.
    _logDAO.deleteByAuthProviderId(authProviderId);
  }
  
  
  /**
   * See {@link blackboard.platform.authentication.AuthenticationLogManager#cleanLogEntries(int)}
   * @param purgeLength
   */
  public void cleanLogEntries(int purgeLength)
  {
    // All failures are caught and logged, never thrown: an exception for one provider skips every
    // later provider and the final null-id pass.
    try
    {
      // Get all authentication providers; only the enabled ones are purged
      AuthenticationProviderManagerEx authProviderManager = AuthenticationProviderManagerEx.Factory.getInstance();
      // All providers are loaded; the enabled check below decides which ones are purged.
      List<AuthenticationProvider> providers = authProviderManager.loadAllAuthenticationProviders();
      
      // Get the to date for our search
      Calendar purgeDate = Calendar.getInstance();
      // The cutoff is purgeLength days before now, e.g. purgeLength 30 gives exactly 30 days ago;
      // 0 gives the current moment.
      purgeDate.add(Calendar.DAY_OF_MONTH, purgeLength * -1);
      
      // Common code to do our individual compares
      for(AuthenticationProvider provider : providers)
      {
        if(provider.isEnabled())
        {
          // Entries of disabled providers are left in place, and their counts are not changed.
          cleanEntries(provider.getId(), purgeLength, purgeDate);
        }
      }
      
      // Now do base BB authentications
      cleanEntries(null, purgeLength, purgeDate);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("An error occurred while auto-purging the authentication logs.", e);
    }
  }
  

  /**
   * This method will take an absolute date, purge everything older than the date and
   * subtract the purged entries from the counts.
   * @param providerId
   * @param purgeLength
   * @param purgeDate
   * @throws Exception
   */
  private void cleanEntries(Id providerId, int purgeLength, Calendar purgeDate) throws Exception
  {
    // Load our counts
    AuthenticationProviderLogCounts counts = getLogCountsByAuthProviderId(providerId);
    // Counts only reflect entries logged since the last clear, so the window counted for
    // subtraction starts at this date rather than at the beginning of the log.
    Calendar lastClearDt = counts.getLastClear();
    
    // Get the counts for this provider
    int loginCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.Login, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.Login);
    
    int failedLoginUsernameCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.FailedLogin_Username, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.FailedLogin_Username);
    
    int failedLoginPasswordCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.FailedLogin_Password, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.FailedLogin_Password);
    
    int logoutCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.Logout, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.Logout);
    
    int expireCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.SessionExpire, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.SessionExpire);
    
    // Info is counted before Error here, but the subtractCounts call passes errorCount ahead of
    // infoCount, matching that method's parameter order.
    int infoCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.Info, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.Info);
    
    int errorCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.Error, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.Error);
    
    // Only the eight event types listed in this method are deleted and subtracted; entries of any
    // other type are left alone by this purge.
    int loginCreatedCount = _logDAO.searchCount(providerId, SearchOperator.Equals, null, null, EventType.LoginCreated, lastClearDt, purgeDate, false);
    _logDAO.cleanEntries(purgeLength, providerId, EventType.LoginCreated);
    
    // Now update counts
    _countsDAO.subtractCounts(providerId, loginCount, failedLoginUsernameCount, 
        failedLoginPasswordCount, logoutCount, expireCount, errorCount, 
        infoCount, loginCreatedCount);
  }
}
