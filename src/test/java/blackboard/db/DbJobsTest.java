/*
 * Runs against the platform's PostgreSQL databases. The tests cover default and admin connections,
 * a separate pool built from a copied descriptor, named SQL loaded from the external SQL files,
 * and the named cache service. Each borrowed connection is given back in a finally block through
 * the release method that matches how it was obtained. Rows are keyed by nanoTime so runs don't
 * clash.
 */
package blackboard.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.db.impl.SafetyNetConnection;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.PersistenceException;
import blackboard.persist.cache.CacheEhService;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.db.JdbcServiceFactory;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.discovery.impl.PeerServiceDAO;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Pooled connections to the installation's and the admin database and to a template's pool,
 * named SQL run from the external SQL files, and named caches with the configured settings.
 */
class DbJobsTest
{
  /**
   * current_database() is a PostgreSQL function that always returns one row, so a single next() is
   * enough.
   */
  private static String currentDatabase(Connection con) throws Exception
  {
    try (ResultSet rs = con.createStatement().executeQuery("SELECT current_database()"))
    {
      rs.next();
      return rs.getString(1);
    }
  }

  @Test
  void connectionsComeFromTheDatabasesOfTheJdbcService() throws Exception
  {
    TestPlatform.start();
    BbDatabase db = JdbcServiceFactory.getInstance().getDefaultDatabase();
    // The default database is expected to carry the key bb_bb60 and the type pgsql.
    assertEquals("bb_bb60", db.getDescriptor().getKey());
    assertEquals("pgsql", db.getDatabaseType());

    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      assertEquals("bb_bb60", currentDatabase(con));
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    // a borrow wraps the pooled connection in the safety net once, however often it was borrowed
    for (int i = 0; i < 3; i++)
    {
      // Borrowing and releasing three times reuses the pooled connection before the wrap is
      // inspected.
      ConnectionManager.releaseDefaultConnection(ConnectionManager.getDefaultConnection());
    }
    con = ConnectionManager.getDefaultConnection();
    try
    {
      // unwrap reaches the outer SafetyNetConnection; its delegate must not be another one, or
      // repeated borrows would stack wrappers.
      assertFalse(con.unwrap(SafetyNetConnection.class).getDelegate() instanceof SafetyNetConnection);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    // a call the driver refuses reaches the caller as the driver's SQLException
    con = ConnectionManager.getDefaultConnection();
    try
    {
      // With autocommit on, the PostgreSQL driver refuses commit, which gives a real driver
      // SQLException to check.
      con.setAutoCommit(true);
      assertThrows(SQLException.class, con::commit);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    // The administration connection has its own release method and is expected to point at
    // bbadmin.
    Connection admin = ConnectionManager.getAdministrationConnection();
    try
    {
      assertEquals("bbadmin", currentDatabase(admin));
    }
    finally
    {
      ConnectionManager.releaseAdministrationConnection(admin);
    }
  }

  @Test
  void aTemplatePoolWhichHasNoMonitorRunsPreparedStatements() throws Exception
  {
    TestPlatform.start();
    DataStoreDescriptor db = JdbcServiceFactory.getInstance().getDefaultDatabase().getDescriptor();
    DataStoreDescriptor template = new DataStoreDescriptor();
    // Only the key differs from the default descriptor; driver, URL, credentials and pool class
    // are all copied.
    template.setKey(db.getKey() + "-template");
    template.setAppVersion(db.getAppVersion());
    template.setDriver(db.getDriver());
    template.setJdbcUrl(db.getJdbcUrl());
    template.setDbUser(db.getDbUser());
    template.setDbPass(db.getDbPass());
    template.setPoolClassName(db.getPoolClassName());
    // A ConnectionManager of its own, not the static default one, so it must be closed here.
    ConnectionManager manager = new ConnectionManager(template);
    Connection con = manager.getConnection();
    try (PreparedStatement ps = con.prepareStatement("SELECT ?"))
    {
      ps.setInt(1, 7);
      try (ResultSet rs = ps.executeQuery())
      {
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
      }
    }
    finally
    {
      // The connection is released before the manager closes its pool.
      manager.releaseConnection(con);
      manager.close();
    }
  }

  @Test
  void namedSqlRunsWithBoundValuesAndAnUnknownNameFails() throws Exception
  {
    TestPlatform.start();
    String node = "jobs-test-" + System.nanoTime() + ":1";
    // A peer row is inserted first so the named update has exactly one row to match.
    PeerServiceDAO.get().addOrUpdate(new PeerService(node, "jobs-test", "payload"));
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

    // The name is a path into the external SQL files; the query's node_id parameter is bound by
    // name.
    ExternalModificationQuery q = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/update.last.seen");
    q.setValue("node_id", node);
    pm.runDbQuery(q);
    assertEquals(1, q.getRowsModified());

    ExternalModificationQuery none = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/update.last.seen");
    none.setValue("node_id", node + "-other");
    pm.runDbQuery(none);
    // A key that matches no row is not an error; the row count is simply 0.
    assertEquals(0, none.getRowsModified());

    ExternalModificationQuery unknown = ExternalQueryFactory.getInstance().loadModify(
        "discovery/peer_service_db_specific/no.such.query");
    // loadModify does not fail on an unknown name; the PersistenceException comes only when the
    // query is run.
    assertThrows(PersistenceException.class, () -> pm.runDbQuery(unknown));

    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // The test's own peer row is removed directly, so the table does not grow with each run.
      java.sql.PreparedStatement ps = con.prepareStatement("DELETE FROM peer_service WHERE node_id = ?");
      ps.setString(1, node);
      ps.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  void aNamedCacheTakesTheConfiguredSettingsAndFlushesEntries() throws Exception
  {
    TestPlatform.start();
    CacheEh cache = CacheEhService.getCache();
    String name = "jobs-test-cache-" + System.nanoTime();
    // A newly added cache is expected to get the configured settings: a 600-second time to live
    // and 2000 elements in memory.
    cache.addCache(name);
    assertEquals(600, cache.getCache(name).getCacheConfiguration().getTimeToLiveSeconds());
    assertEquals(2000, cache.getCache(name).getCacheConfiguration().getMaxElementsInMemory());

    cache.put(name, "k1", "v1");
    cache.put(name, "k2", "v2");
    assertEquals("v1", cache.get(name, "k1"));
    // flush removes only the given key, and k2 is still there afterwards.
    cache.flush(name, "k1");
    assertNull(cache.get(name, "k1"));
    assertEquals("v2", cache.get(name, "k2"));
    cache.flushAll(name);
    assertNull(cache.get(name, "k2"));
    // flushAll empties the cache but keeps it, so it still exists.
    assertTrue(cache.exists(name));
  }
}
