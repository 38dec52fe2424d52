package blackboard.persist;

import blackboard.data.Identifiable;

import java.sql.Connection;

/**
 * Interface that should be implemented for all Loaders that load by an Id
 * 
 * @see blackboard.platform.persistence.PersistenceServiceFactory
 * @see BbPersistenceManager#getLoader(String)
 */
public interface IdentifiableDbLoader<T extends Identifiable> extends Loader
  {

  /**
   * Loads object represented by this persistent identity.
   * 
   * @param id
   *          the primary key to be loaded.
   * @return the T identified by the Id.
   * @throws PersistenceException
   *           if the persistent identity can not be loaded.
   */
  T loadById(Id id) throws PersistenceException;

  /**
   * Loads object represented by this persistent identity.
   * 
   * @param id
   *          the primary key to be loaded.
   * @param connection
   *          the database connection to be used by the loader.
   * @return the T identified by the Id.
   * @throws PersistenceException
   *           if the persistent identity can not be loaded.
   */
  T loadById(Id id, Connection connection) throws PersistenceException;

  }
