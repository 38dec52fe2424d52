package blackboard.persist;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;

import java.sql.Connection;

/**
 * Interface that should be implemented for all Persisters that persist/delete by an Id
 * 
 * @see blackboard.platform.persistence.PersistenceServiceFactory
 * @see BbPersistenceManager#getPersister(String)
 */
public interface IdentifiableDbPersister<T extends Identifiable> extends Persister
  {

  /**
   * Persists the Identifiable.
   * 
   * @param identifiable
   *          the object that will be persisted.
   * @throws ValidationException
   *           if the persisted object fails validation.
   * @throws PersistenceException
   *           if the object can not be persisted.
   */
  void persist(T identifiable) throws ValidationException, PersistenceException;

  /**
   * Persists the Identifiable.
   * 
   * @param identifiable
   *          the object that will be persisted.
   * @param connection
   *          the database connection to be used by the Persister.
   * @throws ValidationException
   *           if the persisted object fails validation.
   * @throws PersistenceException
   *           if the object can not be persisted.
   */
  void persist(T identifiable, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes the object identified by the given Id.
   * 
   * @param id
   *          the primary key value that will be deleted.
   * @throws PersistenceException
   *           if the object can not be deleted.
   */
  void deleteById(Id id) throws PersistenceException;

  /**
   * Deletes the object identified by the given Id.
   * 
   * @param id
   *          the primary key value that will be deleted.
   * @param connection
   *          the database connection to be used by the Persister.
   * @throws PersistenceException
   *           if the object can not be deleted.
   */
  void deleteById(Id id, Connection connection) throws PersistenceException;

  }
