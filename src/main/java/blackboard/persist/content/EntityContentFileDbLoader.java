/*
 * Declares lookups of EntityContentFile records by their own id or by entity id, each with and
 * without a caller-supplied Connection. The nested Default class fetches the registered
 * implementation from the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.data.content.EntityContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads EntityContentFile objects from the database.
 */
public abstract interface EntityContentFileDbLoader extends Loader
{
  /**
   * Lookup key for this loader; Default.getInstance passes the same string, so the two must match.
   */
  public static final String TYPE = "EntityContentFileDbLoader";

  public abstract EntityContentFile loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract EntityContentFile loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a List, where the lookup by record id returns a single file.
   */
  public abstract List<EntityContentFile> loadByEntityId(Id entityId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<EntityContentFile> loadByEntityId(Id entityId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Fetches the implementation anew on every call; a ClassCastException results if the object
     * registered under this key is not an EntityContentFileDbLoader.
     */
    public static EntityContentFileDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EntityContentFileDbLoader)pm.getLoader("EntityContentFileDbLoader");
    }
  }
}

