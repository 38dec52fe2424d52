/*
 * Declares the database reads for collaboration tools: one tool by id, or every tool offered for a
 * container type. Both reads have an overload that runs on a caller-supplied Connection. Callers
 * reach the implementation through Default.getInstance and the database persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabTool;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for collaboration tools.
 */
public interface CollabToolDbLoader
    extends Loader
{

  /**
   * Key used to look this loader up from the persistence manager.
   */
  public static final String TYPE = "CollabToolDbLoader";

  /**
   * Declares KeyNotFoundException for an unknown tool id.
   */
  public CollabTool loadById(Id toolId)
      throws KeyNotFoundException, PersistenceException;

  public CollabTool loadById(Id toolId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Tools supported in the given container type.
   */
  public List<CollabTool> loadByContainerId(Id containerId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * The containerId is a container type id, the same one CollabToolContainerTypeDbLoader.loadById
   * takes.
   */
  public List<CollabTool> loadByContainerId(Id containerId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CollabToolDbLoader getInstance() throws PersistenceException
    {
      // Looked up on each call; the cast fails if another type is registered under TYPE.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabToolDbLoader) pm.getLoader(TYPE);
    }
  }
}
