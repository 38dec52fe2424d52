package blackboard.platform.authentication.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.authentication.AuthenticationLogEntry;
import blackboard.platform.authentication.AuthenticationProviderLogCounts;

import java.util.Calendar;
import java.util.List;

/**
 * Persistence of the per-provider totals of authentication log entries (table
 * auth_provider_log_counts). A null provider id stands for the base authentication; a provider
 * without a row yet counts zero everywhere, and its row is written on the first change.
 */
public class AuthenticationLogCountsDAO extends SimpleDAO<AuthenticationProviderLogCounts>
{
  public AuthenticationLogCountsDAO()
  {
    super(AuthenticationProviderLogCounts.class);
  }

  public AuthenticationProviderLogCounts getCountsByAuthProviderId(Id authProviderId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "aplc");
    if (authProviderId == null)
    {
      query.addNullWhere("authProviderId");
    }
    else
    {
      query.addWhere("authProviderId", authProviderId);
    }
    List<AuthenticationProviderLogCounts> rows = getDAOSupport().loadList(query);
    if (!rows.isEmpty())
    {
      return rows.get(0);
    }
    AuthenticationProviderLogCounts counts = new AuthenticationProviderLogCounts();
    counts.setAuthProviderId(authProviderId);
    return counts;
  }

  /**
   * Adds the entry to its provider's count of its event type and stamps the last entry date.
   */
  public void updateLogCount(AuthenticationLogEntry entry)
  {
    AuthenticationProviderLogCounts counts = getCountsByAuthProviderId(entry.getAuthProviderId());
    switch (entry.getEventType())
    {
      case Login:
        counts.setLoginCount(counts.getLoginCount() + 1);
        break;
      case FailedLogin_Username:
        counts.setFailedLoginCountUsername(counts.getFailedLoginCountUsername() + 1);
        break;
      case FailedLogin_Password:
        counts.setFailedLoginCountPassword(counts.getFailedLoginCountPassword() + 1);
        break;
      case Logout:
        counts.setLogoutCount(counts.getLogoutCount() + 1);
        break;
      case SessionExpire:
        counts.setExpireCount(counts.getExpireCount() + 1);
        break;
      case Error:
        counts.setErrorCount(counts.getErrorCount() + 1);
        break;
      case Info:
        counts.setInfoCount(counts.getInfoCount() + 1);
        break;
      case LoginCreated:
        counts.setLoginCreatedCount(counts.getLoginCreatedCount() + 1);
        break;
    }
    counts.setLastEntry(Calendar.getInstance());
    persist(counts);
  }

  /**
   * Sets every count of the provider to zero and stamps the last clear date.
   */
  public void clearLogCounts(Id authProviderId)
  {
    subtractOrClear(getCountsByAuthProviderId(authProviderId), true, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  /**
   * Takes purged entries off the provider's counts. The last clear date stays, since the purge
   * counts entries from it.
   */
  public void subtractCounts(Id authProviderId, int login, int failedLoginUsername, int failedLoginPassword,
                             int logout, int expire, int error, int info, int loginCreated)
  {
    subtractOrClear(getCountsByAuthProviderId(authProviderId), false, login, failedLoginUsername,
                    failedLoginPassword, logout, expire, error, info, loginCreated);
  }

  private void subtractOrClear(AuthenticationProviderLogCounts counts, boolean clear, int login,
                               int failedLoginUsername, int failedLoginPassword, int logout, int expire,
                               int error, int info, int loginCreated)
  {
    counts.setLoginCount(clear ? 0 : counts.getLoginCount() - login);
    counts.setFailedLoginCountUsername(clear ? 0 : counts.getFailedLoginCountUsername() - failedLoginUsername);
    counts.setFailedLoginCountPassword(clear ? 0 : counts.getFailedLoginCountPassword() - failedLoginPassword);
    counts.setLogoutCount(clear ? 0 : counts.getLogoutCount() - logout);
    counts.setExpireCount(clear ? 0 : counts.getExpireCount() - expire);
    counts.setErrorCount(clear ? 0 : counts.getErrorCount() - error);
    counts.setInfoCount(clear ? 0 : counts.getInfoCount() - info);
    counts.setLoginCreatedCount(clear ? 0 : counts.getLoginCreatedCount() - loginCreated);
    if (clear)
    {
      counts.setLastClear(Calendar.getInstance());
    }
    persist(counts);
  }
}
