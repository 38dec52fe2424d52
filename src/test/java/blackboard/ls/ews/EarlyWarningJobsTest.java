/*
 * Integration tests of the early-warning service. Each test starts the test platform, builds its
 * own course, enrolments and rule through the program's persisters, calls the notification manager
 * and reads the outcome back. Names carry a System.nanoTime suffix, so repeated runs against the
 * same database make fresh rows instead of clashing with old ones. The static enrol helper is
 * reused by EarlyWarningSqlJobsTest. The e-mail test swaps the configured SMTP host for a local
 * GreenMail server and puts the old value back when done.
 */
package blackboard.ls.ews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.test.TestPlatform;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * A course-last-access rule is evaluated for the students of its course and records a
 * warning for those who stayed away longer than the rule allows (or never came); the instructor's
 * rule and status lists show them. A notification by e-mail brings its sender a receipt.
 */
class EarlyWarningJobsTest
{
  /**
   * Persists a new user under the given name, then a membership of that user in the course with
   * the given role, and returns the user's id. The user goes first because the membership needs
   * its id. A null daysAgo leaves the last access date unset, which is the case of a member who
   * never entered the course. Otherwise the date is now minus that many days, so 10 gives a date
   * ten days back.
   */
  static Id enrol(Id courseId, String name, Integer daysAgo, CourseMembership.Role role) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(courseId);
    cm.setUserId(user.getId());
    cm.setRole(role);
    if (daysAgo != null)
    {
      Calendar last = Calendar.getInstance();
      // Calendar.add with a negative amount rolls back across month and year boundaries, so ten
      // days before the 3rd of a month lands in the month before.
      last.add(Calendar.DAY_OF_MONTH, -daysAgo);
      cm.setLastAccessDate(last);
    }
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return user.getId();
  }

  @Test
  void lastAccessRuleWarnsStudentsAwayLongerThanAllowed() throws Exception
  {
    TestPlatform.start();
    String n = "ews" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    // Against the rule's limit of 7 days: away (10) is over it, recent (1) is under it and never
    // has no date at all. The instructor (30) is over it too but is not a student.
    Id away = enrol(course.getId(), n + "a", 10, CourseMembership.Role.STUDENT);
    Id recent = enrol(course.getId(), n + "r", 1, CourseMembership.Role.STUDENT);
    Id never = enrol(course.getId(), n + "n", null, CourseMembership.Role.STUDENT);
    Id teacher = enrol(course.getId(), n + "t", 30, CourseMembership.Role.INSTRUCTOR);

    NotificationRule rule = new NotificationRule(course.getId());
    rule.setName("Away over 7 days");
    rule.setRuleType(NotificationRule.RuleType.CourseLastAccess);
    rule.setRuleComparatorType(NotificationRule.RuleComparatorType.GT);
    rule.setAttemptSelection(NotificationRule.AttemptSelection.NOT_APPLICABLE);
    rule.setRuleValue("7");
    rule.setAvailable(true);
    NotificationRuleDbPersister.Default.getInstance().persist(rule);

    // Refreshing stores one status per student of the course, read back below as a map keyed by
    // user id.
    NotificationManagerFactory.getInstance().refreshSingleRule(rule.getId());
    // a second refresh replaces the statuses instead of adding to them
    NotificationManagerFactory.getInstance().refreshSingleRule(rule.getId());

    Map<Id, CourseMembershipRuleStatus> status = NotificationManagerFactory.getInstance().getStatusMapByRuleId(rule.getId());
    // Three entries, one per student. The instructor gets none although 30 days exceed the limit,
    // and the second refresh did not double the entries to six.
    assertEquals(3, status.size());
    assertEquals(CourseMembershipRuleStatus.RuleSatisfied.YES, status.get(away).getRuleSatisfied());
    // The status value keeps the number of days the rule measured for this student, as text.
    assertEquals("10", status.get(away).getStatusValue());
    assertEquals(CourseMembershipRuleStatus.RuleSatisfied.NO, status.get(recent).getRuleSatisfied());
    // A student with no last access date counts as satisfying the rule, just like one who is over
    // the limit.
    assertEquals(CourseMembershipRuleStatus.RuleSatisfied.YES, status.get(never).getRuleSatisfied());
    assertNull(status.get(teacher));

    // the instructor's lists: the course's rules, and the rule's students with their status
    assertEquals("Away over 7 days", NotificationManagerFactory.getInstance().loadRulesByCourseId(course.getId()).get(0).getRuleName());
    // Three rows again: the instructor's status list holds the same students as the map.
    assertEquals(3, NotificationManagerFactory.getInstance().loadStatusByRuleId(rule.getId()).size());
  }

  @Test
  void refreshingAllRulesRefreshesTheRulesOfEachCourse() throws Exception
  {
    TestPlatform.start();
    String n = "ewall" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    course.setServiceLevelType(Course.ServiceLevel.SYSTEM);
    CourseDbPersister.Default.getInstance().persist(course);
    Id away = enrol(course.getId(), n + "a", 10, CourseMembership.Role.STUDENT);
    NotificationRule rule = new NotificationRule(course.getId());
    rule.setName("Away " + n);
    rule.setRuleType(NotificationRule.RuleType.CourseLastAccess);
    rule.setRuleComparatorType(NotificationRule.RuleComparatorType.GT);
    rule.setAttemptSelection(NotificationRule.AttemptSelection.NOT_APPLICABLE);
    rule.setRuleValue("7");
    rule.setAvailable(true);
    NotificationRuleDbPersister.Default.getInstance().persist(rule);

    // the seeded system course has no rules and is refreshed too
    Map<String, Exception> result = NotificationRuleRefresher.newAllRulesUserStatus().refresh();
    // The result maps each refreshed rule's name to the exception it raised. containsKey proves
    // this rule was refreshed, and the null value proves it raised nothing; get alone could not
    // tell these apart, since it also returns null for a missing key. The map's text becomes the
    // failure message, listing what did run.
    assertTrue(result.containsKey("Away " + n), result.toString());
    assertNull(result.get("Away " + n));
    assertEquals(CourseMembershipRuleStatus.RuleSatisfied.YES,
        NotificationManagerFactory.getInstance().getStatusMapByRuleId(rule.getId()).get(away).getRuleSatisfied());
  }

  @Test
  void aGradeRuleOnACalculatedColumnIsRefreshedAfterItsGrades() throws Exception
  {
    TestPlatform.start();
    String n = "ewg" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    enrol(course.getId(), n + "s", 1, CourseMembership.Role.STUDENT);
    GradableItem total = new GradableItem();
    total.setCourseId(course.getId());
    total.setTitle("Total");
    // The TOTAL calculation type makes this a calculated column. The rule below points at it
    // through setRuleItemId and warns under 40 with LT.
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    GradebookManagerFactory.getInstanceWithoutSecurityCheck().persistGradebookItem(total);

    NotificationRule rule = new NotificationRule(course.getId());
    rule.setName("Total under 40");
    rule.setRuleType(NotificationRule.RuleType.GradebookItemGrade);
    rule.setRuleComparatorType(NotificationRule.RuleComparatorType.LT);
    rule.setAttemptSelection(NotificationRule.AttemptSelection.NOT_APPLICABLE);
    rule.setRuleItemId(total.getId());
    rule.setRuleValue("40");
    rule.setAvailable(true);
    NotificationRuleDbPersister.Default.getInstance().persist(rule);

    // the calculated grades are refreshed in the rule's transaction, which then still writes
    NotificationManagerFactory.getInstance().refreshSingleRule(rule.getId());
    // The rule is loaded afresh, so the check reads the stored row and not the in-memory object; a
    // set last refresh date shows the refresh reached its end.
    assertNotNull(NotificationRuleDbLoader.Default.getInstance().loadById(rule.getId()).getLastRefreshDate());
  }

  @Test
  void aNotificationByEmailWithAReceiptReachesTheRecipientAndTheSender() throws Exception
  {
    TestPlatform.start();
    User sender = new User();
    sender.setUserName("ewsmail" + System.nanoTime());
    sender.setGivenName("Sender");
    sender.setFamilyName("Family");
    sender.setEmailAddress("ews-sender@example.com");
    User student = new User();
    student.setGivenName("Student");
    student.setFamilyName("Family");
    student.setEmailAddress("ews-student@example.com");
    // The messenger is built around the sender, and every list is set before sending, the unused
    // ones empty.
    NotificationMessenger nm = new NotificationMessenger(sender);
    nm.setRecipients(List.of(student));
    nm.setExternals(List.of());
    nm.setAttachments(List.of());
    nm.setSubject("Your progress");
    nm.setMessageText("Please come back.");
    nm.setSendReceipt(true);
    // This list receives the errors met while sending; the test expects it to stay empty.
    nm.setExceptionList(new ArrayList<Exception>());

    // The properties object is changed in place, so its old host is kept here and put back in the
    // finally block. Otherwise later tests would still send to the stopped local server.
    Properties config = ConfigurationServiceFactory.getInstance().getBbProperties();
    String host = config.getProperty("bbconfig.smtpserver.hostname");
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    try
    {
      config.setProperty("bbconfig.smtpserver.hostname", "localhost:" + smtp.getSmtp().getPort());
      NotificationManagerFactory.getInstance().sendNotificationByEmail(nm);
      assertEquals(List.of(), nm.getExceptionList());
      // besides the message to the student, the sender's receipt naming who got it
      boolean receipt = false;
      for (MimeMessage m : smtp.getReceivedMessages())
      {
        // A message counts as the receipt only if its TO list is exactly the sender's address and
        // its body names the recipient, Student Family, followed by a blank line and the text,
        // with CRLF line endings as in mail bodies. The |= keeps the flag true once any message
        // has matched.
        receipt |= Arrays.equals(InternetAddress.parse("ews-sender@example.com"), m.getRecipients(Message.RecipientType.TO))
                   && GreenMailUtil.getBody(m).contains("Student Family\r\n\r\nPlease come back.");
      }
      assertTrue(receipt);
    }
    finally
    {
      config.setProperty("bbconfig.smtpserver.hostname", host);
      smtp.stop();
    }
  }
}
