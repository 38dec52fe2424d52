/*
 * Feeds comma-separated text through BatchController, one new controller per run, each configured
 * by a BatchOptions holding the data type, the operation and, for enrolments, extra info. Each
 * test then checks success counts, per-line errors and the rows loaded back through the database
 * loaders. Runs within a test depend on order: users and courses must exist before an enrolment
 * feed names them. A nanosecond suffix keeps names unique so repeated runs against one database do
 * not collide. One test instead runs the post-enrolment operation directly and compares queued
 * tasks before and after, and another wraps the controller's helper to force the header to be read
 * from the feed.
 */
package blackboard.platform.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.batch.course.BatchCourse;
import blackboard.platform.batch.enroll.BatchEnrollment;
import blackboard.platform.batch.enroll.BatchEnrollmentExtraInfo;
import blackboard.platform.batch.enroll.PostBatchEnrollOperation;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.batch.user.BatchDeleteUser;
import blackboard.platform.batch.user.BatchUser;
import blackboard.platform.batch.userenroll.BatchUserEnrollment;
import blackboard.platform.batch.userenroll.BatchUserEnrollmentExtraInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.security.SecurityUtil;
import blackboard.test.TestPlatform;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Flat files of users, courses and enrolments pass through BatchController and the entity
 * helpers into the database.
 */
class BatchJobsTest
{
  /**
   * A new controller per call means success counts and errors belong to this one feed only; the
   * controller is returned after processing so the caller can inspect them.
   */
  private static BatchController run(BatchOptions options, String feed) throws Exception
  {
    BatchController controller = new BatchController(options);
    controller.processBatch(new StringReader(feed));
    return controller;
  }

  /**
   * Joins each error as line number, message and exception, one per line; tests pass it as a lazy
   * message supplier, so it is built only when an assertion fails.
   */
  private static String errors(BatchController controller)
  {
    StringBuilder b = new StringBuilder();
    for (BatchError e : controller.getErrors())
    {
      b.append(e.get_lineNumber()).append(": ").append(e.get_message()).append(' ').append(e.get_exception()).append('\n');
    }
    return b.toString();
  }

  @Test
  void usersCoursesAndEnrolmentsAreCreatedFromFlatFiles() throws Exception
  {
    TestPlatform.start();
    // The nanosecond suffix keeps user names, course ids and email addresses unique per run, e.g.
    // t6b_ followed by the digits.
    String s = Long.toString(System.nanoTime());

    // User columns are user name, family name, given name, email and password; the second line
    // leaves the email empty and is still expected to succeed, giving a count of 2.
    BatchController users = run(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly),
                                "t6b_" + s + ",Lovelace,Ada,ada" + s + "@example.com,pw\n"
                                + "t6c_" + s + ",Babbage,Charles,,pw\n");
    assertEquals(2, users.getSuccessCount(), () -> errors(users));

    BatchController courses = run(new BatchOptions(BatchCourse.DATA_TYPE, BatchOptions.Operation.InsertOnly),
                                  "t6bc_" + s + ",Batch course,About it\n");
    assertEquals(1, courses.getSuccessCount(), () -> errors(courses));

    BatchOptions enrol = new BatchOptions(BatchEnrollment.DATA_TYPE, BatchOptions.Operation.InsertOnly);
    enrol.setExtraInfo(new BatchEnrollmentExtraInfo(false));
    // Enrolment lines are course id, user name and role; they name the course and users created by
    // the two earlier runs, so those runs must succeed first.
    BatchController enrolments = run(enrol, "t6bc_" + s + ",t6b_" + s + ",instructor\n"
                                            + "t6bc_" + s + ",t6c_" + s + ",student\n");
    assertEquals(2, enrolments.getSuccessCount(), () -> errors(enrolments));

    User ada = UserDbLoader.Default.getInstance().loadByUserName("t6b_" + s);
    assertEquals("Lovelace", ada.getFamilyName());
    assertEquals("ada" + s + "@example.com", ada.getEmailAddress());
    Course course = CourseDbLoader.Default.getInstance().loadByCourseId("t6bc_" + s);
    assertEquals("Batch course", course.getTitle());
    CourseMembershipDbLoader members = CourseMembershipDbLoader.Default.getInstance();
    // The role text in the feed maps to CourseMembership roles: instructor to INSTRUCTOR and
    // student to STUDENT.
    assertEquals(CourseMembership.Role.INSTRUCTOR, members.loadByCourseAndUserId(course.getId(), ada.getId()).getRole());
    User charles = UserDbLoader.Default.getInstance().loadByUserName("t6c_" + s);
    assertEquals(CourseMembership.Role.STUDENT, members.loadByCourseAndUserId(course.getId(), charles.getId()).getRole());
  }

  @Test
  void badLinesAreReportedPerLineAndUsersAreRemoved() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    // Seeds one user and one course, so the later feeds have an existing user to duplicate, enrol
    // and delete.
    run(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly), "t6d_" + s + ",One,Dup,,pw\n");
    run(new BatchOptions(BatchCourse.DATA_TYPE, BatchOptions.Operation.InsertOnly), "t6dc_" + s + ",Course\n");

    // a second insert of the same user is a duplicate; a line with too few columns is rejected
    BatchController again = run(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly),
                                "t6d_" + s + ",One,Dup,,pw\nt6e_" + s + ",Short\n");
    // Neither line succeeds, and the errors come back in line order: first the repeated user as
    // Duplicate, then the two-column line as ColHeaderMismatch against the five-column user
    // layout.
    assertEquals(0, again.getSuccessCount());
    assertEquals(2, again.getErrors().size(), () -> errors(again));
    assertEquals(BatchError.ErrorType.Duplicate, again.getErrors().get(0).get_errorType());
    assertEquals(BatchError.ErrorType.ColHeaderMismatch, again.getErrors().get(1).get_errorType());

    // an enrolment needs a role
    BatchOptions enrol = new BatchOptions(BatchEnrollment.DATA_TYPE, BatchOptions.Operation.InsertOnly);
    enrol.setExtraInfo(new BatchEnrollmentExtraInfo(false));
    // An enrolment line with only a course and a user, and no role, fails; the check looks at the
    // exception's type, not the error type.
    BatchController noRole = run(enrol, "t6dc_" + s + ",t6d_" + s + "\n");
    assertEquals(0, noRole.getSuccessCount());
    assertTrue(noRole.getErrors().get(0).get_exception() instanceof ValidationException, () -> errors(noRole));

    // removing an unknown user is an unknown id; an existing one is deleted
    BatchController remove = run(new BatchOptions(BatchDeleteUser.DATA_TYPE, BatchOptions.Operation.Remove),
                                 "t6z_" + s + "\nt6d_" + s + "\n");
    // Of the two lines, only the existing user is removed; the unknown name is the first error and
    // is reported as IdNotFound, and the removed user can no longer be loaded by name.
    assertEquals(1, remove.getSuccessCount(), () -> errors(remove));
    assertEquals(BatchError.ErrorType.IdNotFound, remove.getErrors().get(0).get_errorType());
    assertThrows(KeyNotFoundException.class, () -> UserDbLoader.Default.getInstance().loadByUserName("t6d_" + s));
  }

  @Test
  void aNewUserWithNoPasswordDoesNotGetItsUserNameAsPassword() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    // The trailing comma leaves the fifth column, the password, present but empty.
    BatchController users = run(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly),
                                "t6p_" + s + ",Hopper,Grace,,\n");
    assertEquals(1, users.getSuccessCount(), () -> errors(users));

    // a user created by a course's enrolment file, with the password column left empty
    run(new BatchOptions(BatchCourse.DATA_TYPE, BatchOptions.Operation.InsertOnly), "t6pc_" + s + ",Course\n");
    BatchOptions enrol = new BatchOptions(BatchUserEnrollment.DATA_TYPE, BatchOptions.Operation.InsertOnly);
    BatchUserEnrollmentExtraInfo extra = new BatchUserEnrollmentExtraInfo();
    // The user-enrolment extra info names the target course by its database id, so the course run
    // above must complete before this lookup.
    extra.setCourseId(CourseDbLoader.Default.getInstance().loadByCourseId("t6pc_" + s).getId());
    enrol.setExtraInfo(extra);
    // Columns are user name, family name, given name, email, an empty password and the role; this
    // one line both creates the user and enrols it.
    BatchController enrolled = run(enrol, "t6q_" + s + ",Hopper,Grace,grace" + s + "@example.com,,student\n");
    assertEquals(1, enrolled.getSuccessCount(), () -> errors(enrolled));

    for (String name : List.of("t6p_" + s, "t6q_" + s))
    {
      User user = UserDbLoader.Default.getInstance().loadByUserName(name);
      // Neither user, one from the user feed and one from the enrolment feed, may store the hash
      // of its own user name as its password; the name is the failure text.
      assertNotEquals(SecurityUtil.getHashValue(name), user.getPassword(), name);
    }
  }

  @Test
  void theEndOfAnEnrolmentRunIsHandedToTheNotifications() throws Exception
  {
    TestPlatform.start();
    QueueTaskDbLoader tasks = QueueTaskDbLoader.Default.getInstance();
    // Blitz task ids are captured first, so tasks that already existed are excluded from the count
    // afterwards.
    Set<Id> before = blitzTasks(tasks);
    // the post-enrolment task that a batch enrolment queues, run by the queue; its registered
    // handler starts the enrolment notifications while they are enabled
    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    // The admin-level notification switch is read and its value kept, so the finally block can
    // restore it whatever the outcome.
    NotificationGeneralSetting enabled = store.getGeneralSetting(AdminAttribute.NOTIFICATION_ENABLED,
                                                                 GeneralSettingLevel.ADMIN, null, null);
    String enabledBefore = enabled.getAttributeValue();
    enabled.setAttributeValue("true");
    store.saveGeneralSettings(List.of(enabled), GeneralSettingLevel.ADMIN, null, null);
    PostBatchEnrollOperation op = new PostBatchEnrollOperation();
    try
    {
      // The operation is initialised from a freshly created task for a single id string before
      // execute runs it.
      op.init(PostBatchEnrollOperation.createTask(Set.of("_1_1"), false));
      // On success, execute returns a message key qualified by its bundle, with the two joined by
      // a vertical bar.
      assertEquals("batch_tools|post.enroll.users.msg.post.operation.successful", op.execute());
    }
    finally
    {
      // Restoring and saving the old value in finally keeps later tests from running with
      // notifications forced on.
      enabled.setAttributeValue(enabledBefore);
      store.saveGeneralSettings(List.of(enabled), GeneralSettingLevel.ADMIN, null, null);
    }
    Set<Id> queued = blitzTasks(tasks);
    // Removing the earlier ids leaves only tasks queued during this test; exactly one is expected,
    // and it is deleted so later runs start from the same set.
    queued.removeAll(before);
    assertEquals(1, queued.size());
    QueueTaskDbPersister.Default.getInstance().deleteById(queued.iterator().next());
  }

  private static Set<Id> blitzTasks(QueueTaskDbLoader tasks) throws Exception
  {
    // Collects the ids of every queue task of type NAUTILUS_CONTENT_BLITZ into a set, so the
    // before and after sets can be subtracted directly.
    return tasks.loadAll().stream().filter(t -> t.getType() == QueueTask.Type.NAUTILUS_CONTENT_BLITZ)
        .map(QueueTask::getId).collect(Collectors.toSet());
  }

  @Test
  void anUnknownColumnInAHeaderReadFromTheFileIsALineError() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    // the user helper, but with the header read from the file, as a helper with no fixed header has it
    BatchController typo = new BatchController(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly))
    {
      {
        // This instance initializer runs after the superclass constructor, so _helper already
        // holds the user helper that the proxy wraps.
        EntityHelper users = _helper;
        // The proxy answers null for getFixedHeaderRow and forwards every other call to the real
        // helper, so the controller takes the first line of the feed as the header.
        _helper = (EntityHelper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EntityHelper.class }, (proxy, method, args) -> {
          try
          {
            return method.getName().equals("getFixedHeaderRow") ? null : method.invoke(users, args);
          }
          catch (InvocationTargetException e)
          {
            // Rethrowing the cause keeps the helper's own exception type instead of the reflection
            // wrapper, so the controller sees the same errors it would see without the proxy.
            throw e.getCause();
          }
        });
      }
    };
    // GivenNam is a misspelled column name; the data line below it would otherwise be a valid
    // user.
    typo.processBatch(new StringReader("UserName,FamilyName,GivenNam,Email,Password\nt6h_" + s + ",Hopper,Grace,,pw\n"));
    assertEquals(0, typo.getSuccessCount());
    // The unknown column surfaces as a Validation error, and nothing is inserted.
    assertEquals(BatchError.ErrorType.Validation, typo.getErrors().get(0).get_errorType(), () -> errors(typo));
  }
}
