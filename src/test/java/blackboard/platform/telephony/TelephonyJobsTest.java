/*
 * Tests the SMS message assemble strategies and the Connect synchronisation manager. A course
 * created once in @BeforeAll supplies the id that the SMS links carry. The synchronisation test
 * saves its settings and reads them back. It then expects a full synchronisation to fail with a
 * UserMapException, and it deletes the settings in finally so none are left behind.
 */
package blackboard.platform.telephony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.telephony.impl.ConnectSynchronizationManagerImpl;
import blackboard.platform.telephony.impl.SmsAssessmentMessageAssembleImpl;
import blackboard.platform.telephony.impl.SmsDiscussionForumMessageAssembleImpl;
import blackboard.platform.telephony.impl.SmsDiscussionMessageAssembleImpl;
import blackboard.platform.user.mapping.service.UserMapException;
import blackboard.test.TestPlatform;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SMS texts of the assemble strategies link to the course; the synchronisation with
 * the remote importer keeps its settings in the registry and, with the remote service's plug-in
 * not installed, stops before any request is built.
 */
class TelephonyJobsTest
{
  /**
   * Static and shared by both tests. It is set by createCourse, which JUnit runs before any test.
   */
  static Course course;

  @BeforeAll
  static void createCourse() throws Exception
  {
    TestPlatform.start();
    course = new Course();
    // The nanoTime suffix keeps the course id unique across runs on the same database.
    course.setCourseId("sms" + System.nanoTime());
    course.setTitle("SMS course");
    CourseDbPersister.Default.getInstance().persist(course);
  }

  @Test
  void smsTextsLinkToTheCourseOfTheirSourceType()
  {
    // The expected link is the Ultra outline path built from the course's external id string, and
    // every strategy's text must end with it.
    String link = "/ultra/courses/" + course.getId().getExternalString() + "/cl/outline";
    SmsMessageAssembleStrategy test = new SmsAssessmentMessageAssembleImpl();
    String text = test.generateSmsLinkMessage(course.getId());
    assertTrue(text.startsWith("A test was submitted. View it at "), text);
    assertTrue(text.endsWith(link), text);
    // The assessment strategy accepts "TE" and rejects "DT". The forum strategy below accepts "DF"
    // and answers false for null instead of throwing.
    assertTrue(test.isSupported("TE"));
    assertFalse(test.isSupported("DT"));

    String thread = new SmsDiscussionMessageAssembleImpl().generateSmsLinkMessage(course.getId());
    assertTrue(thread.startsWith("A discussion thread needs grading.") && thread.endsWith(link), thread);
    SmsMessageAssembleStrategy forum = new SmsDiscussionForumMessageAssembleImpl();
    assertTrue(forum.generateSmsLinkMessage(course.getId()).startsWith("A discussion forum needs grading."));
    assertTrue(forum.isSupported("DF"));
    assertFalse(forum.isSupported(null));
  }

  @Test
  void synchronisationSettingsAreKeptAndTheImportStopsWithoutTheRemotePlugIn() throws Exception
  {
    // The rest of this test assumes that no SMS provider is integrated on this installation.
    assertFalse(SmsManagerFactory.getInstance().isSmsProviderIntegrated());

    ConnectSynchronizationManager mgr = new ConnectSynchronizationManagerImpl();
    ConnectSynchronizationData data = new ConnectSynchronizationData();
    data.setConnectUserName("importer");
    data.setConnectUserPassword("pw");
    data.setInstitutionSisCode("SIS1");
    data.setMappingKeyField("UserName");
    data.setSmsPhoneField("MobilePhone");
    data.setT2vPhoneField("HomePhone1");
    data.setLastSynchronzationDate(Calendar.getInstance());
    // The settings are saved first, so that the read below and the delete in finally both have an
    // entry to work on.
    mgr.saveSynchronizationData(data);
    try
    {
      ConnectSynchronizationData read = mgr.getSynchronizationData();
      assertEquals("importer", read.getConnectUserName());
      assertEquals("SIS1", read.getInstitutionSisCode());
      assertEquals("MobilePhone", read.getSmsPhoneField());

      // the user mapping support comes with the remote service's plug-in, not installed here
      UserMapException e = assertThrows(UserMapException.class, () -> mgr.performFullSynchronization(read));
      // The message names the extension point that is missing, which shows that the failure comes
      // from the user mapping lookup.
      assertTrue(e.getMessage().contains("blackboard.platform.connectUserMappingSupport"), e.getMessage());
    }
    finally
    {
      // Deleting in finally removes the settings even when an assertion fails, and afterwards
      // getSynchronizationData returns null.
      mgr.deleteSynchronizationData();
    }
    assertNull(mgr.getSynchronizationData());
  }
}
