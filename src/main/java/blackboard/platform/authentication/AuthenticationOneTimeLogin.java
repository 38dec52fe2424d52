/*
 * Persistent one-time login ticket for a user, mapped onto the auth_one_time_login table with the
 * user reference, ticket value, entry code and optional expiry.
 */
package blackboard.platform.authentication;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.UuidFactory;

import java.util.Calendar;

@Table(value="auth_one_time_login")
public class AuthenticationOneTimeLogin extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(AuthenticationOneTimeLogin.class);

  @Column(value="users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  @Column(value="ticket", multiByte=true)
  private String _ticket = UuidFactory.createFormattedUuid();

  @Column(value="entry_code", multiByte=true)
  private String _entryCode;

  /**
   * May be null when the ticket was created without an expiry date.
   */
  @Column(value="expiration_date")
  private Calendar _expirationDate;

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getTicket()
  {
    return _ticket;
  }

  public void setTicket(String ticket)
  {
    _ticket = ticket;
  }

  public String getEntryCode()
  {
    return _entryCode;
  }

  public void setEntryCode(String entryCode)
  {
    _entryCode = entryCode;
  }

  public Calendar getExpirationDate()
  {
    return _expirationDate;
  }

  public void setExpirationDate(Calendar expirationDate)
  {
    _expirationDate = expirationDate;
  }
}
