/*
 * Runs integration tests on a started test platform. Each test builds its own course data under a
 * name made unique by System.nanoTime, then checks the result through the matching manager or
 * loader. Three helpers persist the setup rows so that their generated ids can be used by later
 * calls: course creates courses, enrol creates users with memberships, and staff creates staff
 * entries. The disk usage, recycle and group file tests also write real files into course and
 * private stores. The group file test swaps the user and course held in the shared context and
 * restores them afterwards.
 */
package blackboard.platform.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseUtil;
import blackboard.data.course.Group;
import blackboard.data.course.size.CourseSize;
import blackboard.data.course.size.CourseSizeManager;
import blackboard.data.navigation.CourseToc;
import blackboard.data.course.size.CourseSizeSearch;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.data.syllabus.SyllabusLesson;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.SearchOperator;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.coursecontent.StaffInfoManager;
import blackboard.platform.coursecontent.StaffInfoManagerFactory;
import blackboard.platform.course.recycle.RecyclerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.group.fileexchange.GroupFile;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.group.fileexchange.GroupFileManager;
import blackboard.platform.group.fileexchange.GroupFileManagerFactory;
import blackboard.platform.modulepage.CourseModulePage;
import blackboard.platform.modulepage.CourseModulePageManager;
import blackboard.platform.modulepage.CourseModulePageManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.roster.RosterFilter;
import blackboard.platform.roster.RosterManager;
import blackboard.platform.roster.RosterManagerFactory;
import blackboard.platform.roster.dao.RosterUser;
import blackboard.platform.syllabus.CourseSyllabusManager;
import blackboard.platform.syllabus.CourseSyllabusManagerFactory;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManager;
import blackboard.platform.term.TermManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.impl.TrackingEventDbMap;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Course utilities: terms and their courses, the recorded size of a course, the recycling of a
 * course's users and of a removed course with its stored files, the roster, the staff information,
 * the syllabus and group files.
 */
class CourseUtilitiesJobsTest
{
  /**
   * Persists a course whose course id is n and whose title is built from it, so the returned
   * object carries its generated id for linking memberships, terms and content.
   */
  private static Course course(String n) throws Exception
  {
    Course c = new Course();
    c.setCourseId(n);
    c.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  /**
   * Enrols a new user named n with the default names; because "Given" does not start with "A",
   * that user's email is hidden in the roster.
   */
  private static CourseMembership enrol(Course c, String n, CourseMembership.Role role) throws Exception
  {
    return enrol(c, n, "Given", "Family", role);
  }

  private static CourseMembership enrol(Course c, String n, String given, String family,
                                        CourseMembership.Role role) throws Exception
  {
    User u = new User();
    u.setUserName(n);
    u.setGivenName(given);
    u.setFamilyName(family);
    u.setEmailAddress(n + "@example.org");
    // Ties the show-email flag to the given name, so "Ann" shows her email while "Bob" and "Given"
    // do not; the roster test relies on this.
    u.setShowEmailInfo(given.startsWith("A"));
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(role);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return cm;
  }

  @Test
  void termsHoldCourses() throws Exception
  {
    TestPlatform.start();
    // The nanoTime suffix keeps term names and sourcedid ids unique across runs on the same
    // database, so loadBySourcedidId finds only this test's term.
    String n = "T8T" + System.nanoTime();
    TermManager tm = TermManagerFactory.getInstance();
    Term spring = new Term();
    spring.setName("Spring " + n);
    spring.setSourcedidId(n);
    spring.setIsAvailable(true);
    tm.saveTerm(spring);
    Term autumn = new Term();
    autumn.setName("Autumn " + n);
    // Autumn is left unavailable so that loadTerms(true) can be shown to skip it, and it gets no
    // sourcedid id.
    autumn.setIsAvailable(false);
    tm.saveTerm(autumn);
    Course a = course(n + "a");
    Course b = course(n + "b");

    tm.addCourseToTerm(a.getId(), spring.getId());
    tm.addCourseToTerm(b.getId(), spring.getId());
    // Both a and b are in spring at this point.
    assertEquals(2, tm.loadCoursesInTerm(spring.getId()).size());
    assertEquals(spring.getId(), tm.loadBySourcedidId(n).getId());
    // a course is in one term at a time
    tm.addCourseToTerm(b.getId(), autumn.getId());
    assertEquals(List.of(a.getId()), tm.loadCoursesInTerm(spring.getId()).stream().map(Course::getId)
        .collect(Collectors.toList()));
    assertEquals(autumn.getId(), tm.loadTermByCourseId(b.getId()).getId());
    // loadTerms(true) is expected to return only available terms, so the unavailable autumn is
    // missing from it.
    assertTrue(tm.loadTerms(true).stream().noneMatch(t -> t.getId().equals(autumn.getId())));

    tm.removeTerm(autumn.getId());
    // Removing a term deletes it, and the next check shows that b is then left in no term rather
    // than the lookup failing.
    assertThrows(KeyNotFoundException.class, () -> tm.loadTerm(autumn.getId()));
    assertNull(tm.loadTermByCourseId(b.getId()));
    // Once a leaves, spring has no courses, and removing spring cleans up the last term.
    tm.removeCourseFromTerm(a.getId());
    assertTrue(tm.loadCoursesInTerm(spring.getId()).isEmpty());
    tm.removeTerm(spring.getId());
  }

  @Test
  void modulePageIsCreatedAndRenamed() throws Exception
  {
    TestPlatform.start();
    String n = "T8P" + System.nanoTime();
    Course c = course(n);
    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel("Page " + n);
    // A MODULE target makes createPage build a module page backed by a tab; the test checks that
    // renaming the menu entry reaches that tab.
    toc.setTargetType(CourseToc.Target.MODULE);
    toc.setIsEnabled(true);
    CourseModulePageManager mpm = CourseModulePageManagerFactory.getInstance();
    CourseModulePage page = mpm.createPage(toc, true);
    // The label is changed on the page's own CourseToc, and editPageProperties carries it to the
    // tab that is loaded by id below.
    page.getCourseToc().setLabel("Renamed " + n);
    mpm.editPageProperties(page);
    assertEquals("Renamed " + n, TabManagerFactory.getInstance().loadById(page.getTabId()).getLabel());
  }

  @Test
  void modulePageLinkIsStoredForItsCourseMenuEntry() throws Exception
  {
    TestPlatform.start();
    String n = "T8K" + System.nanoTime();
    CourseToc toc = new CourseToc();
    toc.setCourseId(course(n).getId());
    toc.setLabel("Page " + n);
    toc.setTargetType(CourseToc.Target.MODULE);
    toc.setIsEnabled(true);
    CourseModulePage page = CourseModulePageManagerFactory.getInstance().createPage(toc, true);
    // The link is loaded fresh from the database, so the referrer type and id checked below are
    // the stored values; the toc id is expected to have been set by createPage.
    Link stored = LinkDbLoader.Default.getInstance().loadById(page.getLink().getId());
    assertEquals(Link.ReferrerType.COURSE_TOC, stored.getReferrerType());
    assertEquals(toc.getId(), stored.getReferrerId());
  }

  @Test
  void courseSizesAreRecordedAndTotalled() throws Exception
  {
    TestPlatform.start();
    String n = "T8S" + System.nanoTime();
    Course c = course(n);
    CourseSizeManager sm = CourseSizeManager.getInstance();
    // The sizes are course files, a second size, and a negative third size. The test expects the
    // negative value to be stored as 0, giving a total of 1000 + 200 + 0 = 1200.
    sm.setCourseSizes(n, 1000L, 200L, -5L);
    CourseSize size = sm.loadByCourseId(c.getId());
    assertEquals(1000L, size.getSizeCourseFiles());
    assertEquals(0L, size.getSizeProtectedFiles());
    assertEquals(1200L, size.getSizeTotal());
    // A second call for the same course replaces the sizes instead of adding to them: 10 + 20 + 30
    // = 60.
    sm.setCourseSizes(n, 10L, 20L, 30L);
    assertEquals(60L, sm.loadByCourseId(c.getId()).getSizeTotal());
    // A course id with no course behind it is expected to complete without an exception; nothing
    // is checked for it.
    sm.setCourseSizes("nosuchcourse" + n, 1L, 1L, 1L);
    // a course id search (like on PostgreSQL) finds the size
    assertEquals(c.getId(), sm.search(new CourseSizeSearch(CourseSizeSearch.SearchKey.CourseId, SearchOperator.Contains,
        n.toLowerCase(), null, true, 1, 10)).get(0).getCourseId());
  }

  @Test
  void diskUsageTasksSelectTheActiveAndTheUnmeasuredIdleCourses() throws Exception
  {
    TestPlatform.start();
    String n = "T8D" + System.nanoTime();
    Course active = course(n + "a");
    Course idle = course(n + "i");
    // an access to the active course, stored as TrackingManagerTask stores events (no time given)
    TrackingEvent te = new TrackingEvent();
    te.setType(TrackingEvent.Type.COURSE_ACCESS);
    te.setCourseId(active.getId());
    // Runs the insert procedure on the event's database map directly, so the access row exists
    // before getCourses reads the tracking data.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(TrackingEventDbMap.MAP, te));
    // getCourses returns course id strings rather than generated ids, so the lists are searched
    // for n + "a" and n + "i".
    List<String> activeIds = new DiskUsageTask().getCourses();
    assertTrue(activeIds.contains(n + "a"));
    assertFalse(activeIds.contains(n + "i"));
    // The active course is left out of this list because of its access event; the idle course,
    // which has neither access nor a size row, is included.
    List<String> unmeasured = new FullDiskUsageTask().getCourses();
    assertTrue(unmeasured.contains(n + "i"));
    assertFalse(unmeasured.contains(n + "a"));

    // the task measures the active course: its directory and its private files
    File dir = FileSystemServiceFactory.getInstance().getCourseDirectory(active);
    dir.mkdirs();
    // 1000 zero bytes in the course directory, which the task counts as legacy files.
    Files.write(new File(dir, "notes.txt").toPath(), new byte[1000]);
    // 300 bytes in the private store for the same course, counted as protected files; Replace lets
    // an existing file at that path be overwritten.
    ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().createFile(active, "/attempt/_1_1/s",
        "essay.txt", new ByteArrayInputStream(new byte[300]), IDocumentManager.DuplicateFileHandling.Replace, null);
    TaskDescriptor td = new TaskDescriptor();
    // The period is one day in milliseconds (24 × 60 × 60 × 1000); init receives this descriptor
    // before execute runs.
    td.setPeriod(86400000L);
    td.setTaskProperties(new Properties());
    DiskUsageTask task = new DiskUsageTask();
    task.init(td);
    task.execute();
    CourseSize size = CourseSizeManager.getInstance().loadByCourseId(active.getId());
    // Expected total: 1000 legacy bytes + 300 protected bytes = 1300.
    assertEquals(1000L, size.getSizeLegacyFiles());
    assertEquals(300L, size.getSizeProtectedFiles());
    assertEquals(1300L, size.getSizeTotal());
    // DiskUsageTask never measures the idle course, so it has no size row and loading one fails.
    assertThrows(KeyNotFoundException.class, () -> CourseSizeManager.getInstance().loadByCourseId(idle.getId()));
  }

  @Test
  void recyclingUsersRemovesOnlyTheStudents() throws Exception
  {
    TestPlatform.start();
    String n = "T8R" + System.nanoTime();
    Course c = course(n);
    CourseMembership student = enrol(c, n + "s", CourseMembership.Role.STUDENT);
    CourseMembership instructor = enrol(c, n + "i", CourseMembership.Role.INSTRUCTOR);

    // The recycler is built for one course and given the components to clear; only USERS is added
    // here.
    Recycler r = RecyclerFactory.newInstance(c);
    r.addComponent(Recycler.Component.USERS);
    List<blackboard.platform.course.recycle.RecycleError> errors = r.execute();
    // The message supplier reports the first error and its cause, and it is evaluated only when
    // the assertion fails, that is, when the list is not empty.
    assertTrue(errors.isEmpty(), () -> errors.get(0).getMessage() + " " + errors.get(0).getCause());
    List<CourseMembership> left = CourseMembershipDbLoader.Default.getInstance().loadByCourseId(c.getId());
    // Only the instructor's membership is expected to remain after recycling.
    assertEquals(List.of(instructor.getId()), left.stream().map(CourseMembership::getId).collect(Collectors.toList()));
    assertTrue(left.stream().noneMatch(m -> m.getId().equals(student.getId())));
  }

  @Test
  void aRemovedCourseIsRecycledWithItsStoredFiles() throws Exception
  {
    TestPlatform.start();
    String n = "T8D" + System.nanoTime();
    Course c = course(n);
    // A temporary file with a short text body is used as the banner image.
    File banner = Files.createTempFile("banner", ".png").toFile();
    Files.writeString(banner.toPath(), "png");
    CourseUtil.setBannerOnCourse(c, banner, "banner.png");
    DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    // The banner is expected to be stored in the content collection at /courses/, then the course
    // id string n, then /banner.png.
    assertEquals("/courses/" + n + "/banner.png", docs.getDocument(c.getBannerImageFile().getPath()).getLocation());
    CourseUtil.removeBannerImgFile(c);
    PrivateDocumentManager store = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
    store.createFile(c, "/attempt/_1_1/s", "essay.txt", new ByteArrayInputStream("essay".getBytes("UTF-8")),
                     IDocumentManager.DuplicateFileHandling.Replace, null);

    // Removing the course is expected to delete its row and move its private files into the
    // recycle directory.
    CourseManagerFactory.getInstance().remove(c.getId());
    assertThrows(KeyNotFoundException.class, () -> CourseDbLoader.Default.getInstance().loadById(c.getId()));
    // The archive is looked up under the recycle directory at "1/" plus the course id, and it
    // keeps the private path attempt/_1_1/s beneath it.
    File archive = new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(), "1/" + n);
    assertEquals("essay", Files.readString(new File(archive, "attempt/_1_1/s/essay.txt").toPath()));
    // After the removal, the course's private root no longer exists.
    assertFalse(store.resourceExists(c, ""));
  }

  @Test
  void rosterListsTheCourseMembersFiltered() throws Exception
  {
    TestPlatform.start();
    String n = "T8O" + System.nanoTime();
    Course c = course(n);
    enrol(c, n + "1", "Ann", "Zeller", CourseMembership.Role.STUDENT);
    enrol(c, n + "2", "Bob", "Adams", CourseMembership.Role.INSTRUCTOR);
    // Cid is enrolled normally and then excluded from the roster.
    CourseMembership hidden = enrol(c, n + "3", "Cid", "Moss", CourseMembership.Role.STUDENT);
    // The flag is changed after the first persist, so the second persist updates the same
    // membership.
    hidden.setIncludedInRoster(false);
    CourseMembershipDbPersister.Default.getInstance().persist(hidden);

    RosterManager rm = RosterManagerFactory.getInstance();
    // A null filter lists the members included in the roster, ordered by family name: Adams comes
    // before Zeller, and the excluded Moss is missing.
    List<RosterUser> all = rm.loadCourseRoster(c.getId().toExternalString(), null);
    assertEquals(List.of("Adams", "Zeller"), all.stream().map(RosterUser::getUserLastName).collect(Collectors.toList()));
    // Index 1 is Ann Zeller, whose email is shown because her given name starts with "A"; index 0
    // is Bob Adams, whose email is hidden.
    assertEquals(n + "1@example.org", all.get(1).getUserEmail());
    assertTrue(all.get(1).getShowEmail());
    assertFalse(all.get(0).getShowEmail());

    // One filter object is reused, first for a first-name prefix and then for a last-name
    // substring.
    RosterFilter f = new RosterFilter();
    f.setFilterBy(RosterFilter.FilterBy.FIRSTNAME);
    f.setFilterType(RosterFilter.FilterType.STARTSWITH);
    f.setFilterText("Bo");
    // getUserId is compared with n + "2", so it yields the user name, not the generated id.
    assertEquals(List.of(n + "2"), rm.loadCourseRoster(c.getId().toExternalString(), f).stream()
        .map(RosterUser::getUserId).collect(Collectors.toList()));
    f.setFilterBy(RosterFilter.FilterBy.LASTNAME);
    f.setFilterType(RosterFilter.FilterType.CONTAINS);
    f.setFilterText("elle");
    // "elle" matches Zeller only; Adams does not contain it and Moss is excluded.
    assertEquals(1, rm.loadCourseRoster(c.getId().toExternalString(), f).size());
  }

  @Test
  void rosterFilteredByFirstNameLeavesOutAMemberWithoutOne() throws Exception
  {
    TestPlatform.start();
    String n = "T8F" + System.nanoTime();
    Course c = course(n);
    enrol(c, n + "1", "Ann", "Zeller", CourseMembership.Role.STUDENT);
    // This user has no given name set, so the first-name filter meets a member without one.
    User u = new User();
    u.setUserName(n + "2");
    u.setFamilyName("Adams");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    RosterFilter f = new RosterFilter();
    f.setFilterBy(RosterFilter.FilterBy.FIRSTNAME);
    f.setFilterType(RosterFilter.FilterType.STARTSWITH);
    f.setFilterText("An");
    // Only Ann matches, and the member without a given name is left out instead of causing an
    // error.
    assertEquals(List.of(n + "1"), RosterManagerFactory.getInstance().loadCourseRoster(c.getId().toExternalString(), f)
        .stream().map(RosterUser::getUserId).collect(Collectors.toList()));
  }

  /**
   * Sets the course, the optional parent, the title, availability and the position on s, then
   * persists it. A null parent leaves the parent id unset, as for the top folder. Returns the same
   * object, which now has its id.
   */
  private static StaffInfo staff(StaffInfo s, Course c, Id parent, String title, int pos) throws Exception
  {
    s.setCourseId(c.getId());
    if (parent != null)
    {
      s.setParentId(parent);
    }
    s.setTitle(title);
    s.setIsAvailable(true);
    s.setPosition(pos);
    StaffInfoManagerFactory.getInstance().persist(s, null);
    return s;
  }

  @Test
  void staffInformationIsKeptInTheCourseFolderInOrder() throws Exception
  {
    TestPlatform.start();
    String n = "T8I" + System.nanoTime();
    Course c = course(n);
    StaffInfoManager sm = StaffInfoManagerFactory.getInstance();
    StaffInfoFolder top = new StaffInfoFolder();
    top.setIsFolder(true);
    // The top folder has no parent and position 0.
    staff(top, c, null, "Staff", 0);
    for (String t : new String[] { "Ann", "Bob", "Cid" })
    {
      StaffInfo contact = new StaffInfo();
      // Each contact's position is the number of children already in the folder, so Ann, Bob and
      // Cid get 0, 1 and 2.
      staff(contact, c, top.getId(), t, sm.loadByParentId(top.getId(), null).size());
    }
    // The folder created without a parent is expected to be the course's top folder, and
    // loadTopFolder returns its children in position order.
    assertEquals(top.getId(), sm.loadTopFolderId(c.getId(), null));
    List<StaffInfo> children = sm.loadTopFolder(c.getId(), null);
    assertEquals(List.of("Ann", "Bob", "Cid"), children.stream().map(StaffInfo::getTitle).collect(Collectors.toList()));

    // Moving Ann from index 0 to position 2 shifts the others up, giving Bob, Cid, Ann.
    sm.reposition(children.get(0).getId(), 2, null);
    assertEquals(List.of("Bob", "Cid", "Ann"), sm.loadTopFolder(c.getId(), null).stream().map(StaffInfo::getTitle)
        .collect(Collectors.toList()));
    // children still holds the list read before the move, so index 1 is Bob; removing him leaves
    // two entries.
    sm.remove(children.get(1).getId(), null);
    assertEquals(2, sm.loadByParentId(top.getId(), null).size());
  }

  @Test
  void syllabusIsSavedAsXmlAndHtmlAndLoadedBack() throws Exception
  {
    TestPlatform.start();
    String n = "T8Y" + System.nanoTime();
    Course c = course(n);
    Content content = new Content();
    content.setCourseId(c.getId());
    content.setTitle("Syllabus " + n);
    content.setIsFolder(true);
    content.setContentHandler("resource/x-bb-folder");
    // The folder item is persisted first, so it has the id that save and the later loadById both
    // use.
    ContentDbPersister.Default.getInstance().persist(content);

    CourseSyllabus syllabus = new CourseSyllabus();
    syllabus.setTitle("Plan " + n);
    syllabus.setDescription(new FormattedText("What we do", FormattedText.Type.PLAIN_TEXT));
    syllabus.setLearningObjectives(new FormattedText("Learn things", FormattedText.Type.PLAIN_TEXT));
    SyllabusLesson lesson = new SyllabusLesson();
    lesson.setDescription(new FormattedText("First lesson", FormattedText.Type.PLAIN_TEXT));
    syllabus.addLesson(lesson);
    CourseSyllabusManager sm = CourseSyllabusManagerFactory.getInstance();
    // save is expected to store the syllabus in a form that load can read back, and also as text
    // in the content body.
    sm.save(c, content, syllabus);

    CourseSyllabus read = sm.load(c, content);
    assertEquals("Plan " + n, read.getTitle());
    assertEquals("Learn things", read.getLearningObjectives().getText());
    assertEquals(1, read.getLessonList().size());
    assertEquals("First lesson", read.getLessonList().get(0).getDescription().getText());
    // The body is read straight from the database, so this checks the written body independently
    // of load.
    String body = ContentDbLoader.Default.getInstance().loadById(content.getId()).getBody().getText();
    // The body itself is the failure message, so a failure shows what was written.
    assertTrue(body.contains("First lesson"), body);
  }

  @Test
  void syllabusLessonsWithoutTimesAndAfterARemovalAreKept() throws Exception
  {
    TestPlatform.start();
    String n = "T8L" + System.nanoTime();
    Course c = course(n);
    Content content = new Content();
    content.setCourseId(c.getId());
    content.setTitle("Syllabus " + n);
    content.setIsFolder(true);
    content.setContentHandler("resource/x-bb-folder");
    ContentDbPersister.Default.getInstance().persist(content);

    CourseSyllabus syllabus = new CourseSyllabus();
    syllabus.setTitle("Plan " + n);
    syllabus.setDescription(new FormattedText("What we do", FormattedText.Type.PLAIN_TEXT));
    syllabus.setLearningObjectives(new FormattedText("Learn things", FormattedText.Type.PLAIN_TEXT));
    for (String text : new String[] { "First", "Second", "Third", "Fourth" })
    {
      // One lesson is removed before the fourth is added, so four additions leave three lessons.
      if (text.equals("Fourth"))
        syllabus.removeLesson("0");
      SyllabusLesson lesson = new SyllabusLesson();
      lesson.setDescription(new FormattedText(text, FormattedText.Type.PLAIN_TEXT));
      // Empty start and end times give a lesson without times, which getHasNoTime confirms after
      // loading.
      lesson.setPersistentStartEndTimes("", "");
      syllabus.addLesson(lesson);
    }
    assertEquals(3, syllabus.getLessonList().size());
    CourseSyllabusManager sm = CourseSyllabusManagerFactory.getInstance();
    sm.save(c, content, syllabus);

    List<SyllabusLesson> read = sm.load(c, content).getLessonList();
    assertEquals(3, read.size());
    // The lesson added after the removal is expected last, at index 2.
    assertEquals("Fourth", read.get(2).getDescription().getText());
    assertTrue(read.get(0).getHasNoTime());
  }

  @Test
  void groupFilesAreStoredAndDeletedForTheGroup() throws Exception
  {
    // The platform context is cast to ContextImpl so that its user and course can be set for the
    // group file manager.
    ContextImpl ctx = (ContextImpl) TestPlatform.start();
    String n = "T8G" + System.nanoTime();
    Course c = course(n);
    CourseMembership member = enrol(c, n, CourseMembership.Role.STUDENT);
    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle("Group " + n);
    GroupDbPersister.Default.getInstance().persist(g);
    File upload = Files.createTempFile("upload", ".txt").toFile();
    // "group notes" is 11 bytes, which is the size checked on the stored file.
    Files.writeString(upload.toPath(), "group notes");

    // The current user and course are kept so that the finally block can put the context back for
    // later tests.
    Id userBefore = ctx.getUserId();
    Id courseBefore = ctx.getCourseId();
    ctx.setUserId(member.getUserId());
    ctx.setCourseId(c.getId());
    try
    {
      GroupFileManager gm = GroupFileManagerFactory.getInstance();
      // The submitter is expected to be the member's course membership, which the manager finds
      // through the user and course now set in the context.
      gm.addFile(g.getId(), "Our notes", upload, "notes.txt");
      // The result is copied into a list so that it can be read by index.
      List<GroupFile> files = List.copyOf(gm.getGroupFiles(g.getId()));
      assertEquals(1, files.size());
      GroupFile f = files.get(0);
      assertEquals("notes.txt", f.getFileName());
      assertEquals("Our notes", f.getLinkName());
      assertEquals(member.getId(), f.getSubmitterId());
      assertEquals(11, f.getSize());
      // The file is expected under the course directory at groups, then the group id, then the
      // file id, then notes.txt, using the external string form of both ids.
      File stored = new File(FileSystemServiceFactory.getInstance().getCourseDirectory(c),
                             "groups/" + g.getId().toExternalString() + "/" + f.getId().toExternalString() + "/notes.txt");
      assertEquals("group notes", Files.readString(stored.toPath()));

      // a name that leaves the file's directory is refused
      assertThrows(IllegalArgumentException.class, () -> gm.addFile(g.getId(), "Bad", upload, "../escape.txt"));
      // The refused add leaves the earlier file as the group's only file.
      assertEquals(1, gm.getGroupFiles(g.getId()).size());

      // deleteFile returns true and removes both the file on disk and its record.
      assertTrue(gm.deleteFile(f.getId(), g.getId()));
      assertFalse(stored.exists());
      assertTrue(gm.getGroupFiles(g.getId()).isEmpty());
    }
    finally
    {
      // Runs even when an assertion fails, restoring the context and deleting the temporary
      // upload.
      ctx.setUserId(userBefore);
      ctx.setCourseId(courseBefore);
      upload.delete();
    }
  }
}
