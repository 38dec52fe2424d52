/*
 * Loads a single Identifiable by id. It uses a query over the given DbObjectMap, aliased "o", with
 * one equality criterion on the mapped "id" attribute, and casts the loaded object to T.
 */
package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Loads objects implementing Identifiable by their id.
 */
public class DefaultIdentifiableDbLoader<T extends Identifiable> extends NewBaseDbLoader<T> implements IdentifiableDbLoader<T> {
  // --- private members ----------------------------------------------------

  private DbObjectMap _map;

  // --- public methods -----------------------------------------------------

  public DefaultIdentifiableDbLoader(DbObjectMap map) {
    _map = map;
  }

  protected DbObjectMap getMap() {
    return _map;
  }

  public T loadById(Id id, Connection connection) throws PersistenceException {
    SimpleJoinQuery q = new SimpleJoinQuery(_map, "o");
    // The criterion names the attribute "id", so the map must hold a mapping under that name.
    q.getCriteria().add(q.getCriteria().equal("id", id));
    q.setSingleObject(true);

    return (T) loadObject(q, connection);
  }

  /**
   * Hands a null connection to the two-argument form, which passes it on to loadObject.
   */
  public T loadById(Id id) throws PersistenceException {
    return loadById(id, null);
  }
}
