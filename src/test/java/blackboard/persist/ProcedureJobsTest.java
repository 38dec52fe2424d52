/*
 * Integration tests that each start the test platform, create their own rows with System.nanoTime
 * suffixes, drive one persister, DAO or manager operation and read the result back through the
 * program's loaders. They cover module layouts and user copies of a tab's default layout, tab
 * groups and their tab links, and a domain's user, data source and tab collections. They also
 * cover deleting grade attempts by date together with a Grade Center upgrade, plug-in status
 * changes, course recycling and the housekeeping of due notifications. The static helpers
 * modulesTab, order and item build the shared fixtures and the layout text.
 */
package blackboard.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.gradebook.impl.AttemptDbLoader;
import blackboard.persist.gradebook.impl.AttemptDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.gradebook.impl.impl.AttemptDbPersisterImpl;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.course.recycle.RecycleError;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.course.recycle.RecyclerFactory;
import blackboard.platform.gradebook2.impl.GradeCenterUpdater;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.service.impl.NotificationItemDAO;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbPersister;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.UserCollection;
import blackboard.portal.data.Layout;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Functions of bb_bb60-tables.sql, through the program's persisters: personal portal
 * layouts, tab groups, a domain's listed objects.
 */
class ProcedureJobsTest
{
  /**
   * Creates an enabled modules tab through the tab manager and returns it. The suffix in its label
   * and navigation handle keeps each call's tab distinct. The layout test expects a default layout
   * to exist for the tab afterwards.
   */
  static Tab modulesTab(String sfx) throws Exception
  {
    Tab tab = new Tab();
    tab.setLabel("Tab " + sfx);
    tab.setType(Tab.Type.MODULES);
    tab.setIsEnabled(true);
    tab.setNavigationItemHandle("h" + sfx);
    TabManagerFactory.getInstance().createTab(tab);
    return tab;
  }

  /**
   * Renders layout rows, in the loader's order, as column:position:module key joined by commas.
   * With base 1000010, m1 and m2 in column 0 and m3 in column 1 give
   * 0:0:1000011,0:1:1000012,1:0:1000013. The cast reaches the numeric key of the module id.
   */
  static String order(List<ModuleLayout> mls)
  {
    return mls.stream().map(ml -> ml.getColumnNumber() + ":" + ml.getPosition() + ":"
                                  + ((PkId) ml.getModuleId()).getPk1()).collect(Collectors.joining(","));
  }

  @Test
  void moduleOrderSavedAndUserLayoutCopied() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4lay" + System.nanoTime();
    Tab tab = modulesTab(sfx);
    Layout def = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(tab.getId());
    // A per-run number whose last digit is 0, so base + 1 to base + 7 are distinct keys; a
    // remainder of 12345 gives 12345 * 10 + 1000000 = 1123450. The module ids are only built from
    // these keys, and no module rows are stored.
    int base = (int) (System.nanoTime() % 100000) * 10 + 1000000;
    Id m1 = Id.generateId(Module.DATA_TYPE, base + 1);
    Id m2 = Id.generateId(Module.DATA_TYPE, base + 2);
    Id m3 = Id.generateId(Module.DATA_TYPE, base + 3);

    ModuleLayoutOrder mlo = new ModuleLayoutOrder();
    mlo.setLayoutId(def.getId());
    // Two columns; modules added to a column take positions from 0 in the order they were added.
    mlo.setNumberColumns(2);
    mlo.addModuleIdToColumn(0, m1);
    mlo.addModuleIdToColumn(0, m2);
    mlo.addModuleIdToColumn(1, m3);
    ModuleLayoutOrderDbPersister.Default.getInstance().persist(mlo);
    ModuleLayoutDbLoader mlLoader = ModuleLayoutDbLoader.Default.getInstance();
    assertEquals("0:0:" + (base + 1) + ",0:1:" + (base + 2) + ",1:0:" + (base + 3),
                 order(mlLoader.loadByLayoutId(def.getId())));

    // reordered: m3 moves to the front of column 0, m2 is dropped
    mlo = new ModuleLayoutOrder();
    // A new order object is persisted for the same layout, and the expected text shows it replaces
    // all the old rows: m2 is gone, and column 1, given no module this time, is empty.
    mlo.setLayoutId(def.getId());
    mlo.setNumberColumns(2);
    mlo.addModuleIdToColumn(0, m3);
    mlo.addModuleIdToColumn(0, m1);
    ModuleLayoutOrderDbPersister.Default.getInstance().persist(mlo);
    List<ModuleLayout> after = mlLoader.loadByLayoutId(def.getId());
    assertEquals("0:0:" + (base + 3) + ",0:1:" + (base + 1), order(after));

    // the user's own copy of the default layout, with its modules; a second call adds nothing
    Id userId = Id.generateId(User.DATA_TYPE, base + 7);
    LayoutDbPersister.Default.getInstance().createUserTabLayout(userId, tab.getId());
    LayoutDbPersister.Default.getInstance().createUserTabLayout(userId, tab.getId());
    Layout mine = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(userId, tab.getId());
    assertFalse(mine.getDefaultInd());
    assertEquals(userId, mine.getUserId());
    assertEquals(def.getLayoutFamilyId(), mine.getLayoutFamilyId());
    // The copy holds the same modules in the same columns and positions as the reordered default,
    // each once; rows added by the second call would show up as extra entries.
    assertEquals(order(after).replaceAll("^|,", ","),
                 order(mlLoader.loadByLayoutId(mine.getId())).replaceAll("^|,", ","));
    // Copying leaves the tab's default layout flagged as the default.
    assertTrue(LayoutDbLoader.Default.getInstance().loadDefaultByTabId(tab.getId()).getDefaultInd());
  }

  @Test
  void tabGroupWithTabsCreatedAndRemoved() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4tg" + System.nanoTime();
    Tab t1 = modulesTab(sfx + "a");
    Tab t2 = modulesTab(sfx + "b");
    TabGroup g = new TabGroup();
    g.setLabel("Group " + sfx);
    g.setExtRef(sfx);
    g.setEnabled(true);
    g.setPosition(99);
    g.setAllowAddPersonalTab(false);
    g.setAllowAddSystemTab(true);
    g.setRestrictToRoles(false);
    TabGroupDAO.get().persist(g);
    assertTrue(g.getId().isSet());

    TabTabGroup ttg1 = new TabTabGroup();
    ttg1.setTabId(t1.getId());
    ttg1.setTabGroupId(g.getId());
    // ttg1 gets position 1 and ttg2 position 0, so the load below, which lists t2 before t1,
    // follows position and not the order of saving.
    ttg1.setPosition(1);
    TabTabGroupDAO.get().persist(ttg1);
    // The link row's id carries its own data type.
    assertEquals(TabTabGroup.DATA_TYPE, ttg1.getId().getDataType());
    TabTabGroup ttg2 = new TabTabGroup();
    ttg2.setTabId(t2.getId());
    ttg2.setTabGroupId(g.getId());
    ttg2.setPosition(0);
    TabTabGroupDAO.get().persist(ttg2);
    assertEquals(List.of(t2.getId(), t1.getId()), TabDAO.get().loadAllByTabGroupId(g.getId()).stream()
        .map(Tab::getId).collect(Collectors.toList()));

    TabTabGroupDAO.get().deleteById(ttg2.getId());
    assertEquals(List.of(t1.getId()), TabDAO.get().loadAllByTabGroupId(g.getId()).stream()
        .map(Tab::getId).collect(Collectors.toList()));

    // Removing the group also removes its remaining link, ttg1: afterwards neither the group list
    // nor t1's links name the group.
    TabGroupDAO.get().deleteById(g.getId());
    assertTrue(TabGroupDAO.get().loadOrderedTabGroupsList().stream().noneMatch(x -> x.getId().equals(g.getId())));
    assertTrue(TabTabGroupDAO.get().loadByTabId(t1.getId()).stream().noneMatch(x -> x.getTabGroupId().equals(g.getId())));
  }

  @Test
  void domainListsUsersTabsAndDataSources() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4dom" + System.nanoTime();
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setGivenName("Given");
    u.setFamilyName("Family");
    u.setPassword("pw");
    UserDbPersister.Default.getInstance().persist(u);
    Tab tab = modulesTab(sfx);
    Domain d = DomainManagerFactory.getInstance().saveDomain(null, "Domain " + sfx, sfx, "d");

    UserCollection users = d.getUserCollection();
    // The upper-cased name is added before the exact one, yet the list holds u only once, so the
    // two names give no second entry.
    users.addUser(sfx.toUpperCase());
    users.addUser(sfx);
    assertEquals(List.of(u.getId()), users.getUserList().stream().map(User::getId).collect(Collectors.toList()));
    // Removing by the exact name leaves the list empty, with no entry left over from the
    // upper-cased call.
    users.removeUser(sfx);
    assertTrue(users.getUserList().isEmpty());

    users.addDataSource("ds" + sfx);
    // The course collection gets the same data source, to show that removing it from the users'
    // collection leaves the courses' copy alone.
    d.getCourseCollection().addDataSource("ds" + sfx);
    assertEquals(List.of("ds" + sfx), users.getDataSourceList());
    users.removeDataSource("ds" + sfx);
    assertTrue(users.getDataSourceList().isEmpty());
    assertEquals(List.of("ds" + sfx), d.getCourseCollection().getDataSourceList());

    d.getTabCollection().addTab(tab.getId(), null);
    assertEquals(List.of(tab.getId()), d.getTabCollection().getTabList().stream().map(Tab::getId)
        .collect(Collectors.toList()));
    d.getTabCollection().removeTab(tab.getId());
    assertTrue(d.getTabCollection().getTabList().isEmpty());
  }

  @Test
  void attemptsRemovedByDateAndCourseUpgraded() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4att" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    OutcomeDefinition od = new OutcomeDefinition();
    od.setCourseId(c.getId());
    od.setTitle("Quiz " + sfx);
    od.setPossible(10);
    OutcomeDefinitionDbPersister.Default.getInstance().persist(od);
    Outcome o = new Outcome();
    o.setCourseMembershipId(cm.getId());
    o.setOutcomeDefinitionId(od.getId());
    OutcomeDbPersister.Default.getInstance().persist(o);
    // Three completed attempts on days 1, 10 and 20 of one month, each scored with its day so that
    // the attempts left over can be told apart.
    for (int day : new int[] { 1, 10, 20 })
    {
      Attempt a = new Attempt();
      a.setOutcomeId(o.getId());
      a.setAttemptedDate(new GregorianCalendar(2020, Calendar.MARCH, day));
      a.setScore(day);
      a.setStatus(IAttempt.Status.COMPLETED);
      AttemptDbPersister.Default.getInstance().persist(a);
    }
    AttemptDbLoader loader = AttemptDbLoader.Default.getInstance();
    assertEquals(3, loader.loadByOutcomeDefinitionId(od.getId()).size());

    ((AttemptDbPersisterImpl) AttemptDbPersister.Default.getInstance()).deleteByOutcomeIdAndDate(o.getId(),
        new GregorianCalendar(2020, Calendar.MARCH, 5), new GregorianCalendar(2020, Calendar.MARCH, 15));
    // Deleting the outcome's attempts between day 5 and day 15 removes only the day-10 one. The
    // days are sorted because the loader's order is not relied on. The delete methods are reached
    // by casting to the implementation class.
    assertEquals(List.of(1, 20), loader.loadByOutcomeDefinitionId(od.getId()).stream()
        .map(a -> a.getAttemptedDate().get(Calendar.DAY_OF_MONTH)).sorted().collect(Collectors.toList()));
    // by column, from a date on
    ((AttemptDbPersisterImpl) AttemptDbPersister.Default.getInstance()).deleteByOutcomeDefIdAndDate(od.getId(),
        new GregorianCalendar(2020, Calendar.MARCH, 15), null);
    // From day 15 with a null end date, the column's day-20 attempt is deleted, while day 1,
    // before the start, stays.
    assertEquals(List.of(1), loader.loadByOutcomeDefinitionId(od.getId()).stream()
        .map(a -> a.getAttemptedDate().get(Calendar.DAY_OF_MONTH)).collect(Collectors.toList()));

    // the Grade Center upgrade of the course runs through and is recorded
    GradeCenterUpdater.GradeCenterUpdateVersion up = GradeCenterUpdater.GradeCenterUpdateVersion.USE_ONLY_GRADED_FOR_GRADING;
    // upgrade runs this version's change for the course, and the settings then report that version
    // as the course's upgrade version.
    up.upgrade(c.getId());
    assertEquals(up.getUpgradeVersion(), GradebookSettingsDAO.get().getUpgradeVersion(c.getId()));
  }

  @Test
  void plugInMadeUnavailableAndInactive() throws Exception
  {
    TestPlatform.start();
    String vid = "t4pi" + System.nanoTime();
    PlugIn pin = new PlugIn();
    pin.setName("Plug-in " + vid);
    pin.setVendorId(vid);
    pin.setVendorName("Vendor " + vid);
    pin.setHandle("avail");
    pin.setVersion(new Version(1, 0, 0, 0));
    pin.setStatus(PlugIn.Status.UNAVAILABLE);
    PlugInDbPersister.Default.getInstance().persist(pin);
    PlugInManager mgr = PlugInManagerFactory.getInstance();
    // The plug-in row was written by the persister, so the manager is reinitialised to load it;
    // the same is done after each change below before its status is read.
    mgr.reInit();

    mgr.deactivatePlugIn(pin.getId());
    mgr.reInit();
    // Deactivating an unavailable plug-in leaves it inactive.
    assertEquals(PlugIn.Status.INACTIVE, mgr.getPlugIn(vid, "avail").getStatus());

    // cleared for an update: its content handler goes, the plug-in stays
    ContentHandler ch = new ContentHandler();
    ch.setName("Handler " + vid);
    ch.setHandle("resource/x-" + vid);
    ch.setPlugInId(pin.getId());
    ContentHandlerDbPersister.Default.getInstance().persist(ch);
    assertEquals(ch.getId(), ContentHandlerDbLoader.Default.getInstance().loadByHandle("resource/x-" + vid).getId());
    // Clearing for an update deletes the plug-in's content handler, so loading it by handle now
    // throws KeyNotFoundException, while the plug-in itself is still found after reInit.
    mgr.clearForUpdate(pin.getId());
    assertThrows(KeyNotFoundException.class,
                 () -> ContentHandlerDbLoader.Default.getInstance().loadByHandle("resource/x-" + vid));
    mgr.reInit();
    assertNotNull(mgr.getPlugIn(vid, "avail"));
  }

  @Test
  void recycledGradeCenterAndDropboxStartAfresh() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4rc" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // The id of the course's Grade Center settings before recycling, compared with the id after it
    // below.
    Id before = GradebookSettingsDAO.get().getSettingsForCourse(c.getId()).getId();

    Recycler r = RecyclerFactory.newInstance(c);
    r.addComponent(Recycler.Component.GRADE_CENTER);
    r.addComponent(Recycler.Component.DROPBOX);
    List<RecycleError> errors = r.execute();
    // The message supplier runs only on failure, so errors.get(0) is never called on an empty
    // list.
    assertTrue(errors.isEmpty(), () -> errors.get(0).getMessage() + " " + errors.get(0).getCause());
    Id after = GradebookSettingsDAO.get().getSettingsForCourse(c.getId()).getId();
    // A new settings id shows the Grade Center settings were replaced rather than kept.
    assertNotEquals(before, after);
  }

  @Test
  void notificationHousekeepingDropsExpiredAndMarksOverdue() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4eud" + System.nanoTime();
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // expired ended yesterday and has no due date; due ends tomorrow but was due yesterday; later
    // both ends and is due tomorrow. Housekeeping is expected to delete the first, mark the second
    // OVERDUE and leave the third DUE.
    NotificationItem expired = item(sfx + "x", yesterday, null);
    NotificationItem due = item(sfx + "d", tomorrow, yesterday);
    NotificationItem later = item(sfx + "l", tomorrow, tomorrow);

    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    store.performDueNotificationHousekeeping();
    assertNull(store.getNotification(expired.getId()));
    assertEquals("OVERDUE", store.getNotification(due.getId()).getEventType());
    assertEquals("DUE", store.getNotification(later.getId()).getEventType());
  }

  /**
   * Persists a scheduled notification item with the given title, event type DUE, a start of now
   * and the given end and due dates. Masking the nano time with 0x3fffffff keeps its low 30 bits,
   * which gives a non-negative int for the source id key.
   */
  static NotificationItem item(String title, Calendar end, Calendar dueDate) throws Exception
  {
    NotificationItem n = new NotificationItem();
    n.setTitle(title);
    n.setType(NotificationItem.Type.SCHEDULED);
    n.setSourceId(Id.generateId(Tab.DATA_TYPE, (int) (System.nanoTime() & 0x3fffffff)));
    n.setSourceType("AS");
    n.setEventType("DUE");
    n.setStartDate(Calendar.getInstance());
    n.setEndDate(end);
    n.setDueDate(dueDate);
    new NotificationItemDAO().persist(n);
    return n;
  }
}
