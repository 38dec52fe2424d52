package blackboard.persist;

import blackboard.data.Identifiable;

import java.sql.Connection;
import java.util.List;

/**
 * Interface that should be implemented for all Loaders that can load all objects of their type
 * 
 * @see blackboard.platform.persistence.PersistenceServiceFactory
 * @see BbPersistenceManager#getLoader(String)
 */
public interface LoadAllIdentifiableDbLoader<T extends Identifiable> extends IdentifiableDbLoader<T>
  {

  /**
   * Loads all persistent objects of the type this loader represents.
   * 
   * @return List<T>
   * @throws PersistenceException
   *           if anything prevents the load from occurring.
   */
  List<T> loadAll() throws PersistenceException;

  /**
   * Loads all persistent objects of the type this loader represents.
   * 
   * @param connection
   *          the database connection to be used by the loader.
   * @return List<T>
   * @throws PersistenceException
   *           if anything prevents the load from occurring.
   */
  List<T> loadAll(Connection connection) throws PersistenceException;

  }
