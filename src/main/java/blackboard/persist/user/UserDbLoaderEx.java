/*
 * Declares the extended user loader and two static accessors for it. Default_2 only delegates to
 * Default, so both return whatever loader the database persistence manager holds under the type
 * key.
 */
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * User loader lookups that also find users whose row status marks them removed, and the guest
 * user.
 */
public interface UserDbLoaderEx extends UserDbLoader
{
  public static final String TYPE = "UserDbLoaderEx";

  public User loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException;
  public User loadByBatchUidIgnoreRowStatus(String batchUid) throws KeyNotFoundException, PersistenceException;
  public User loadGuestUser() throws PersistenceException;

  public static final class Default
  {
    public static UserDbLoaderEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Asks the persistence service again on every call and casts the result. A loader registered
      // under this key that does not implement this interface fails with a ClassCastException.
      return (UserDbLoaderEx)pm.getLoader(TYPE);
    }
  }

  public static final class Default_2
  {
    public static UserDbLoaderEx getInstance() throws PersistenceException
    {
      return Default.getInstance();
    }
  }
}
