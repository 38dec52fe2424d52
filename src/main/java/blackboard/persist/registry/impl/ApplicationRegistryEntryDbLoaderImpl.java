/*
 * Reads application registry entries through ApplicationRegistryEntryDbMap, by Id, by key alone,
 * or by key and application together. Each method without a Connection passes null to its
 * Connection overload instead of opening one, and this class keeps no cache of its own.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.ApplicationRegistryEntryDbLoader;

import java.sql.Connection;
import java.util.List;

public class ApplicationRegistryEntryDbLoaderImpl
    extends NewBaseDbLoader<ApplicationRegistryEntry>
    implements ApplicationRegistryEntryDbLoader {

  public final ApplicationRegistryEntry loadById(Id id)
      throws KeyNotFoundException, PersistenceException {

    return loadById(id, null);
  }

  public final ApplicationRegistryEntry loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);

    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  /**
   * A key alone can match rows for several applications, so the results come back as a list from
   * loadList.
   */
  public final List<ApplicationRegistryEntry> loadByKey(String strKey)
      throws KeyNotFoundException, PersistenceException {

    return loadByKey(strKey, null);
  }

  public final List<ApplicationRegistryEntry> loadByKey(String strKey,
      Connection con) throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);

    query.addWhere("Key", strKey);

    return super.loadList(query, con);
  }

  public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application)
      throws KeyNotFoundException, PersistenceException {

    return loadByKeyAndApplication(key, application, null);
  }

  /**
   * Filters on both Application and Key, and loadObject yields a single entry for the pair.
   */
  public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);

    query.addWhere("Application", application);
    query.addWhere("Key", key);

    return super.loadObject(query, con);
  }

}
