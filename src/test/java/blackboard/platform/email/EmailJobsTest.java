/*
 * Tests send BbMail messages to a GreenMail SMTP server started in-process on a free port, then
 * inspect what it received. They cover recipients and attachments, splitting a large recipient
 * list into batches, a quota notice for a persisted course whose size is over its absolute limit,
 * refusal before transport, and persisting and materialising an e-mail list. The platform is
 * started once for the class. The SMTP host is given either on each BbMail through setSmtpHost or,
 * for the quota task, by overwriting the bbconfig.smtpserver.hostname property and restoring it in
 * finally. Names built from System.nanoTime keep persisted courses, users and lists distinct
 * between runs.
 */
package blackboard.platform.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.size.CourseSizeManager;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.EMailMLMember;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMember;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.test.TestPlatform;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A BbMail with recipients and an attachment is sent to a GreenMail SMTP server on a free
 * port and arrives; notices have their sender address; an e-mail list is defined and materialised.
 */
class EmailJobsTest
{
  /**
   * With JUnit's default lifecycle a BeforeAll method must be static, and it runs once before all
   * tests in the class.
   */
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start();
  }

  @Test
  void mailWithRecipientsAndAttachmentArrives() throws Exception
  {
    // The attachment source is a temporary file, deleted when the JVM exits.
    File att = File.createTempFile("bbmail", ".txt");
    att.deleteOnExit();
    Files.writeString(att.toPath(), "attached");

    BbMail mail = new BbMail();
    mail.setFrom("sender@example.com");
    mail.setTo("to1@example.com");
    mail.addTo("to2@example.com");
    mail.addCc("cc@example.com");
    // An unparsable address is accepted at this point; it only shows up after send, in the failed
    // list.
    mail.addTo("not an address");
    mail.setSubject("subject");
    mail.setBody("body");
    // The second argument is the file name recipients see, which differs from the temporary file's
    // own name.
    mail.addAttachment(att.getAbsolutePath(), "notes.txt");
    // dynamicPort picks a free port, so parallel or leftover servers do not clash.
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    try
    {
      // The host is given in host:port form because the server is not on the default SMTP port.
      mail.setSmtpHost("localhost:" + smtp.getSmtp().getPort());
      mail.send();

      // to1, to2, cc and the sender's own Bcc copy; the invalid address is left out
      MimeMessage[] received = smtp.getReceivedMessages();
      assertEquals(4, received.length);
      // The headers checked below are the same on every delivered copy, so the first copy is
      // enough.
      MimeMessage m = received[0];
      assertArrayEquals(InternetAddress.parse("to1@example.com, to2@example.com"), m.getRecipients(Message.RecipientType.TO));
      assertArrayEquals(InternetAddress.parse("cc@example.com"), m.getRecipients(Message.RecipientType.CC));
      assertEquals("subject", m.getSubject());
      // The outer multipart holds the body as a nested multipart in part 0 and the attachment in
      // part 1.
      MimeMultipart mixed = (MimeMultipart) m.getContent();
      assertEquals("body", ((MimeMultipart) mixed.getBodyPart(0).getContent()).getBodyPart(0).getContent());
      assertEquals("notes.txt", mixed.getBodyPart(1).getFileName());
      assertEquals("attached", mixed.getBodyPart(1).getContent());
    }
    finally
    {
      // The server is stopped in finally so its port is released even when an assertion fails.
      smtp.stop();
    }
    // The sent list holds the three real recipients without the sender's Bcc copy. It is compared
    // as a set because its order is not asserted.
    assertEquals(new HashSet<>(Arrays.asList("to1@example.com", "to2@example.com", "cc@example.com")),
                 new HashSet<>(mail.getSentEmailsAddresses()));
    // The unparsable address is the only entry in the failed list.
    assertEquals(List.of("not an address"), mail.getFailedEmailAddressess());

    // notices such as the quota notification come from the designated administrator address
    assertEquals("administrator@localhost.localdomain",
                 EmailUserLoaderUtil.loadSystemAdminDesignateInternetAddress().getAddress());
  }

  @Test
  void manyRecipientsAreSentInMessagesWithinTheRecipientCap() throws Exception
  {
    // With 99 To addresses, 3 Bcc addresses and the sender's own copy there are 103 recipients,
    // which is more than one message can carry.
    List<String> to = new ArrayList<>();
    for (int i = 0; i < 99; i++)
    {
      to.add("to" + i + "@example.com");
    }
    List<String> bcc = List.of("b1@example.com", "b2@example.com", "b3@example.com");
    BbMail mail = new BbMail();
    mail.setFrom("sender@example.com");
    mail.setTo(to);
    mail.setBcc(bcc);
    mail.setSubject("many");
    mail.setBody("body");
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    try
    {
      mail.setSmtpHost("localhost:" + smtp.getSmtp().getPort());
      mail.send();

      // 99 to, 3 bcc and the sender's own copy: with a cap of 100 per message, less the slot held
      // back, no message goes to more than 99 of them; each send is one message id
      Map<String, Integer> perMessage = new HashMap<>();
      // Each copy is counted under its message id, so the map's size is the number of distinct
      // messages sent and its values are the recipients per message.
      for (MimeMessage m : smtp.getReceivedMessages())
      {
        perMessage.merge(m.getMessageID(), 1, Integer::sum);
      }
      // Exactly two ids means 103 recipients were split into two messages.
      assertEquals(2, perMessage.size(), perMessage.toString());
      assertTrue(perMessage.values().stream().allMatch(n -> n <= 99), perMessage.toString());
    }
    finally
    {
      smtp.stop();
    }
    assertTrue(mail.getSentEmailsAddresses().containsAll(to));
  }

  @Test
  void aCourseOverItsAbsoluteQuotaAloneNotifiesItsInstructors() throws Exception
  {
    // The same time-based name is used for both the course id and the username, so neither
    // collides with an earlier run.
    String n = "T49Q" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    User teacher = new User();
    teacher.setUserName(n);
    teacher.setGivenName("Given");
    teacher.setFamilyName("Family");
    teacher.setEmailAddress("teacher@example.com");
    UserDbPersister.Default.getInstance().persist(teacher);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(teacher.getId());
    cm.setRole(CourseMembership.Role.INSTRUCTOR);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // The first size value, 3000 bytes, is over the 2000-byte absolute limit used below, and the
    // other sizes are zero.
    CourseSizeManager.getInstance().setCourseSizes(n, 3000L, 0L, 0L);

    // The properties are changed in place, and the test relies on the quota task reading the SMTP
    // host from this same object.
    Properties config = ConfigurationServiceFactory.getInstance().getBbProperties();
    // The original host is kept so that finally can put it back.
    String host = config.getProperty("bbconfig.smtpserver.hostname");
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    try
    {
      config.setProperty("bbconfig.smtpserver.hostname", "localhost:" + smtp.getSmtp().getPort());
      // no soft limit, an absolute limit of 2000 bytes
      QuotaNotificationTask.checkCourse("Learn", course, CourseRegistryEntryDbLoader.Default.getInstance(), -1, 2000);
      // the instructor's and the sender's own Bcc copy
      MimeMessage[] received = smtp.getReceivedMessages();
      assertEquals(2, received.length);
      // The instructor alone is in To; the second copy is the sender's Bcc.
      assertArrayEquals(InternetAddress.parse("teacher@example.com"), received[0].getRecipients(Message.RecipientType.TO));
    }
    finally
    {
      // The original host is restored so that later tests see the shipped configuration.
      config.setProperty("bbconfig.smtpserver.hostname", host);
      smtp.stop();
    }
  }

  @Test
  void mailWithoutSenderOrRecipientIsRefusedBeforeTheTransport()
  {
    BbMail noFrom = new BbMail();
    noFrom.setTo("to@example.com");
    // The refusal comes from validation, so nothing is sent to this host.
    noFrom.setSmtpHost("127.0.0.1");
    assertThrows(ValidationException.class, noFrom::send);

    BbMail noTo = new BbMail();
    noTo.setFrom("sender@example.com");
    // The only To address is unparsable, so after filtering there is no valid recipient and send
    // is refused.
    noTo.addTo("not an address");
    noTo.setBody("body");
    noTo.setSmtpHost("127.0.0.1");
    assertThrows(ValidationException.class, noTo::send);
  }

  @Test
  void emailListIsDefinedAndMaterialisedWithItsMembers() throws Exception
  {
    // A time-based list name keeps lists from separate runs apart.
    String name = "list" + System.nanoTime();
    ListDefRecord rec = new ListDefRecord();
    rec.setName(name);
    rec.setDescription("an e-mail list");
    rec.setType(ListDefRecord.ListType.EMAIL);
    rec.setTypeKey(EMailList.EMAIL_TYPE_KEY);
    rec.setIsAvailable(true);
    rec.setContextAvailability(ListDefRecord.Availability.All);
    EMailList list = new EMailList(rec);
    ListDefinitionManagerFactory.getInstance().persistEmailList(list, null, null, null);
    // Persisting assigns the id on the list object itself.
    assertTrue(list.getId().isSet());
    assertEquals(name, ListDefinitionManagerFactory.getInstance().loadById(list.getId(), null).getName());

    // Materialising stores a named version of the list with the given member addresses. It is read
    // back through the separate materialised-list manager.
    MaterializedList ml = list.materialize(name + "-v1", "first", List.of("a@example.com", "b@example.com"), null);
    MaterializedList loaded = MaterializedListManagerFactory.getInstance().loadById(ml.getId(), null);
    assertEquals(list.getId(), loaded.getParentListDefinitionId());
    Set<String> members = new HashSet<>();
    for (MaterializedListMember m : loaded.getMemberList(null))
    {
      // Members of an e-mail list are EMailMLMember instances, so the cast exposes each address.
      members.add(((EMailMLMember) m).getEmail());
    }
    assertEquals(Set.of("a@example.com", "b@example.com"), members);
  }
}
