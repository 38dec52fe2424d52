/*
 * Holds running totals of authentication events for one authentication provider, stored as one row
 * of the auth_provider_log_counts table through the column annotations on each field. Each field
 * is read and written only through its plain getter and setter, so callers do any counting,
 * resetting or time stamping themselves. The setters store values exactly as given, with no range
 * or null checks.
 */
package blackboard.platform.authentication;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

/**
 * This object will store cumulative numbers of events for a given authentication provider.
 * Events include logins, failed logins, logouts, session expires, errors, messages and
 * logins that created a user, along with the times of the last clear and the last entry.
 */
@Table("auth_provider_log_counts")
public class AuthenticationProviderLogCounts extends AbstractIdentifiable
{
  /**
   * Built from this class, so the persistence layer can tell these records apart from other types.
   */
  public static final DataType DATA_TYPE = new DataType(AuthenticationProviderLogCounts.class);

  /**
   * Links the row to its provider, so there is one set of counts per provider; it stays null until
   * set.
   */
  @Column("auth_provider_pk1")
  @RefersTo(AuthenticationProvider.class)
  private Id _authProviderId;

  @Column("login_cnt")
  private int _loginCount;

  /**
   * Failed logins are kept in two columns, one for a bad username and one for a bad password, and
   * no combined total is stored.
   */
  @Column("failed_login_username_cnt")
  private int _failedLoginCountUsername;

  @Column("failed_login_password_cnt")
  private int _failedLoginCountPassword;

  @Column("logout_cnt")
  private int _logoutCount;

  @Column("expire_cnt")
  private int _expireCount;

  @Column("error_cnt")
  private int _errorCount;
  
  @Column("info_cnt")
  private int _infoCount;
  
  @Column("login_created_cnt")
  private int _loginCreatedCount;
  
  /**
   * The setter stores the Calendar reference itself and the getter returns that same mutable
   * object, so a caller who changes it also changes this record.
   */
  @Column("last_clear_dt")
  private Calendar _lastClear;
  
  @Column("last_entry_dt")
  private Calendar _lastEntry;

  public Id getAuthProviderId()
  {
    return _authProviderId;
  }

  public void setAuthProviderId(Id authProviderId)
  {
    this._authProviderId = authProviderId;
  }

  public int getLoginCount()
  {
    return _loginCount;
  }

  public void setLoginCount(int loginCount)
  {
    this._loginCount = loginCount;
  }

  public int getLogoutCount()
  {
    return _logoutCount;
  }

  public void setLogoutCount(int logoutCount)
  {
    this._logoutCount = logoutCount;
  }

  public int getExpireCount()
  {
    return _expireCount;
  }

  public void setExpireCount(int expireCount)
  {
    this._expireCount = expireCount;
  }

  public int getErrorCount()
  {
    return _errorCount;
  }

  public void setErrorCount(int errorCount)
  {
    this._errorCount = errorCount;
  }

  public int getInfoCount()
  {
    return _infoCount;
  }

  public void setInfoCount(int infoCount)
  {
    this._infoCount = infoCount;
  }

  public int getLoginCreatedCount()
  {
    return _loginCreatedCount;
  }

  public void setLoginCreatedCount(int loginCreatedCount)
  {
    this._loginCreatedCount = loginCreatedCount;
  }

  public Calendar getLastClear()
  {
    return _lastClear;
  }

  public void setLastClear(Calendar lastClear)
  {
    this._lastClear = lastClear;
  }

  public Calendar getLastEntry()
  {
    return _lastEntry;
  }

  public void setLastEntry(Calendar lastEntry)
  {
    this._lastEntry = lastEntry;
  }

	/**
	 * Accepts any int, including negative values, and nothing here guards against the count
	 * overflowing.
	 */
	public void setFailedLoginCountUsername(int _failedLoginCountUsername) {
		this._failedLoginCountUsername = _failedLoginCountUsername;
	}

	public int getFailedLoginCountUsername() {
		return _failedLoginCountUsername;
	}

	public void setFailedLoginCountPassword(int _failedLoginCountPassword) {
		this._failedLoginCountPassword = _failedLoginCountPassword;
	}

	public int getFailedLoginCountPassword() {
		return _failedLoginCountPassword;
	}
}
