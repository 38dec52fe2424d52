/*
 * Loads one-time login tickets by their ticket string and deletes those past their expiration
 * date, through the SimpleDAO support for the AuthenticationOneTimeLogin mapping.
 */
package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.authentication.AuthenticationOneTimeLogin;

import java.util.Calendar;

/**
 * Persistence of one-time login tickets (table auth_one_time_login).
 */
public class AuthenticationOneTimeLoginDAO extends SimpleDAO<AuthenticationOneTimeLogin>
{
  public static final IFactory<AuthenticationOneTimeLoginDAO> Factory = SingletonFactory.getFactory(AuthenticationOneTimeLoginDAO.class);

  public AuthenticationOneTimeLoginDAO()
  {
    super(AuthenticationOneTimeLogin.class);
  }

  /**
   * @throws KeyNotFoundException if no login has this ticket
   */
  public AuthenticationOneTimeLogin loadByTicket(String ticket) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    // Only the ticket column is matched, with no expiry test, so an expired ticket still loads
    // until clearExpired has removed it.
    query.addWhere("ticket", ticket);
    return getDAOSupport().load(query);
  }

  /**
   * Deletes the logins whose expiration date has passed.
   */
  public void clearExpired()
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    // The test is strictly less than the current time, so a ticket expiring at this exact moment
    // stays until a later call.
    query.getCriteria().add(query.getCriteria().lessThan("expirationDate", Calendar.getInstance()));
    getDAOSupport().execute(query);
  }
}
