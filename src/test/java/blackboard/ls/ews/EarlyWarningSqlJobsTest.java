/*
 * A single test of notification logging. A student ten days away and an instructor are enrolled
 * through EarlyWarningJobsTest.enrol, and a 7-day last-access rule is stored. The manager's logger
 * for that rule, with the instructor as sender and the student as target, is then logged twice.
 * After each call the log rows for this rule are read back to check how many there are and their
 * last notified date.
 */
package blackboard.ls.ews;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.ls.ews.service.impl.NotificationNotifLogDAO;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.email.BbMail;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The notification of warned students: each notice is logged and the student's last
 * notified date under the rule is kept, written the first time and moved on the next.
 */
class EarlyWarningSqlJobsTest
{
  @Test
  void notifyingAStudentKeepsTheLastNotifiedDate() throws Exception
  {
    TestPlatform.start();
    String n = "t5ew" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    // enrol returns ids, and the users are loaded back because the logger takes User objects.
    User student = UserDbLoader.Default.getInstance()
        .loadById(EarlyWarningJobsTest.enrol(course.getId(), n + "s", 10, CourseMembership.Role.STUDENT));
    User teacher = UserDbLoader.Default.getInstance()
        .loadById(EarlyWarningJobsTest.enrol(course.getId(), n + "t", 1, CourseMembership.Role.INSTRUCTOR));
    NotificationRule rule = new NotificationRule(course.getId());
    rule.setName("Away " + n);
    rule.setRuleType(NotificationRule.RuleType.CourseLastAccess);
    rule.setRuleComparatorType(NotificationRule.RuleComparatorType.GT);
    rule.setAttemptSelection(NotificationRule.AttemptSelection.NOT_APPLICABLE);
    rule.setRuleValue("7");
    rule.setAvailable(true);
    NotificationRuleDbPersister.Default.getInstance().persist(rule);

    NotificationManager mgr = NotificationManagerFactory.getInstance();
    NotificationLogger logger = mgr.getNotificationLogger(new BbMail(), rule);
    logger.setCourseId(n);
    logger.setSender(teacher);
    logger.setTargetUsers(Set.of(student));
    mgr.logNotifications(logger);
    // loadAll returns the rows of every run, so only those of this rule are kept.
    List<NotificationNotifLog> rows = new NotificationNotifLogDAO().loadAll().stream()
        .filter(l -> l.getRuleId().equals(rule.getId())).collect(Collectors.toList());
    assertEquals(1, rows.size());
    Calendar first = rows.get(0).getLastNotifiedDated();
    assertTrue(Math.abs(first.getTimeInMillis() - System.currentTimeMillis()) < 60000);

    // The pause lets the second date be strictly later than the first even when the clock ticks
    // coarsely.
    Thread.sleep(20);
    mgr.logNotifications(logger);
    rows = new NotificationNotifLogDAO().loadAll().stream()
        .filter(l -> l.getRuleId().equals(rule.getId())).collect(Collectors.toList());
    // There is still one row: the second notice moved the date on the existing row instead of
    // adding a new one.
    assertEquals(1, rows.size());
    assertTrue(rows.get(0).getLastNotifiedDated().after(first));
  }
}
