/*
 * Declares the loader for SystemRole records. Single roles are found by id, identifier or
 * User.SystemRole value. Lists hold all roles, admin roles, managed roles, removable roles, or the
 * roles holding an entitlement uid. Every method has a twin that also takes a Connection.
 * Default.getInstance fetches the implementation registered under TYPE from the database
 * persistence manager.
 */
package blackboard.platform.security.persist;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SystemRole;

import java.sql.Connection;
import java.util.List;

public interface SystemRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "SystemRoleDbLoader";

  /**
   * The single-role lookups declare KeyNotFoundException; the list lookups declare only
   * PersistenceException.
   */
  public SystemRole loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public SystemRole loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public SystemRole loadByIdentifier(String strIdentifier)
    throws KeyNotFoundException, PersistenceException;

  public SystemRole loadByIdentifier(String strIdentifier, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public SystemRole loadBySystemRole(User.SystemRole sysRole)
    throws KeyNotFoundException, PersistenceException;

  public SystemRole loadBySystemRole(User.SystemRole sysRole, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public List<SystemRole> loadAll()
    throws PersistenceException;

  public List<SystemRole> loadAll(Connection con)
    throws PersistenceException;

  /**
   * Which roles count as admin, managed or removable is decided by the implementation; this
   * interface does not define it.
   */
  public List<SystemRole> loadAllAdmin()
    throws PersistenceException;

  public List<SystemRole> loadAllAdmin(Connection con)
    throws PersistenceException;

  public List<SystemRole> loadAllManaged()
    throws PersistenceException;

  public List<SystemRole> loadAllManaged(Connection con)
    throws PersistenceException;

  public List<SystemRole> loadRemovable()
    throws PersistenceException;

  public List<SystemRole> loadRemovable(Connection con)
    throws PersistenceException;

  public List<SystemRole> loadWithEntitlement(String uid)
    throws PersistenceException;

  public List<SystemRole> loadWithEntitlement(String uid, Connection con)
    throws PersistenceException;

  public static final class Default
  {
    public static SystemRoleDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the loader registered under TYPE implements this interface.
      return (SystemRoleDbLoader)pm.getLoader(TYPE);
    }
  }
}
