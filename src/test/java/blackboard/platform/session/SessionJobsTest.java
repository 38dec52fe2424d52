/*
 * Tests the session manager and the two session invalidation task classes against the platform
 * that TestPlatform.start() brings up. One test creates a session, writes a global key twice,
 * reloads the session by the hashes of its plain and secure ids, and then removes first the key
 * and then the session. Another test sets a user's permanent value through UserDataService while a
 * context for that user is set. The last two tests age a session by writing an old timestamp
 * straight into the sessions table. They then run both task classes, with the 'invalid' limit and
 * without it.
 */
package blackboard.platform.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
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
    // The nanoTime suffix makes the value unique, so a row left over from an earlier run cannot
    // make the assertion pass.
    String value = "v" + System.nanoTime();
    session.setGlobalKey("note", value);
    // The second write replaces the first, so the assertion below expects only the later value.
    session.setGlobalKey("note", value + "b");

    // False picks the lookup by the plain session id's hash, which returns the loaded session with
    // its global keys.
    BbSessionImpl loaded = mgr.loadSession(session.getBbSessionIdMd5(), false);
    assertEquals(session.getBbSessionKey(), loaded.getBbSessionKey());
    assertEquals(value + "b", loaded.getGlobalKey("note"));
    assertNotNull(mgr.loadSession(session.getBbSecureSessionIdMd5(), true));
    // The plain id's hash given with true finds nothing, so a hash must be paired with the flag of
    // its own kind.
    assertNull(mgr.loadSession(session.getBbSessionIdMd5(), true));

    loaded.removeGlobalKey("note");
    // loadKeys reads the keys again through the manager, so the removal is checked against what
    // the manager loads and not only against the in-memory object.
    assertNull(mgr.loadKeys(loaded).get("note"));
    mgr.removeSession(loaded);
    // Once removeSession has run, the same hash lookup that found the session returns null.
    assertNull(mgr.loadSession(session.getBbSessionIdMd5(), false));
  }

  /**
   * A user's permanent value that was once longer than 255 characters and is then saved short,
   * empty or not, reads back as the short value, in the same request and from the database.
   */
  @Test
  void aPermanentValueSavedShortAfterALongOneReadsBackShort() throws Exception
  {
    TestPlatform.start();
    User u = new User();
    u.setUserName("uds" + System.nanoTime());
    u.setGivenName("Given");
    u.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(u);
    // 300 characters is past the 255-character boundary that the test's doc comment is about.
    StringBuilder longValue = new StringBuilder();
    for (int i = 0; i < 300; i++)
    {
      longValue.append('x');
    }

    ContextManager cm = ContextManagerFactory.getInstance();
    // The host id of the localhost installation is used for both contexts below, so both reads see
    // the same installation.
    Id host = VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost").getId();
    UserDataService uds = UserDataServiceFactory.getInstance();
    // UserDataService takes the user from the thread's context, so the context must be set before
    // the first setString.
    cm.setContext(host, Id.UNSET_ID, u.getId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      uds.setString("setting", longValue.toString(), UserDataService.Scope.PERMANENT);
      // An empty string saved after the long value must read back as empty, not as the long value.
      uds.setString("setting", "", UserDataService.Scope.PERMANENT);
      assertEquals("", uds.getString("setting", UserDataService.Scope.PERMANENT, null));
      uds.setString("setting", longValue.toString(), UserDataService.Scope.PERMANENT);
      uds.setString("setting", "short", UserDataService.Scope.PERMANENT);
      assertEquals("short", uds.getString("setting", UserDataService.Scope.PERMANENT, null));
    }
    finally
    {
      // The context is released in finally, so a failed assertion does not leave the user's
      // context on the thread.
      cm.releaseContext();
    }
    // A second context for the same user stands for a later request, in which the value must still
    // read back short.
    cm.setContext(host, Id.UNSET_ID, u.getId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      assertEquals("short", uds.getString("setting", UserDataService.Scope.PERMANENT, null));
    }
    finally
    {
      cm.releaseContext();
    }
  }

  @Test
  void theInvalidationTaskRemovesOnlySessionsIdleLongerThanItsLimit() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    // Two sessions are created, and only the first one is aged, so the task has one session to
    // remove and one to keep.
    BbSession idle = mgr.createSession();
    BbSession fresh = mgr.createSession();
    Connection con = ConnectionManager.getDefaultConnection();
    // Sets the last-used timestamp of only the idle session to the start of 2000, directly in the
    // table, which puts it far past any limit the tasks get.
    try (PreparedStatement stmt = con.prepareStatement("UPDATE sessions SET timestamp = ? WHERE session_id = ?"))
    {
      stmt.setTimestamp(1, java.sql.Timestamp.valueOf("2000-01-01 00:00:00"));
      stmt.setInt(2, idle.getBbSessionId());
      stmt.executeUpdate();
    }
    finally
    {
      // The default connection is handed back in finally, even if the update throws.
      ConnectionManager.releaseDefaultConnection(con);
    }

    TaskDescriptor td = new TaskDescriptor();
    Properties props = new Properties();
    // The limit is in milliseconds: 20 × 24 × 60 × 60 × 1000 = 1,728,000,000. The session set to
    // 2000 is far past it, while the fresh session is only milliseconds old.
    props.setProperty("invalid", String.valueOf(20L * 24 * 60 * 60 * 1000)); // 20 days
    td.setTaskProperties(props);
    SessionInvalidationTask task = new SessionInvalidationTask();
    // init hands the task the descriptor that carries the limit, and run then carries out the
    // invalidation with it.
    task.init(td);
    task.run();
    // Sets the calling thread's context again before the manager is used, as each test does at its
    // start.
    TestPlatform.start();

    // Only the backdated session is gone, and the session created at the same time survives.
    assertNull(mgr.loadSession(idle.getBbSessionIdMd5(), false));
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));

    // the task that tasks.xml schedules, as the task manager made it, does the same
    BbSession idleToo = mgr.createSession();
    // The same backdating is done for a third session, so the scheduled task has its own stale row
    // to remove.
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
    // Takes the descriptor that the task manager holds under "bb.session.invalidation", casts its
    // timer task to the impl class and calls execute to run it at once, without waiting for its
    // schedule.
    TaskDescriptor scheduled = TaskManagerServiceFactory.getInstance().getTaskDescriptor("bb.session.invalidation");
    ((blackboard.platform.session.impl.SessionInvalidationTask) scheduled.getTimerTask()).execute();
    TestPlatform.start();
    assertNull(mgr.loadSession(idleToo.getBbSessionIdMd5(), false));
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));
  }

  /**
   * A task entry without the 'invalid' property keeps the task's own limit (3 minutes for the
   * legacy task, 3 hours for the scheduled one), so a session just used stays.
   */
  @Test
  void theInvalidationTasksWithoutALimitKeepASessionJustUsed() throws Exception
  {
    TestPlatform.start();
    BbSessionManagerServiceEx mgr = BbSessionManagerServiceExFactory.getInstance();
    BbSession fresh = mgr.createSession();
    // The 50 ms pause gives the session some idle time, which is still far below either default
    // limit.
    Thread.sleep(50);

    TaskDescriptor td = new TaskDescriptor();
    // The empty properties have no 'invalid' entry, so each task falls back to its own limit (3
    // minutes and 3 hours, per the doc comment).
    td.setTaskProperties(new Properties());
    // The period is 300000 ms, or 5 minutes, and the same descriptor is passed to both tasks.
    td.setPeriod(300000L);
    SessionInvalidationTask task = new SessionInvalidationTask();
    task.init(td);
    task.run();
    TestPlatform.start();
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));

    blackboard.platform.session.impl.SessionInvalidationTask scheduled =
        new blackboard.platform.session.impl.SessionInvalidationTask();
    // The impl task gets the same descriptor without a limit, and its execute must also keep the
    // fresh session.
    scheduled.init(td);
    scheduled.execute();
    TestPlatform.start();
    assertNotNull(mgr.loadSession(fresh.getBbSessionIdMd5(), false));
  }
}
