package blackboard.platform.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import blackboard.db.ConnectionManager;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Sessions: the session manager creates a session row, finds it again by its hash, keeps values
 * with it, and the invalidation task removes the sessions that have been idle too long.
 */
class SessionJobsTest
{
  @Test
  void aCreatedSessionIsFoundByItsHashWithItsKeys() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    BbSession session = mgr.createSession();
    String value = "v" + System.nanoTime();
    session.setGlobalKey("job17", value);
    session.setGlobalKey("job17", value + "b");

    BbSessionImpl loaded = mgr.loadSession(session.getBbSessionIdMd5(), false);
    assertEquals(session.getBbSessionKey(), loaded.getBbSessionKey());
    assertEquals(value + "b", loaded.getGlobalKey("job17"));
    assertNotNull(mgr.loadSession(session.getBbSecureSessionIdMd5(), true));
    assertNull(mgr.loadSession(session.getBbSessionIdMd5(), true));

    loaded.removeGlobalKey("job17");
    assertNull(mgr.loadKeys(loaded).get("job17"));
    mgr.removeSession(loaded);
    assertNull(mgr.loadSession(session.getBbSessionIdMd5(), false));
  }

  @Test
  void theInvalidationTaskRemovesOnlySessionsIdleLongerThanItsLimit() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    BbSession idle = mgr.createSession();
    BbSession fresh = mgr.createSession();
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement("UPDATE sessions SET timestamp = ? WHERE session_id = ?"))
    {
      stmt.setTimestamp(1, java.sql.Timestamp.valueOf("2000-01-01 00:00:00"));
      stmt.setInt(2, idle.getBbSessionId());
      stmt.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }

    TaskDescriptor td = new TaskDescriptor();
    Properties props = new Properties();
    props.setProperty("invalid", String.valueOf(20L * 24 * 60 * 60 * 1000)); // 20 days
    td.setTaskProperties(props);
    SessionInvalidationTask task = new SessionInvalidationTask();
    task.init(td);
    task.run();
    TestPlatform.start();

    assertNull(mgr.loadSession(idle.getBbSessionIdMd5(), false));
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));

    // the task that tasks.xml schedules, as the task manager made it, does the same
    BbSession idleToo = mgr.createSession();
    con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement("UPDATE sessions SET timestamp = ? WHERE session_id = ?"))
    {
      stmt.setTimestamp(1, java.sql.Timestamp.valueOf("2000-01-01 00:00:00"));
      stmt.setInt(2, idleToo.getBbSessionId());
      stmt.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    TaskDescriptor scheduled = TaskManagerServiceFactory.getInstance().getTaskDescriptor("bb.session.invalidation");
    ((blackboard.platform.session.impl.SessionInvalidationTask) scheduled.getTimerTask()).execute();
    TestPlatform.start();
    assertNull(mgr.loadSession(idleToo.getBbSessionIdMd5(), false));
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));
  }
}
