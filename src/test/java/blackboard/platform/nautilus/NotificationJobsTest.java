/*
 * Runs notifications from report to e-mail against the database and a GreenMail SMTP server. The
 * @BeforeAll hook creates one course with an instructor and a student, which the tests share.
 * report builds a SchedulableItem for a new announcement source id and passes it to the discovery
 * manager. setAdmin writes an administrator-level general setting and returns its previous value,
 * so each test can put it back in a finally block. The tests check that an item reported while
 * notifications are off is not stored, that a stored item gets sender and receiver rows and one
 * mail, that saving an announcement reports it, and that a blitz task without config ends with
 * errors.
 */
package blackboard.platform.nautilus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.ToolSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.EmailSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.impl.NautilusContentBlitzOperation;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.test.TestPlatform;
import blackboard.util.ObjectSerializer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An item reported by a tool module (announcements) is stored, only while the administrator
 * has notifications enabled, with a recipient row per course member, and distributed by the e-mail
 * distributor to a GreenMail SMTP server on a free port.
 */
class NotificationJobsTest
{
  /**
   * Property key of the installation's SMTP host; the e-mail test points it at GreenMail and
   * restores it afterwards.
   */
  static final String SMTP_HOST = "bbconfig.smtpserver.hostname";
  /**
   * These fields are set once by courseWithMembers before any test runs and are shared by all
   * tests; report and the assertions read these ids.
   */
  static Course course;
  static Id instructor;
  static Id student;
  /**
   * Built from the same name that enrol turns into the student's address, so it matches the stored
   * one.
   */
  static String studentEmail;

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
    // The nanoTime suffix keeps the course id and the user names derived from it unique across
    // runs.
    String n = "nt" + System.nanoTime();
    course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    instructor = enrol(n + "i", CourseMembership.Role.INSTRUCTOR);
    student = enrol(n + "s", CourseMembership.Role.STUDENT);
    studentEmail = n + "s@example.com";
  }

  static SourceId report(String title, boolean overrideSettings) throws Exception
  {
    // The announcement id is generated from the low 30 bits of System.nanoTime(), and the mask
    // keeps the int cast non-negative. The SourceId is returned so that tests can look the item up
    // again.
    SourceId sourceId = new SourceId(null, Id.generateId(Announcement.DATA_TYPE,
        (int) (System.nanoTime() & 0x3fffffff)), "AN", "AN_AVAIL");
    Calendar start = Calendar.getInstance();
    // The start is set one minute before now, so the item's start time has already passed when it
    // is added.
    start.add(Calendar.MINUTE, -1);
    SchedulableItem item = new SchedulableItem(course.getId(), title, sourceId, instructor, null, start, null,
        null, false);
    // Both calls in the e-mail test pass true, which, per the comment there, makes the item get
    // pushed at once.
    item.setOverrideSettings(overrideSettings);
    // Sends the item to the default instructor and learner recipients, with deletion policy NONE.
    DiscoveryManagerFactory.getInstance().addScheduledNotification(item, DiscoverableItem.defaultInstructors,
        DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
    return sourceId;
  }

  /**
   * Loads the setting at ADMIN level, swaps in the value, saves it and returns the old value. For
   * example, setAdmin(store, NOTIFICATION_ENABLED, "false") returns whatever was stored, say
   * "true", and the finally block later writes that back.
   */
  static String setAdmin(InternalNotificationStoreManager store, AdminAttribute attribute, String value)
  {
    NotificationGeneralSetting setting = store.getGeneralSetting(attribute, GeneralSettingLevel.ADMIN, null, null);
    String before = setting.getAttributeValue();
    setting.setAttributeValue(value);
    store.saveGeneralSettings(List.of(setting), GeneralSettingLevel.ADMIN, null, null);
    return before;
  }

  @Test
  void discoveredItemIsStoredPerRecipientAndDistributedByEmail() throws Exception
  {
    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    // Notifications are disabled first, so the first report below is made while they are off.
    String enabledBefore = setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, "false");
    String emailBefore = setAdmin(store, AdminAttribute.EMAIL_SETTING, EmailSettingValue.INDIVIDUAL.getMappingKey());
    // The sender address is set here so that the From header of the received mail can be checked
    // against it.
    String fromBefore = setAdmin(store, AdminAttribute.EMAIL_ADDRESS, "notifications@example.com");
    // the installation's SMTP host setting points at a GreenMail server on a free port
    Properties config = ConfigurationServiceFactory.getInstance().getBbProperties();
    // Remembered so the finally block can restore it; null means the key was absent, so it is
    // removed rather than set.
    String hostBefore = config.getProperty(SMTP_HOST);
    // dynamicPort lets GreenMail take a free port, which is written into the property as
    // localhost:port.
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    config.setProperty(SMTP_HOST, "localhost:" + smtp.getSmtp().getPort());
    SourceId off;
    SourceId sourceId;
    NotificationItem stored;
    MimeMessage[] received;
    try
    {
      // Reported while notifications are disabled; after the finally block its SourceId is checked
      // to have no stored item.
      off = report("Not stored", true);
      setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, "true");
      sourceId = report("Exam moved", true);
      stored = store.getNotification(sourceId, false);
      assertNotNull(stored);
      // one delivery, to the student's mailbox (the student is in Bcc; the instructor is the sender)
      received = smtp.getReceivedMessages();
      assertNotNull(smtp.getUserManager().getUserByEmail(studentEmail));
    }
    finally
    {
      smtp.stop();
      // Restores the SMTP host setting, removing the key when it was absent before.
      if (hostBefore == null)
        config.remove(SMTP_HOST);
      else
        config.setProperty(SMTP_HOST, hostBefore);
      setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, enabledBefore);
      setAdmin(store, AdminAttribute.EMAIL_SETTING, emailBefore);
      setAdmin(store, AdminAttribute.EMAIL_ADDRESS, fromBefore);
    }
    // These assertions run after finally on values captured in the try, so the settings are
    // already restored even if one of them fails.
    assertNull(store.getNotification(off, false));
    assertEquals("Exam moved", stored.getTitle());
    assertEquals(course.getId(), stored.getCourseId());
    assertEquals("Exam moved", DiscoveryManagerFactory.getInstance().getScheduledNotification(sourceId).getTitle());

    // the item overrides the settings, so it is pushed at once: the instructor is its sender, and
    // the student's e-mail arrives and the student is recorded as notified
    Map<Id, NotificationItemRecipient> recipients = new HashMap<>();
    // Keyed by user id; the set comparison below then requires exactly the instructor and the
    // student.
    for (NotificationItemRecipient r : store.getNotificationRecipients(stored.getId()))
    {
      recipients.put(r.getUserId(), r);
    }
    assertEquals(Set.of(instructor, student), recipients.keySet());
    assertEquals(NotificationItemRecipient.Type.SENDER, recipients.get(instructor).getType());
    assertEquals(NotificationItemRecipient.Type.RECEIVER, recipients.get(student).getType());
    assertEquals(NotificationItemRecipient.Status.NOTIFIED, recipients.get(student).getStatus());
    // One message is received although there are two recipient rows, because the instructor is the
    // sender and only the student's mail goes out.
    assertEquals(1, received.length);
    assertArrayEquals(InternetAddress.parse("notifications@example.com"), received[0].getFrom());
    assertTrue(received[0].getSubject().contains(course.getTitle()), received[0].getSubject());
    // The body is read as the first part of the multipart content and cast to String.
    String body = (String) ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent();
    // user_id%3D is user_id= percent-encoded, so the body must carry the student's external id as
    // a URL parameter.
    assertTrue(body.contains("Exam moved") && body.contains("user_id%3D" + student.toExternalString()), body);
  }

  @Test
  void savedAnnouncementIsReportedByTheAnnouncementModule() throws Exception
  {
    // the module reports only while the announcements tool is on for courses and in the course
    try
    {
      // Makes sure an announcements navigation application exists: KeyNotFoundException means
      // there is none, so one is created as a course tool that is on by default.
      NavigationApplicationDbLoader.Default.getInstance().loadByApplication("announcements");
    }
    catch (KeyNotFoundException e)
    {
      NavigationApplication app = new NavigationApplication();
      app.setApplication("announcements");
      app.setLabel("Announcements");
      app.setName("Announcements");
      app.setIsCourseTool(true);
      app.setCourseEnabledStatus(ToolSettings.Availability.DefaultOn);
      NavigationApplicationDbPersister.Default.getInstance().persist(app);
    }
    // A course-level row enables the tool in the shared course, which is the other condition the
    // module checks.
    CourseNavigationApplication tool = new CourseNavigationApplication();
    tool.setCourseId(course.getId());
    tool.setApplication("announcements");
    tool.setLabel("Announcements");
    tool.setIsEnabled(true);
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(tool);

    Announcement a = new Announcement();
    a.setCourseId(course.getId());
    a.setType(Announcement.Type.COURSE);
    a.setTitle("Room changed");
    a.setIsPermanent(true);
    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    // Notifications are enabled only around the save, and the finally block restores the earlier
    // value.
    String enabledBefore = setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, "true");
    SchedulableItem item;
    try
    {
      AnnouncementManagerFactory.getInstance().saveAnnouncement(a, null);
      // The item is looked up with the same SourceId shape that report builds, using the id the
      // save gave the announcement.
      item = DiscoveryManagerFactory.getInstance()
          .getScheduledNotification(new SourceId(null, a.getId(), "AN", "AN_AVAIL"));
    }
    finally
    {
      setAdmin(store, AdminAttribute.NOTIFICATION_ENABLED, enabledBefore);
    }
    assertNotNull(item);
    assertEquals("Room changed", item.getTitle());
    assertEquals(course.getId(), item.getCourseId());
  }

  @Test
  void aBlitzTaskWhoseArgumentsHoldNoConfigEndsWithErrors() throws Exception
  {
    QueueTask task = new QueueTask();
    task.setType(QueueTask.Type.NAUTILUS_CONTENT_BLITZ);
    // The arguments are a serialized empty map, so the operation finds no config in them.
    task.setArguments(ObjectSerializer.serializeObject(new HashMap<String, String>()));
    NautilusContentBlitzOperation operation = new NautilusContentBlitzOperation();
    operation.init(task);
    // execute returns a bundle-qualified message key and leaves the status at COMPLETE_ERRORS.
    assertEquals("nautilus|nautilus.blitz.msg.operation.error", operation.execute());
    assertEquals(QueueTask.Status.COMPLETE_ERRORS, operation.getStatus());
  }
}
