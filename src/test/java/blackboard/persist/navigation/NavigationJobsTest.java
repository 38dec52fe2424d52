/*
 * Exercises course and portal navigation against a started platform and its database. Each test
 * makes its names unique with a prefix plus System.nanoTime(), so rows left by earlier runs can't
 * match its lookups. Some tests insert application and content handler rows with plain JDBC on the
 * default connection, releasing it in a finally block, and then read them back through loaders
 * fetched from the persistence manager by TYPE. The course tests cover course menu (CourseToc)
 * entries, course tools and content handlers; the portal tests cover a tab's creation, rename and
 * deletion, its links held in a system course folder, and the default layout of its modules.
 */
package blackboard.persist.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.content.ExternalLink;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.navigation.SimpleCourseContentHandler;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.navigation.TabDbLoader;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.coursemenu.CourseTocManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.db.ConnectionManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A course menu (course TOC) entry and the course's tools; a portal tab.
 */
class NavigationJobsTest
{
  @Test
  void courseMenuEntries() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4nav" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    // The course is persisted first so c.getId() is set; every entry and lookup below is keyed by
    // it.
    CourseDbPersister.Default.getInstance().persist(c);

    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel("Syllabus");
    toc.setUrl("http://example.org/syllabus");
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);
    CourseTocDbLoader loader = CourseTocDbLoader.Default.getInstance();
    // Lookup by course and label returns the same row that persist gave an id to.
    assertEquals(toc.getId(), loader.loadByCourseIdAndLabel(c.getId(), "Syllabus").getId());
    List<CourseToc> menu = loader.loadByCourseId(c.getId());
    // A new course has no other menu entries, so this one is the whole menu.
    assertEquals(1, menu.size());
    CourseTocDbPersister.Default.getInstance().deleteById(toc.getId());
    // After deleteById the course has no entries left, so the next section starts from an empty
    // menu.
    assertTrue(loader.loadByCourseId(c.getId()).isEmpty());

    // a course link entry whose link is not made yet is removed through the course menu manager
    CourseToc courseLink = new CourseToc();
    // A link target with no URL set, removed below through CourseTocManager rather than the
    // persister.
    courseLink.setCourseId(c.getId());
    courseLink.setLabel("Readings");
    courseLink.setTargetType(CourseToc.Target.LINK);
    CourseTocDbPersister.Default.getInstance().persist(courseLink);
    CourseTocManagerFactory.getInstance().removeToc(courseLink.getId());
    // The empty menu shows removeToc deleted the entry even though it has no URL.
    assertTrue(loader.loadByCourseId(c.getId()).isEmpty());

    // the installation's course tools are on in a new course; an unknown one is not
    assertTrue(NavigationApplicationUtil.isCourseAppEnabled("announcements", c.getId()));
    // A tool name with no application row counts as off rather than raising an error.
    assertFalse(NavigationApplicationUtil.isCourseAppEnabled("no_such_tool", c.getId()));
  }

  @Test
  void aCourseListsTheToolsAndContentHandlersOfTheInstallation() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4app" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // the installation seeds no tools: one course tool with a content handler
    Connection con = ConnectionManager.getDefaultConnection();
    // Both statements sit in one try-with-resources, so they are closed before the finally block
    // hands the connection back.
    try (PreparedStatement app = con.prepareStatement("INSERT INTO application (application, label, enabled_mask, course_tool_ind, org_tool_ind) VALUES (?, 'Tool', 7, 'Y', 'N')");
         PreparedStatement handler = con.prepareStatement("INSERT INTO content_handlers (handle, name, available_ind, application) VALUES (?, 'Tool', 'Y', ?)"))
    {
      app.setString(1, sfx);
      app.executeUpdate();
      handler.setString(1, "resource/x-" + sfx);
      // The handler's application column holds the tool's name, which ties the handler to the tool
      // inserted just above.
      handler.setString(2, sfx);
      handler.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }

    // The loader is fetched by its TYPE from the persistence manager and cast; a second argument
    // of null is passed as is.
    List<ContentHandler> handlers = ((ContentHandlerDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader(ContentHandlerDbLoader.TYPE)).loadSystemAvailableByCourse(c, null);
    // The handler is found by its unique handle, since other handlers of the installation may also
    // be listed.
    assertTrue(handlers.stream().anyMatch(h -> h.getHandle().equals("resource/x-" + sfx)));
    // Filter ALL over course tools lists the inserted tool by its application name for the new
    // course.
    assertTrue(CourseNavigationApplicationDbLoader.Default.getInstance().getSimpleCourseNavigationApplicationByTypeAndFilter(
        c.getId(), NavigationApplicationDbLoader.Type.COURSE, NavigationApplicationDbLoader.Filter.ALL).stream()
        .anyMatch(a -> a.getApplicationName().equals(sfx)));
  }

  @Test
  void aCourseListsNoLessonOrCourseLinkHandler() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4nl" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement handler = con.prepareStatement("INSERT INTO content_handlers (handle, name, available_ind) VALUES (?, ?, 'Y')"))
    {
      // Two handles with fixed names plus one unique one; the fixed ones are the lesson and course
      // link handlers the course list must leave out.
      for (String handle : new String[] { "resource/x-bb-lesson", "resource/x-bb-courselink", "resource/x-" + sfx })
      {
        handler.setString(1, handle);
        // The name column tells the rows apart: with sfx "t4nl42" the unique handle gets name
        // "t4nl42kept" and the two fixed handles get "t4nl42".
        handler.setString(2, handle.endsWith(sfx) ? sfx + "kept" : sfx);
        handler.executeUpdate();
      }
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }

    try
    {
      List<SimpleCourseContentHandler> handlers = ((ContentHandlerDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getLoader(ContentHandlerDbLoader.TYPE)).loadCourseContentHandlersByCourseIdAndType(c.getId(), NavigationApplicationDbLoader.Type.COURSE);
      // The name comes back as the label key, so the kept handler is matched by "sfxkept".
      assertTrue(handlers.stream().anyMatch(h -> (sfx + "kept").equals(h.getLabelKey())));
      // No entry with label key sfx means both the lesson and the course link handler were dropped
      // from the list.
      assertTrue(handlers.stream().noneMatch(h -> sfx.equals(h.getLabelKey())));
    }
    finally
    {
      // The first connection was released above, so a fresh one is taken for cleanup; this runs
      // even when an assertion fails.
      con = ConnectionManager.getDefaultConnection();
      try (PreparedStatement delete = con.prepareStatement("DELETE FROM content_handlers WHERE name LIKE ?"))
      {
        // LIKE sfx% matches both "sfx" and "sfxkept", so all three inserted rows are deleted.
        delete.setString(1, sfx + "%");
        delete.executeUpdate();
      }
      finally
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
    }
  }

  @Test
  void aToolTurnedOffForOrganizationGroupsStaysOnForCoursesAndOrganizations() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4og" + System.nanoTime();
    Connection con = ConnectionManager.getDefaultConnection();
    // The tool row is marked both as a course tool and as an organization tool.
    try (PreparedStatement app = con.prepareStatement("INSERT INTO application (application, label, enabled_mask, course_tool_ind, org_tool_ind) VALUES (?, 'Tool', 14, 'Y', 'Y')"))
    {
      app.setString(1, sfx);
      app.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }

    NavigationApplication na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(sfx);
    na.setOrgGroupEnabled(false);
    // Persist stores the tool with only its organization group flag turned off.
    NavigationApplicationDbPersister.Default.getInstance().persist(na);
    // Reloading makes the assertions read what was stored, not the object changed in memory.
    na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(sfx);
    assertTrue(na.isCourseEnabled());
    assertTrue(na.isOrgEnabled());
    // Turning off organization groups leaves the course, organization and course group flags on.
    assertTrue(na.isCourseGroupEnabled());
  }

  @Test
  void portalTabCreatedAndDeleted() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4tab" + System.nanoTime();
    TabManager mgr = TabManagerFactory.getInstance();
    Tab tab = new Tab();
    tab.setLabel("Tab " + sfx);
    tab.setType(Tab.Type.MODULES);
    tab.setIsEnabled(true);
    tab.setNavigationItemHandle("h" + sfx);
    // createTab assigns the id that every lookup below uses.
    mgr.createTab(tab);
    // the portal's loader finds it by its navigation item too
    assertEquals(tab.getId(), TabDbLoader.Default.getInstance().loadByNavigationItem("h" + sfx).getId());
    // A fresh load, so the label and type asserted come from storage.
    Tab read = mgr.loadById(tab.getId());
    assertEquals("Tab " + sfx, read.getLabel());
    assertEquals(Tab.Type.MODULES, read.getType());
    assertTrue(mgr.loadAll().stream().anyMatch(t -> t.getId().equals(tab.getId())));
    read.setLabel("Renamed " + sfx);
    mgr.updateTab(read);
    // updateTab stores the new label; it is read back by id to show the change persisted.
    assertEquals("Renamed " + sfx, mgr.loadById(tab.getId()).getLabel());

    // Called for its exception alone: if no layout family existed before the delete this line
    // would throw, so the later assertThrows proves the delete removed it.
    LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tab.getId());

    mgr.deleteById(tab.getId());
    assertTrue(mgr.loadAll().stream().noneMatch(t -> t.getId().equals(tab.getId())));
    // its layout family goes with it
    assertThrows(KeyNotFoundException.class, () -> LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tab.getId()));
  }

  @Test
  void aTabShowsItsLinksThatHaveNotEnded() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4tl" + System.nanoTime();
    Tab tab = new Tab();
    tab.setLabel("Tab " + sfx);
    tab.setType(Tab.Type.MODULES);
    TabManagerFactory.getInstance().createTab(tab);
    // a tab's links sit in a folder of the system course that the menu entry "oc_tab<id>" names
    Course sys = CourseDbLoader.Default.getInstance().loadSystemCourse();
    Content folder = new Content();
    folder.setCourseId(sys.getId());
    folder.setTitle(sfx);
    folder.setIsFolder(true);
    folder.setContentHandler("resource/x-bb-folder");
    ContentDbPersister.Default.getInstance().persist(folder);
    CourseToc toc = new CourseToc();
    toc.setCourseId(sys.getId());
    // The label joins "oc_tab" with the tab id's external string; this is how the loader below
    // finds the folder of the tab.
    toc.setLabel("oc_tab" + tab.getId().toExternalString());
    toc.setTargetType(CourseToc.Target.CONTENT);
    // A CONTENT target pointing at the folder ties the menu entry to the links inside it.
    toc.setContentId(folder.getId());
    CourseTocDbPersister.Default.getInstance().persist(toc);
    // Now minus one day, so an end date set to it is already past.
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    for (String title : new String[] { "open", "ended" })
    {
      ExternalLink link = new ExternalLink();
      link.setCourseId(sys.getId());
      link.setParentId(folder.getId());
      link.setTitle(title);
      // no start date; the second one ended yesterday
      link.setEndDate(title.equals("ended") ? yesterday : null);
      ContentDbPersister.Default.getInstance().persist(link);
    }
    List<String> titles = new ArrayList<String>();
    // The tab link loader is fetched by its TYPE and cast, like the content handler loader above.
    TabLinkDbLoader links = (TabLinkDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader(TabLinkDbLoader.TYPE);
    for (ExternalLink link : links.loadByTabId(tab.getId()))
    {
      titles.add(link.getTitle());
    }
    // Only the link with no end date is listed; the one that ended yesterday is left out.
    assertEquals(List.of("open"), titles);
  }

  @Test
  void aTabsDefaultLayoutForNoInstitutionRoleHoldsItsModulesForEveryone() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4lay" + System.nanoTime();
    Tab tab = new Tab();
    tab.setLabel("Tab " + sfx);
    tab.setType(Tab.Type.MODULES);
    // createTab also gives the tab a default layout, which loadDefaultByTabId reads below.
    TabManagerFactory.getInstance().createTab(tab);
    Module module = new Module();
    module.setTitle("Module " + sfx);
    ModuleDbPersister.Default.getInstance().persist(module);
    ModuleModuleGroup everyone = new ModuleModuleGroup();
    everyone.setModuleId(module.getId());
    // Putting the module in the everyone module group is what lets it show for a viewer with no
    // institution role.
    everyone.setModuleGroupId(ModuleGroupDbLoader.Default.getInstance().loadEveryoneModuleGroup().getId());
    ModuleModuleGroupDbPersister.Default.getInstance().persist(everyone);
    ModuleLayout ml = new ModuleLayout();
    ml.setModuleId(module.getId());
    // The module is placed on the tab's default layout, at the first column and first position.
    ml.setLayoutId(LayoutDbLoader.Default.getInstance().loadDefaultByTabId(tab.getId()).getId());
    ml.setColumnNumber(0);
    ml.setPosition(0);
    ModuleLayoutDbPersister.Default.getInstance().persist(ml);

    // An empty role list stands for a viewer with no institution role.
    Layout layout = LayoutDbLoader.Default.getInstance()
        .heavyLoadDefaultByTabIdAndPortalRoles(tab.getId(), new ArrayList<PortalRole>());
    // A non-null module layout shows the heavy load filled in the module placed above.
    assertNotNull(layout.findModuleLayoutFromModuleId(module.getId()));
  }
}
