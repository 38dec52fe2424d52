package blackboard.platform.nautilus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.EmailSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 50: an item reported by a tool module (announcements) is stored, only while the administrator
 * has notifications enabled, with a recipient row per course member, and distributed by the e-mail
 * distributor up to the mail transport.
 */
class NotificationJobsTest
{
  static Course course;
  static Id instructor;
  static Id student;

  static Id enrol(String name, CourseMembership.Role role) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    user.setEmailAddress(name + "@example.com");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(role);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return user.getId();
  }

  @BeforeAll
  static void courseWithMembers() throws Exception
  {
    TestPlatform.start();
    String n = "nt" + System.nanoTime();
    course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    instructor = enrol(n + "i", CourseMembership.Role.INSTRUCTOR);
    student = enrol(n + "s", CourseMembership.Role.STUDENT);
  }

  static SourceId report(String title, boolean overrideSettings) throws Exception
  {
    SourceId sourceId = new SourceId(null, Id.generateId(Announcement.DATA_TYPE,
        (int) (System.nanoTime() & 0x3fffffff)), "AN", "AN_AVAIL");
    Calendar start = Calendar.getInstance();
    start.add(Calendar.MINUTE, -1);
    SchedulableItem item = new SchedulableItem(course.getId(), title, sourceId, instructor, null, start, null,
        null, false);
    item.setOverrideSettings(overrideSettings);
    DiscoveryManagerFactory.getInstance().addScheduledNotification(item, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
    return sourceId;
  }

  static String setAdmin(InternalNotificationStoreManager store, AdminAttribute attribute, String value)
  {
    NotificationGeneralSetting setting = store.getGeneralSetting(attribute, GeneralSettingLevel.ADMIN, null, null);
    String before = setting.getAttributeValue();
    setting.setAttributeValue(value);
    store.saveGeneralSettings(List.of(setting), GeneralSettingLevel.ADMIN, null, null);
    return before;
  }

  @Test
  void discoveredItemIsStoredPerRecipientAndDistributedByEmailUpToTheTransport() throws Exception
  {
    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    String enabledBefore = setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, "false");
    String emailBefore = setAdmin(store, AdminAttribute.EMAIL_SETTING, EmailSettingValue.INDIVIDUAL.getMappingKey());
    String fromBefore = setAdmin(store, AdminAttribute.EMAIL_ADDRESS, "notifications@example.com");
    SourceId off;
    SourceId sourceId;
    NotificationItem stored;
    try
    {
      off = report("Not stored", true);
      setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, "true");
      sourceId = report("Exam moved", true);
      stored = store.getNotification(sourceId, false);
      assertNotNull(stored);
    }
    finally
    {
      setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, enabledBefore);
      setAdmin(store, AdminAttribute.EMAIL_SETTING, emailBefore);
      setAdmin(store, AdminAttribute.EMAIL_ADDRESS, fromBefore);
    }
    assertNull(store.getNotification(off, false));
    assertEquals("Exam moved", stored.getTitle());
    assertEquals(course.getId(), stored.getCourseId());
    assertEquals("Exam moved", DiscoveryManagerFactory.getInstance().getScheduledNotification(sourceId).getTitle());

    // the item overrides the settings, so it is pushed at once: the instructor is its sender, and
    // the student's e-mail reached the transport, which has no SMTP server here, so the student's
    // delivery is recorded as failed
    Map<Id, NotificationItemRecipient> recipients = new HashMap<>();
    for (NotificationItemRecipient r : store.getNotificationRecipients(stored.getId()))
    {
      recipients.put(r.getUserId(), r);
    }
    assertEquals(Set.of(instructor, student), recipients.keySet());
    assertEquals(NotificationItemRecipient.Type.SENDER, recipients.get(instructor).getType());
    assertEquals(NotificationItemRecipient.Type.RECEIVER, recipients.get(student).getType());
    assertEquals(NotificationItemRecipient.Status.FAILED, recipients.get(student).getStatus());
  }
}
