/*
 * Adds loadAll to the id loader. It runs a query over the loader's DbObjectMap, aliased "a", with
 * no criteria added, so every row of the mapped table becomes one element of the returned list.
 */
package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

/**
 * Loader that can also load all objects of its mapped type.
 */
public class DefaultLoadAllIdentifiableDbLoader<T extends Identifiable> extends DefaultIdentifiableDbLoader<T>
    implements LoadAllIdentifiableDbLoader<T> {

  public DefaultLoadAllIdentifiableDbLoader(DbObjectMap map) {
    super(map);
  }

  public List<T> loadAll() throws PersistenceException {
    return loadAll(null);
  }

  /**
   * getMap is used here because the map field is private to the parent loader.
   */
  public List<T> loadAll(Connection conn) throws PersistenceException {
    SimpleJoinQuery q = new SimpleJoinQuery(getMap(), "a");
    q.setSingleObject(true);

    return loadList(q, conn);
  }

}
