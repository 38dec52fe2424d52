/*
 * Tests the assignment and grading path on one course with one enrolled student; enrolAStudent
 * creates their ids once and the tests share them through static fields. The first test builds an
 * assignment and its outcome definition and submits an attempt with a file held in the private
 * content store. It then removes that file, grades the attempt, and reads the grade from the Grade
 * Center book data. The second test grades a group attempt for a group that holds the student. The
 * third adds two extensionless attachments with the same name to an assignment.
 */
package blackboard.platform.coursecontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.gradebook.impl.AttemptDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptManager;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.test.TestPlatform;
import blackboard.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Assignments: an instructor's assignment with its Grade Center column, a student's attempt with a
 * file, and the grade of the attempt; a group's attempt graded for its members.
 */
class AssignmentJobsTest
{
  /**
   * Generated ids of the shared course, student user and membership, set once by enrolAStudent;
   * the membership id is the row key used to read book data.
   */
  static Id courseId;
  static Id userId;
  static Id membershipId;

  @BeforeAll
  static void enrolAStudent() throws Exception
  {
    TestPlatform.start();
    String n = "as" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    courseId = course.getId();
    User user = new User();
    user.setUserName(n);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(user);
    userId = user.getId();
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(courseId);
    cm.setUserId(userId);
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    membershipId = cm.getId();
  }

  /**
   * Turns an outcome definition id into a GradableItem id by taking its numeric pk1 and re-typing
   * it with GradableItem.DATA_TYPE.
   */
  static Id gradableItemIdOf(OutcomeDefinition od) throws Exception
  {
    // the legacy outcome definition and the Grade Center column are the same row
    return Id.generateId(GradableItem.DATA_TYPE, ((PkId) od.getId()).getPk1());
  }

  @Test
  void aStudentSubmitsAnAttemptWithAFileAndItIsGraded() throws Exception
  {
    AssignmentManager am = AssignmentManagerFactory.getInstance();
    // The content and outcome definition are only filled in here; persistAssignment stores and
    // links them, as the id and content id checks confirm.
    Content content = am.setAssignmentContentValues("Essay", null, courseId);
    OutcomeDefinition od = am.setOutcomeDefinitionValues("Essay", null, courseId);
    // 10 points are possible, and the grade of 8 given below is out of this.
    od.setPossible(10f);
    am.persistAssignment(content, od, null);
    assertNotNull(content.getId());
    assertEquals(content.getId(), am.getOutcomeDefinition(content.getId()).getContentId());

    AssignmentAttemptManager aam = AssignmentAttemptManagerFactory.getInstance();
    // An attempt is expected for the student before any submission, and saveSubmission then fills
    // it in.
    Attempt attempt = aam.getAttemptByUserId(userId, od.getId(), content);
    assertNotNull(attempt);
    aam.saveSubmission(content, attempt, "my comments", new FormattedText("my essay", FormattedText.Type.PLAIN_TEXT),
        null, null, od, true);
    File essay = File.createTempFile("essay", ".txt");
    essay.deleteOnExit();
    Files.write(essay.toPath(), "text of the essay".getBytes("UTF-8"));
    // the file's record is kept; its content goes to the content collection's private store
    aam.addAttemptFile(courseId, attempt, essay, "essay.txt", "Essay", AttemptFile.FileType.STUDENT);
    List<AttemptFile> files = aam.loadAttemptFiles(attempt.getId());
    assertEquals(1, files.size());
    assertEquals("essay.txt", files.get(0).getName());
    assertEquals(essay.length(), files.get(0).getSize());
    Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
    // Builds the stored file's course-relative path from the parent directory of the attempt
    // file's reference plus the stored name, using the course id string.
    String path = LocationUtil.getRelativeLink(course.getCourseId(),
        new File(aam.getAttemptFileFileRef(courseId, files.get(0)).getParentFile(), "essay.txt"));
    PrivateDocumentManager store = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
    File back = Files.createTempDirectory("back").toFile();
    // The resource is copied into a fresh temporary directory so that its bytes can be read back.
    store.copyToLocalResources(store.loadResource(course, path).getLocation(), back);
    assertEquals("text of the essay", Files.readString(new File(back, "essay.txt").toPath()));
    // Removing the attempt file is expected to delete both the stored content and the file's
    // record.
    aam.removeAttemptFile(files.get(0).getId(), courseId);
    assertFalse(store.resourceExists(course, path));
    assertTrue(aam.loadAttemptFiles(attempt.getId()).isEmpty());

    Attempt stored = AttemptDbLoader.Default.getInstance().loadById(attempt.getId());
    // A submitted attempt that has not been graded has the status NEEDS_GRADING.
    assertEquals(IAttempt.Status.NEEDS_GRADING, stored.getStatus());
    assertEquals("my comments", stored.getStudentComments());

    // the instructor grades the attempt: it is completed and its score is the student's grade
    aam.saveGrade(am.getOutcomeDefinition(content.getId()), stored, "8", null, null, null, null, true, null);
    stored = AttemptDbLoader.Default.getInstance().loadById(attempt.getId());
    assertEquals(IAttempt.Status.COMPLETED, stored.getStatus());
    assertEquals(8f, stored.getScore(), 0.001f);
    // The book data is indexed by membership id and column id, the latter derived from the outcome
    // definition by gradableItemIdOf.
    GradeWithAttemptScore grade = GradebookManagerFactory.getInstanceWithoutSecurityCheck()
        .getBookData(new BookDataRequest(courseId)).get(membershipId, gradableItemIdOf(od));
    assertEquals(8.0, grade.getScoreValue(), 0.001);
  }

  @Test
  void aGroupAttemptGradesEveryStudentOfTheGroup() throws Exception
  {
    Group group = new Group();
    group.setCourseId(courseId);
    group.setTitle("Team " + System.nanoTime());
    // A new group whose only member is the shared student's membership.
    GroupDbPersister.Default.getInstance().persist(group);
    GroupMembership member = new GroupMembership();
    member.setGroupId(group.getId());
    member.setCourseMembershipId(membershipId);
    GroupMembershipDbPersister.Default.getInstance().persist(member);
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // A score-type column worth 10 points, created directly without an assignment.
    GradableItem item = gm.createGradableItem("Group project", courseId, 10, null, null, "Assignment.name",
        BaseGradingSchema.Type.SCORE.getTitle(), false);

    GroupAttemptManager gam = GroupAttemptManagerFactory.getInstance();
    // The group attempt joins the group and the column, and its group name is expected to come
    // from the group's title.
    GroupAttempt ga = gam.createGroupAttempt(group.getId(), item.getId());
    assertEquals(group.getTitle(), gam.getGroupAttempt(ga.getId()).getGroupName());
    // Grading with 7 is expected to complete the group attempt and to give each member, here the
    // one student, a grade of 7.0 in that column.
    gam.gradeGroupAttempt(ga.getId(), group.getId(), item.getId(), 7f, Calendar.getInstance(), null);

    assertEquals(AttemptStatus.COMPLETED, gam.getGroupAttempt(ga.getId()).getStatus());
    GradeWithAttemptScore grade = gm.getBookData(new BookDataRequest(courseId)).get(membershipId, item.getId());
    assertEquals(7.0, grade.getScoreValue(), 0.001);
  }

  @Test
  void attachmentsOfOneNameWithNoExtensionAreKeptApart() throws Exception
  {
    AssignmentManager am = AssignmentManagerFactory.getInstance();
    Content content = am.setAssignmentContentValues("Notes", null, courseId);
    // The assignment is stored with a freshly filled outcome definition that has no points set.
    am.persistAssignment(content, am.setOutcomeDefinitionValues("Notes", null, courseId), null);
    for (String text : List.of("first", "second"))
    {
      // A null suffix makes createTempFile use ".tmp"; the stored name README is passed
      // separately, so the temporary name does not matter.
      File upload = File.createTempFile("upload", null);
      Files.write(upload.toPath(), text.getBytes("UTF-8"));
      am.addContentFile(content, upload, "README", null);
    }
    // the second file is numbered, as a name with an extension is, and the first one is kept
    List<ContentFile> files = am.loadContentFiles(content.getId());
    assertEquals(Set.of("README", "README_1"), files.stream().map(ContentFile::getName).collect(Collectors.toSet()));
    // The attachments are stored in the content item's root directory of the course content file
    // manager, under names encoded by FileUtil.encodeFileName.
    File dir = ((CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE))
        .getRootDirectory(courseId, content.getId());
    // Each stored name keeps its own bytes: README holds the first upload and README_1 holds the
    // second.
    assertEquals("first", Files.readString(new File(dir, FileUtil.encodeFileName("README")).toPath()));
    assertEquals("second", Files.readString(new File(dir, FileUtil.encodeFileName("README_1")).toPath()));
  }
}
