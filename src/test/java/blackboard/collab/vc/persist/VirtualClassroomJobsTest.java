/*
 * Integration tests on a started test platform. Collaboration sessions, virtual classroom servers
 * and archive events are written through persisters and read back through loaders. Course ids,
 * hosts and archive ids get a System.nanoTime part so repeated runs against the same database do
 * not collide. The persistence manager is fetched once, after the platform has started, and
 * several tests look up loaders and persisters from it by type name.
 */
package blackboard.collab.vc.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.collab.persist.CollabSessionDbPersister;
import blackboard.collab.persist.impl.FilterCriteria;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.collab.vc.data.ChatEvent;
import blackboard.collab.vc.data.VcServer;
import blackboard.collab.vc.data.WhiteboardEvent;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Virtual classroom servers and the archive events of a session are stored and read back
 * through the bound loaders and persisters.
 */
class VirtualClassroomJobsTest
{
  /**
   * Shared by all tests; it is set only once start has run.
   */
  private static BbPersistenceManager _pm;

  /**
   * The platform must be started before the persistence service factory is asked for its manager.
   */
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
    _pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  @Test
  void aCollaborationSessionOfACourseIsStoredAndLoaded() throws Exception
  {
    String n = "vc" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(n);
    c.setTitle(n);
    // The course is persisted first so that its id exists for the sessions.
    CourseDbPersister.Default.getInstance().persist(c);
    CollabSession s = new CollabSession();
    s.setTitle("Office hours");
    s.setCourseId(c.getId());
    s.setIsAvailable(true);
    // No dates are set on this session, and the filter further on expects it to count as
    // available.
    CollabSessionDbPersister.Default.getInstance().persist(s);

    CollabSession past = new CollabSession();
    past.setTitle("Last term");
    past.setCourseId(c.getId());
    past.setIsAvailable(true);
    // An end date of yesterday puts this session outside its dates, which excludes it from the
    // available filter.
    Calendar end = Calendar.getInstance();
    end.add(Calendar.DATE, -1);
    past.setEndDate(end);
    CollabSessionDbPersister.Default.getInstance().persist(past);

    CollabSessionDbLoader loader = CollabSessionDbLoader.Default.getInstance();
    assertEquals("Office hours", loader.loadById(s.getId()).getTitle());
    // With the flag true, both sessions are expected, including the past one.
    assertEquals(2, loader.loadByCourseId(c.getId(), true).size());
    // only the session whose dates include now is available
    assertEquals(List.of(s.getId()), loader.loadByCourseIdAndSearchCriteriaAndFilterCriteria(c.getId(), FilterCriteria.AVAILABLE,
        null, null, true).stream().map(CollabSession::getId).collect(Collectors.toList()));
  }

  @Test
  void serverIsStoredListedWhileOnlineAndRemoved() throws Exception
  {
    // The persister is looked up by its class name and the loader by its TYPE constant.
    VcServerDbPersister persister = (VcServerDbPersister) _pm.getPersister(VcServerDbPersister.class.getName());
    VcServerDbLoader loader = (VcServerDbLoader) _pm.getLoader(VcServerDbLoader.TYPE);

    VcServer server = new VcServer();
    // A unique host per run, so the server is found again among the ones stored earlier.
    server.setHost("vc" + System.nanoTime() + ".example.com");
    server.setTcpPort(8010);
    server.setHttpPort(8080);
    server.setIsOnline(true);
    persister.persist(server);

    VcServer loaded = loader.loadById(server.getId());
    assertEquals(server.getHost(), loaded.getHost());
    assertEquals(8010, loaded.getTcpPort());
    assertEquals(8080, loaded.getHttpPort());
    // The list may hold servers from other runs, so the test only checks that this id is among
    // them.
    assertTrue(loader.loadOnlineServers().stream().anyMatch(s -> s.getId().equals(server.getId())));

    loaded.setIsOnline(false);
    // Persisting the loaded object again, with its id kept, is expected to update the row, not add
    // one.
    persister.persist(loaded);
    assertFalse(loader.loadOnlineServers().stream().anyMatch(s -> s.getId().equals(server.getId())));
    // Going offline removes the server only from the online list; loadAllServers still returns it.
    assertTrue(loader.loadAllServers().stream().anyMatch(s -> s.getId().equals(server.getId())));

    persister.deleteById(server.getId());
    // After deletion, loading by id is expected to throw KeyNotFoundException rather than return
    // null.
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(server.getId()));
  }

  @Test
  void archiveEventsAreStoredAndComeBackAsTheirOwnClasses() throws Exception
  {
    ArchiveEventDbPersister persister = (ArchiveEventDbPersister) _pm.getPersister(ArchiveEventDbPersister.TYPE);
    ArchiveEventDbLoader loader = (ArchiveEventDbLoader) _pm.getLoader(ArchiveEventDbLoader.TYPE);

    // Masking with 0x3fffffff keeps the value between 0 and 1073741823, so the cast to int is
    // never negative.
    Id archiveId = Id.generateId(CollabArchiveDescriptor.DATA_TYPE, (int) (System.nanoTime() & 0x3fffffff));
    // A fixed user id; the test only checks that it comes back unchanged.
    Id userId = Id.generateId(User.DATA_TYPE, 1);
    ChatEvent chat = new ChatEvent(userId, archiveId, new Date(), "hello room");
    // Event ids 1 and 2 are set within the archive; loadByArchiveAndEventId finds the whiteboard
    // event by the second one.
    chat.setEventId(1);
    persister.persist(chat);
    WhiteboardEvent board = new WhiteboardEvent(userId, archiveId, new Date(), "http://example.com/board.png");
    board.setEventId(2);
    persister.persist(board);

    // The chat event is expected at index 0, so the loader's order is checked as well.
    List<ArchiveEvent> events = loader.loadByArchiveId(archiveId);
    assertEquals(2, events.size());
    // assertInstanceOf returns the cast object, and it fails if the loader gives back a plain
    // ArchiveEvent instead of the subclass.
    ChatEvent chatBack = assertInstanceOf(ChatEvent.class, events.get(0));
    assertEquals("hello room", chatBack.getText());
    assertEquals(ArchiveEvent.Type.CHAT, chatBack.getEventType());
    assertEquals(userId, chatBack.getSourceUserId());
    WhiteboardEvent boardBack = assertInstanceOf(WhiteboardEvent.class, loader.loadByArchiveAndEventId(archiveId, 2));
    assertEquals("http://example.com/board.png", boardBack.getImageUrl());
  }
}
