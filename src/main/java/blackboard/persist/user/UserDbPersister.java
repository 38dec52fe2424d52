/*
 * Declares the user persister: saving users, deleting them by id, and linking an observer to a
 * user. Each comes in a form that takes a JDBC connection and one that does not, and a static
 * accessor fetches the registered implementation by type key.
 */
package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserDbPersister extends Persister
{
  public static final String TYPE = "UserDbPersister";

  public void persist(User target) throws ValidationException, PersistenceException, MaxUsersLicenseLimitException;
  public void persist(User target, Connection con) throws ValidationException, PersistenceException, MaxUsersLicenseLimitException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The first id is the observer and the second the user it is linked to.
   */
  public void assignObserver(Id observerId, Id userId) throws PersistenceException;
  public void assignObserver(Id observerId, Id userId, Connection connection) throws PersistenceException;

  public static final class Default
  {
    public static UserDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up on each call and cast, so a different implementation registered under this key
      // gives a ClassCastException.
      return (UserDbPersister)pm.getPersister(TYPE);
    }
  }
}
