/*
 * Declares the database reads for collaboration tool container types, by id or by name. Each read
 * has an overload with a caller-supplied Connection. Default.getInstance returns the
 * implementation that the database persistence manager registers under TYPE.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabToolContainerType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Loader for collaboration tool container types.
 */
public interface CollabToolContainerTypeDbLoader
    extends Loader
{

  /**
   * Key used to look this loader up from the persistence manager.
   */
  public static final String TYPE = "CollabToolContainerTypeDbLoader";

  /**
   * Declares KeyNotFoundException when no container type has this id.
   */
  public CollabToolContainerType loadById(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  public CollabToolContainerType loadById(Id containerId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Looks a container type up by its Name attribute; a name with no match is reported through
   * KeyNotFoundException.
   */
  public CollabToolContainerType loadByName(String name)
      throws KeyNotFoundException, PersistenceException;

  public CollabToolContainerType loadByName(String name, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CollabToolContainerTypeDbLoader getInstance() throws PersistenceException
    {
      // Fetches the registered loader on every call; a mismatched registration under TYPE makes
      // the cast throw.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabToolContainerTypeDbLoader) pm.getLoader(TYPE);
    }
  }
}
