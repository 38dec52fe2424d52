/*
 * Declares saving user roles and deleting them: one by id, all of a user's roles, the one matching
 * a user and an institution role, or all of a user's roles from one data source. Every operation
 * but the last also takes a JDBC connection, and a static accessor returns the registered
 * implementation.
 */
package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserRoleDbPersister extends Persister
{
  public static final String TYPE = "UserRoleDbPersister";

  public void persist(UserRole target) throws ValidationException, PersistenceException;
  public void persist(UserRole target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public void deleteAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId) throws KeyNotFoundException, PersistenceException;
  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Unlike the other deletes, it declares no KeyNotFoundException.
   */
  public void deleteAllByUserIdAndDataSourceId(Id userId, Id dataSourceId) throws PersistenceException;

  public static final class Default
  {
    public static UserRoleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up on each call; the cast fails if a different class is registered under this key.
      return (UserRoleDbPersister)pm.getPersister(TYPE);
    }
  }
}
