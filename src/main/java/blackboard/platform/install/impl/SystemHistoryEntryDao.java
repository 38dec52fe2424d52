/*
 * Reads every system history row and keeps the list for this object's lifetime. The query is built
 * from the annotation mapping of SystemHistoryEntry, sorted on install date, and run on an
 * administration connection. A QueryLoader then turns its rows into entries.
 */
package blackboard.platform.install.impl;

import blackboard.db.ConnectionManager;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.install.SystemHistoryEntry;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public class SystemHistoryEntryDao
{
  public List<SystemHistoryEntry> loadAll()
    {
      // During construction this is still null, so the initializer's call reaches the database;
      // once the field holds a non-null list, later calls return it without querying.
      if(_systemHistory != null)
      {
        return _systemHistory;
      }

      Connection con = null;
      try
      {
        con = ConnectionManager.getAdministrationConnection();

        SimpleSelectQuery query = new SimpleSelectQuery(_map);
        query.addOrderBy("installDate", false);
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);

        QueryLoader<SystemHistoryEntry> loader = new QueryLoader<SystemHistoryEntry>();
        return loader.getResults(query);

      }
      catch(RuntimeException e)
      {
        throw e;
      }
      catch(Throwable t)
      {
        // Checked errors are wrapped so callers see only unchecked exceptions, while runtime ones
        // are rethrown unchanged just above.
        throw new RuntimeException(t);
      }
      finally
      {
        if(con != null)
          ConnectionManager.releaseAdministrationConnection(con);
      }
    }

  /**
   * Must stay declared above _systemHistory: initializers run in order, and loadAll needs this map
   * when the next line calls it.
   */
  private final DbObjectMap _map = AnnotationMappingFactory.getMap(SystemHistoryEntry.class);
  private final List<SystemHistoryEntry> _systemHistory = loadAll();
}
