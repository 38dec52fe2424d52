/*
 * Runs the named SQL of course navigation against a started platform: the course menu as a
 * student, an instructor and an observer see it, and course settings of navigation items read by
 * family. Two helpers build content and enrolled users, each persisted at once so its id can be
 * used by the next step. Course, user and item names carry a prefix plus System.nanoTime(), so
 * rows from earlier runs can't match. The first test checks that a content area holding only
 * unavailable content counts as empty for a student but not for an instructor; the others check
 * children of a navigation item and an observer's menu.
 */
package blackboard.persist.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of course navigation: the course menu with the state of its content areas
 * as a student and an instructor see it, and the course's settings of a family of navigation items.
 */
class NavigationSqlJobsTest
{
  /**
   * With no parent the content is a folder with the folder handler; with a parent it is a document
   * placed under that parent, so callers build areas first and then their items.
   */
  static Content content(Course c, Content parent, String title, boolean available) throws Exception
  {
    Content ct = new Content();
    ct.setCourseId(c.getId());
    ct.setTitle(title);
    ct.setIsFolder(parent == null);
    ct.setIsAvailable(available);
    ct.setContentHandler(parent == null ? "resource/x-bb-folder" : "resource/x-bb-document");
    if (parent != null)
    {
      ct.setParentId(parent.getId());
    }
    ContentDbPersister.Default.getInstance().persist(ct);
    return ct;
  }

  /**
   * Creates and persists a user named after name, with fixed password and given and family names,
   * then enrols it in course c with the given role; the user is returned so its id can be passed
   * to menu lookups.
   */
  static User member(Course c, String name, CourseMembership.Role role) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(role);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return u;
  }

  @Test
  void courseMenuWithContentAreaStateAndItemFamily() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5nv" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User student = member(c, sfx + "s", CourseMembership.Role.STUDENT);
    User teacher = member(c, sfx + "i", CourseMembership.Role.INSTRUCTOR);
    // The area is available; its only child, added next, is not.
    Content area = content(c, null, "Area", true);
    content(c, area, "Hidden doc", false);
    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel("Materials");
    toc.setContentId(area.getId());
    toc.setTargetType(CourseToc.Target.CONTENT);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);

    CourseTocDbLoader loader = CourseTocDbLoader.Default.getInstance();
    // The student's view of the menu: the one entry is listed, and getContentEmpty is true because
    // the area's only document is unavailable.
    List<CourseToc> asStudent = loader.loadAvailableByCourseId(c.getId(), student.getId(), null);
    assertEquals(1, asStudent.size());
    assertEquals(toc.getId(), asStudent.get(0).getId());
    assertTrue(asStudent.get(0).getContentEmpty());
    // The instructor's view of the same entry is not empty, so the unavailable document counts for
    // instructors.
    assertFalse(loader.loadAvailableByCourseId(c.getId(), teacher.getId(), null).get(0).getContentEmpty());

    NavigationItem ni = new NavigationItem();
    ni.setInternalHandle(sfx);
    ni.setFamily("fam" + sfx);
    ni.setLabel(sfx);
    // The item family is "fam" plus the suffix, so no other item shares it.
    NavigationItemDbPersister.Default.getInstance().persist(ni);
    CourseNavigationItem cni = new CourseNavigationItem();
    cni.setCourseId(c.getId());
    // The course setting is tied to the navigation item by the shared internal handle, not by id.
    cni.setInternalHandle(sfx);
    cni.setIsEnabled(true);
    CourseNavigationItemDbPersister.Default.getInstance().persist(cni);
    List<CourseNavigationItem> family = CourseNavigationItemDbLoader.Default.getInstance()
        .loadByCourseIdAndFamily(c.getId(), "fam" + sfx);
    assertEquals(1, family.size());
    assertEquals(cni.getId(), family.get(0).getId());
    // An unknown family yields an empty list rather than an error.
    assertTrue(CourseNavigationItemDbLoader.Default.getInstance().loadByCourseIdAndFamily(c.getId(), "none" + sfx)
        .isEmpty());
  }

  @Test
  void allChildrenOfAnItemAfterALookupByComponentType() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5ch" + System.nanoTime();
    NavigationItem parent = new NavigationItem();
    parent.setInternalHandle(sfx);
    parent.setLabel(sfx);
    NavigationItemDbPersister.Default.getInstance().persist(parent);
    // Two children in the family named after the parent handle, one of each component type.
    for (NavigationItem.ComponentType ct : new NavigationItem.ComponentType[] { NavigationItem.ComponentType.MENU_ITEM,
                                                                                NavigationItem.ComponentType.CHILD })
    {
      NavigationItem child = new NavigationItem();
      // Each child's handle and label take the component type's field name as a suffix, so the two
      // stay unique.
      child.setInternalHandle(sfx + ct.toFieldName());
      child.setFamily(sfx);
      child.setLabel(sfx + ct.toFieldName());
      child.setComponentType(ct);
      NavigationItemDbPersister.Default.getInstance().persist(child);
    }

    // The control is made from the parent's internal handle.
    NavigationItemControl control = NavigationItemControl.createInstance(sfx);
    // The typed lookup returns only the CHILD item.
    assertEquals(1, control.loadChildrenByfamilyAndComponentType(NavigationItem.ComponentType.CHILD).size());
    // Both children come back after the typed lookup, so that lookup does not narrow later calls
    // on the same control.
    assertEquals(2, control.loadChildren().size());
  }

  @Test
  void courseMenuOfAnObserverWhoseObserveeIsNotEnrolled() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5ob" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // Two users and no enrolment in the course; only the first gets the observer system role.
    User[] users = new User[2];
    for (int i = 0; i < 2; i++)
    {
      users[i] = new User();
      users[i].setUserName(sfx + i);
      users[i].setBatchUid(sfx + i);
      users[i].setPassword("pw");
      users[i].setGivenName("G");
      users[i].setFamilyName("F");
      if (i == 0)
        users[i].setSystemRole(User.SystemRole.OBSERVER);
      UserDbPersister.Default.getInstance().persist(users[i]);
    }
    // Links users[0] to users[1]; neither is a member of the course.
    UserDbPersister.Default.getInstance().assignObserver(users[0].getId(), users[1].getId());
    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel("Syllabus");
    toc.setUrl("http://example.org/syllabus");
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);

    // The menu is read as the observer, who has no membership of their own in the course.
    List<CourseToc> menu = CourseTocDbLoader.Default.getInstance().loadAvailableByCourseId(c.getId(), users[0].getId(), null);
    assertEquals(1, menu.size());
    // The entry is listed and enabled for the observer even though the observed user is not
    // enrolled.
    assertTrue(menu.get(0).getIsEnabled());
  }
}
