/*
 * Exercises the context manager and virtual installation manager on the single-host test platform,
 * where localhost leads to the installation with bbuid bb_bb60 and a database of that name.
 * currentDatabase asks the default connection which database it is on, showing where the thread's
 * context points. Contexts stack per thread, so each setContext is paired with releaseContext in a
 * finally block and later tests on the same thread start from the outer context. Other helpers
 * build users, memberships and groups in a fresh course, and a proxy HttpServletRequest supplies
 * peer and forwarded addresses.
 */
package blackboard.platform.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.test.TestPlatform;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The per-thread context is set from a host name or an installation's bbuid, leads the
 * thread's database work to that installation, and is released again; a thread without one works
 * in the default installation.
 */
class ContextJobsTest
{
  /**
   * Runs SELECT current_database() on the default connection, so the answer follows the
   * installation chosen by the calling thread's context. The connection is released in finally, so
   * it goes back even when the query fails.
   */
  private static String currentDatabase() throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (ResultSet rs = con.createStatement().executeQuery("SELECT current_database()"))
    {
      rs.next();
      return rs.getString(1);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  void contextsSetByHostNameAndByBbuidStackAndRelease() throws Exception
  {
    // start returns the context already set on this thread; it is compared at the end to show both
    // nested contexts were released.
    Context outer = TestPlatform.start();
    ContextManager cm = ContextManagerFactory.getInstance();
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();

    // The mixed-case name still finds the host, whose stored name is the lower-case one asserted
    // below.
    Context byHost = cm.setContext(vim.getVirtualHost("LocalHost"));
    try
    {
      assertSame(byHost, cm.getContext());
      assertEquals("localhost", byHost.getVirtualHost().getHostname());
      assertEquals("bb_bb60", byHost.getVirtualInstallation().getBbUid());
      assertEquals("bb_bb60", currentDatabase());

      VirtualInstallation vi = vim.getVirtualInstallationByBbuid("bb_bb60");
      // This second context sits on top of the host one; releasing it once restores byHost rather
      // than clearing the thread's context.
      Context byBbuid = cm.setContext(vi);
      assertSame(byBbuid, cm.getContext());
      assertSame(vi, byBbuid.getVirtualInstallation());
      assertEquals("bb_bb60", currentDatabase());
      cm.releaseContext();
      assertSame(byHost, cm.getContext());
    }
    finally
    {
      cm.releaseContext();
    }
    assertSame(outer, cm.getContext());

    // a thread of its own has no context set; asked for one, it works in the default installation
    AtomicReference<Object> seen = new AtomicReference<>();
    // A new thread starts without a context; its first getContext call sets the default one, and a
    // second call returns the same object. Results and failures go into seen, because an assertion
    // thrown inside this thread would not fail the test by itself.
    Thread t = new Thread(() -> {
      try
      {
        assertFalse(cm.isContextSet());
        Context dflt = cm.getContext();
        assertTrue(cm.isContextSet());
        assertSame(dflt, cm.getContext());
        seen.set(currentDatabase() + " " + dflt.getVirtualInstallation().getBbUid());
      }
      catch (Throwable e)
      {
        seen.set(e);
      }
    });
    t.start();
    t.join();
    // Expects database and bbuid both to be bb_bb60; if the thread threw, seen holds the exception
    // and this comparison fails.
    assertEquals("bb_bb60 bb_bb60", seen.get());
  }

  @Test
  void unknownHostFallsBackToTheDefaultHostAndUnknownBbuidFails() throws Exception
  {
    TestPlatform.start();
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    // The nanoTime part and the .invalid suffix give a host name that is not configured.
    String unknown = "no-such-host-" + System.nanoTime() + ".invalid";

    assertFalse(vim.hasVirtualHost(unknown));
    // An unknown host falls back to localhost and its installation, while an unknown bbuid below
    // throws instead.
    assertEquals("localhost", vim.getVirtualHost(unknown).getHostname());
    assertEquals("bb_bb60", vim.getVirtualInstallation(unknown).getBbUid());
    assertThrows(VirtualSystemException.class, () -> vim.getVirtualInstallationByBbuid("bb_none_" + System.nanoTime()));
  }

  @Test
  void everyHostIsListedOnce() throws Exception
  {
    TestPlatform.start();
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    // The test platform defines exactly one virtual host, so the list must hold it once and
    // nothing else.
    assertEquals(1, vim.getAllVirtualHosts().size());
    assertEquals("localhost", vim.getAllVirtualHosts().get(0).getHostname());
  }

  /**
   * Persists a new user under the given user name and enrols them in the course with the given
   * role; the returned membership carries the user id the context test switches between.
   */
  private static CourseMembership enrol(Course course, String name, CourseMembership.Role role) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(role);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return cm;
  }

  /**
   * Creates a group in the course with a nanoTime-based title and adds the given course membership
   * to it, so each call yields a distinct group.
   */
  private static Group group(Course course, CourseMembership member) throws Exception
  {
    Group group = new Group();
    group.setCourseId(course.getId());
    group.setTitle("Team " + System.nanoTime());
    GroupDbPersister.Default.getInstance().persist(group);
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(group.getId());
    gm.setCourseMembershipId(member.getId());
    GroupMembershipDbPersister.Default.getInstance().persist(gm);
    return group;
  }

  @Test
  void aContextSwitchedToAnotherUserOrGroupHoldsThatOnesMemberships() throws Exception
  {
    TestPlatform.start();
    String n = "ctx" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    CourseMembership student = enrol(course, n + "s", CourseMembership.Role.STUDENT);
    CourseMembership instructor = enrol(course, n + "i", CourseMembership.Role.INSTRUCTOR);
    Group first = group(course, student);
    // The student is in two groups so that a group switch can be told apart by the group id of the
    // membership the context reports.
    Group second = group(course, student);

    ContextManager cm = ContextManagerFactory.getInstance();
    // Set from ids: the localhost host, the course and the student, with Id.UNSET_ID for the last
    // two; the cast to ContextImpl reaches setUserId, setUser and setGroup.
    ContextImpl ctx = (ContextImpl) cm.setContext(VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost").getId(),
                                                  course.getId(), student.getUserId(), Id.UNSET_ID, Id.UNSET_ID);
    try
    {
      assertEquals(CourseMembership.Role.STUDENT, ctx.getCourseMembership().getRole());
      // After the user id changes, getCourseMembership returns the new user's membership in the
      // same course.
      ctx.setUserId(instructor.getUserId());
      assertEquals(CourseMembership.Role.INSTRUCTOR, ctx.getCourseMembership().getRole());
      // and back by the user object, as a task run as another user restores its own
      ctx.setUser(UserDbLoader.Default.getInstance().loadById(student.getUserId()));
      assertEquals(CourseMembership.Role.STUDENT, ctx.getCourseMembership().getRole());

      ctx.setGroup(first);
      assertEquals(first.getId(), ctx.getGroupMembership().getGroupId());
      ctx.setGroup(second);
      assertEquals(second.getId(), ctx.getGroupMembership().getGroupId());
    }
    finally
    {
      cm.releaseContext();
    }
  }

  /**
   * Builds a dynamic-proxy request that answers only what is needed here: server name, URI and URL
   * for localhost, the peer as remote address and forwardedFor as the X-Forwarded-For header,
   * matched case-insensitively; every other method returns null. A context is set from it, its
   * address read and the context released in finally.
   */
  private static String requestAddress(String peer, String forwardedFor)
  {
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ContextJobsTest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
          switch (m.getName())
          {
            case "getServerName": return "localhost";
            case "getRequestURI": return "/webapps/portal/frameset.jsp";
            case "getRequestURL": return new StringBuffer("http://localhost/webapps/portal/frameset.jsp");
            case "getRemoteAddr": return peer;
            case "getHeader": return "X-Forwarded-For".equalsIgnoreCase((String) a[0]) ? forwardedFor : null;
            default: return null;
          }
        });
    ContextManager cm = ContextManagerFactory.getInstance();
    try
    {
      return cm.setContext(request).getIPAddress();
    }
    finally
    {
      cm.releaseContext();
    }
  }

  /**
   * The address that audit records keep is the peer's; a forwarding header is taken only when
   * the peer is a proxy that the installation names, and then the address that proxy added.
   */
  @Test
  void aRequestsAddressIsItsPeersUnlessItComesThroughANamedProxy() throws Exception
  {
    TestPlatform.start();
    // With no trusted proxy configured, the forwarded header is ignored even when present.
    assertEquals("127.0.0.1", requestAddress("127.0.0.1", null));
    assertEquals("127.0.0.1", requestAddress("127.0.0.1", "10.1.2.3"));
    // Names the loopback peer as a trusted proxy in the live properties; the finally block removes
    // the key so later tests see the default again.
    ConfigurationServiceFactory.getInstance().getBbProperties().setProperty("bbconfig.webserver.trusted.proxies", "127.0.0.1");
    try
    {
      assertEquals("10.1.2.3", requestAddress("127.0.0.1", "10.1.2.3"));
      // Of a list of forwarded addresses the last is taken, the one the named proxy appended, not
      // the leftmost.
      assertEquals("10.1.2.3", requestAddress("127.0.0.1", "10.9.9.9, 10.1.2.3"));
      // A peer that is not the named proxy keeps its own address despite the header.
      assertEquals("10.4.5.6", requestAddress("10.4.5.6", "10.1.2.3"));
    }
    finally
    {
      ConfigurationServiceFactory.getInstance().getBbProperties().remove("bbconfig.webserver.trusted.proxies");
    }
  }
}
