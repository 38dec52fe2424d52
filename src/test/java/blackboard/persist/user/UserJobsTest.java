/*
 * Exercises user persistence and the user manager against the test database. One test takes a
 * single user through create, load by name and id, family-name search and count, update, a refused
 * duplicate user name and delete. It then checks the unprocessed lifecycle events recorded for
 * that user and runs the dispatcher until none are left. Another stores four public users, two of
 * them unavailable, and checks a paged enrolment search and an unpaged public search. The last
 * adds and removes a secondary institution role and assigns an observer.
 */
package blackboard.persist.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.user.UserManagerFactory;
import blackboard.platform.user.event.EventType;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventDispatcherTask;
import blackboard.platform.user.event.UserLifecycleEventImpl;
import blackboard.platform.user.event.UserLifecycleEventManagerFactory;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Users created, loaded, searched, updated and deleted, each change dispatched as a user
 * lifecycle event; a second user of a user name is refused; secondary institution roles; observer
 * associations.
 */
class UserJobsTest
{
  /**
   * Persists a user whose name, batch uid, given and family names and email address all derive
   * from name, so a unique name gives searchable unique values.
   */
  static User newUser(String name) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("Given" + name);
    u.setFamilyName("Family" + name);
    u.setEmailAddress(name + "@example.org");
    UserDbPersister.Default.getInstance().persist(u);
    return u;
  }

  @Test
  void createLoadSearchUpdateDeleteUser() throws Exception
  {
    TestPlatform.start();
    // The nanoTime suffix makes the family name unique, so the searches below expect exactly one
    // match.
    String name = "t4u" + System.nanoTime();
    User u = newUser(name);

    UserDbLoader loader = UserDbLoader.Default.getInstance();
    User read = loader.loadByUserName(name);
    assertEquals(u.getId(), read.getId());
    assertEquals("Family" + name, read.getFamilyName());

    List<User> found = UserManagerFactory.getInstance().loadByUserInfoSearch(
        UserSearch.getNameSearch(UserSearch.SearchKey.FamilyName, SearchOperator.Equals, "Family" + name));
    assertEquals(1, found.size());
    assertEquals(u.getId(), found.get(0).getId());
    // a search is counted without being run first
    assertEquals(1, UserManagerFactory.getInstance().executeSearchCount(
        UserSearch.getNameSearch(UserSearch.SearchKey.FamilyName, SearchOperator.Equals, "Family" + name)));
    // saved with no institution role, the user has the default one and loads heavy
    assertEquals("STUDENT", loader.loadById(u.getId(), null, true).getPortalRole().getRoleID());

    read.setGivenName("Changed");
    UserDbPersister.Default.getInstance().persist(read);
    assertEquals("Changed", loader.loadById(u.getId()).getGivenName());

    // twin reuses the user name but has its own batch uid, so the refusal expected here comes from
    // the duplicate user name alone.
    User twin = new User();
    twin.setUserName(name);
    twin.setBatchUid(name + "b");
    twin.setGivenName("Twin");
    twin.setFamilyName("Twin");
    assertThrows(PersistenceException.class, () -> UserDbPersister.Default.getInstance().persist(twin));

    // After deleteById, loading by the same name must throw KeyNotFoundException.
    UserDbPersister.Default.getInstance().deleteById(u.getId());
    assertThrows(KeyNotFoundException.class, () -> loader.loadByUserName(name));

    // Only this user's events are kept, in the order the manager returns them. Other tests may
    // leave unprocessed events of their own.
    List<EventType> events = new ArrayList<EventType>();
    for (UserLifecycleEvent e : UserLifecycleEventManagerFactory.getInstance()
        .getEventsByStatus(UserLifecycleEventImpl.Status.UNPROCESSED))
    {
      if (u.getId().equals(e.getUserId()))
      {
        events.add(e.getEventType());
      }
    }
    // One event per change above, in the order made: create, the given-name update, then delete.
    assertEquals(List.of(EventType.Created, EventType.Modified, EventType.Deleted), events);
    UserLifecycleEventDispatcherTask dispatcher = new UserLifecycleEventDispatcherTask();
    // Integer.MAX_VALUE per dispatch lets a single execute take every pending event, which the
    // emptiness check below depends on.
    dispatcher.setEventsPerDispatch(Integer.MAX_VALUE);
    dispatcher.setEventWindowSize(1000);
    dispatcher.execute();
    assertTrue(UserLifecycleEventManagerFactory.getInstance().getEventsByStatus(UserLifecycleEventImpl.Status.UNPROCESSED)
        .isEmpty());
  }

  @Test
  void aPageOfAvailableUsersIsFullAndTheDirectoryListsAllUnpaged() throws Exception
  {
    TestPlatform.start();
    String name = "t4p" + System.nanoTime();
    // All four users share one family name and are public. Only c and d are available.
    for (String s : new String[] { "a", "b", "c", "d" })
    {
      User u = new User();
      u.setUserName(name + s);
      u.setGivenName("Given");
      u.setFamilyName("Family" + name);
      u.setIsInfoPublic(true);
      u.setIsAvailable(s.equals("c") || s.equals("d"));
      UserDbPersister.Default.getInstance().persist(u);
    }
    List<String> page = new ArrayList<String>();
    // A page starting at 0 with two rows, sorted by username ascending. The expected c and d show
    // that a and b are filtered out before paging rather than taking slots on the page.
    for (User u : UserManagerFactory.getInstance().loadByEnrollUserInfoSearch(UserSearch.SearchKey.FamilyName,
        SearchOperator.Equals, "Family" + name, true, false, 0, 2, "username", "ASCENDING"))
    {
      page.add(u.getUserName());
    }
    assertEquals(List.of(name + "c", name + "d"), page);
    // rowCount 0 asks for every row
    assertEquals(2, UserManagerFactory.getInstance().loadByPublicUserInfoSearch(UserSearch.SearchKey.FamilyName,
        SearchOperator.Equals, "Family" + name, 0, 0, null, null).size());
  }

  @Test
  void secondaryRolesAndObservers() throws Exception
  {
    TestPlatform.start();
    String name = "t4r" + System.nanoTime();
    User student = newUser(name);
    User observer = newUser(name + "o");

    // A new institution role with a unique id, attached to the student as a secondary role through
    // UserRole.
    PortalRole role = new PortalRole();
    role.setRoleID("R" + name);
    role.setRoleName("Role " + name);
    PortalRoleDbPersister.Default.getInstance().persist(role);
    UserRole ur = new UserRole();
    ur.setUserId(student.getId());
    ur.setPortalRoleId(role.getId());
    UserRoleDbPersister.Default.getInstance().persist(ur);
    assertEquals(ur.getId(), UserRoleDbLoader.Default.getInstance()
        .loadByUserIdAndPortalRoleId(student.getId(), role.getId()).getId());
    // Removing by user and role id leaves the student with no secondary role rows, as the next
    // line checks.
    UserRoleDbPersister.Default.getInstance().deleteByUserIdAndInstitutionRoleId(student.getId(), role.getId());
    assertTrue(UserRoleDbLoader.Default.getInstance().loadByUserId(student.getId()).isEmpty());

    // With one observee assigned, the current-observee list holds exactly that student.
    UserDbPersister.Default.getInstance().assignObserver(observer.getId(), student.getId());
    List<User> observees = ObserverAssociationManagerFactory.getInstance().loadCurrentObserveeAsList(observer.getId());
    assertEquals(1, observees.size());
    assertEquals(student.getId(), observees.get(0).getId());
  }
}
