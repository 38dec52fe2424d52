package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * DbPersister to save and delete objects implementing Identifiable.
 */
public class DefaultIdentifiableDbPersister<T extends Identifiable> extends NewBaseDbPersister<Identifiable> implements
    IdentifiableDbPersister<T> {

  /**
   * The mapping for the type of objects being persisted.
   */
  private DbObjectMap _map;

  // --- public methods -----------------------------------------------------

  public DefaultIdentifiableDbPersister(DbObjectMap map) {
    super();
    _map = map;
  }

  public DefaultIdentifiableDbPersister(DbObjectMap map, boolean useInsertProcedure) {
    super(useInsertProcedure);
    _map = map;
  }

  /**
   * Passes a null connection, leaving the choice of connection to runQuery.
   */
  public void deleteById(Id id) throws PersistenceException {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection conn) throws PersistenceException {
    // Deletes by plain SQL on the map's table, using the first column of the "id" mapping as key.
    runQuery(new DeleteByIdQuery(_map, "id", id), conn);
  }

  /**
   * Saves the given object of the type operated on by this persister.
   */
  public void persist(T t, Connection conn) throws ValidationException, PersistenceException {
    // The flag given to the superclass constructor decides how doPersist inserts.
    doPersist(_map, t, conn);
  }

  public void persist(T t) throws ValidationException, PersistenceException {
    persist(t, null);
  }
}
