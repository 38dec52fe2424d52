/*
 * A shared user and course are created once before all the tests and reused by every launch.
 * launch builds a placement launch with a fixed resource link id and an unsaved student
 * membership, and returns the flat parameter map. One test checks that map field by field and
 * verifies it with the OAuth library's validator against the same method and URL. Other tests
 * parse a namespaced cartridge descriptor and save a content handler placement twice with a
 * changed handle.
 */
package blackboard.platform.blti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTIPlacement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.blti.impl.BasicLTIPlacementManagerImpl;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerType;
import blackboard.test.TestPlatform;

import java.util.Map;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The launch parameters of a tool placement in a course are built for a user and signed
 * with the tool's key and secret (OAuth 1.0 HMAC-SHA1, checked with the OAuth library).
 * The launcher reads the installation id from the system registry in en_US
 * (RegistryEntry.getRawValue), a locale that the locale manager of service-config.properties
 * (blackboard.service.localemanager.standalone=N, started after vxi) knows by name.
 */
class LtiLaunchJobsTest
{
  /**
   * The launch and the validator both use this URL, because an OAuth 1.0 signature covers the
   * request URL.
   */
  static final String URL = "https://tool.example.com/launch";
  /**
   * Set once in createUserAndCourse and only read by the tests afterwards.
   */
  static User user;
  static Course course;

  @BeforeAll
  static void createUserAndCourse() throws Exception
  {
    TestPlatform.start();
    // A nanosecond suffix keeps the course id and user name new on each run.
    String n = "lti" + System.nanoTime();
    course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    user = new User();
    user.setUserName(n);
    user.setGivenName("Ada");
    user.setFamilyName("Lovelace");
    user.setEmailAddress(n + "@example.com");
    UserDbPersister.Default.getInstance().persist(user);
  }

  static Map<String, String> launch(String key, String secret)
  {
    // The membership is only built in memory here; it supplies the role for the user information.
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    // The builder calls chain on the launcher, and prepareParameters produces the final map, with
    // oauth_ fields when a secret is given.
    return new BasicLTILauncher(URL, key, secret, "placement-1")
        .addResourceLinkInformation("Tool", "A placement")
        .addUserInformation(user, cm, true, true, true)
        .addCourseInformation(course)
        .prepareParameters();
  }

  @Test
  void signedLaunchCarriesUserCourseAndAValidSignature() throws Exception
  {
    Map<String, String> p = launch("key1", "secret1");
    assertEquals("basic-lti-launch-request", p.get("lti_message_type"));
    assertEquals("LTI-1p0", p.get("lti_version"));
    assertEquals("placement-1", p.get("resource_link_id"));
    assertEquals(user.getId().toExternalString(), p.get("user_id"));
    assertEquals(user.getEmailAddress(), p.get("lis_person_contact_email_primary"));
    assertEquals("Lovelace", p.get("lis_person_name_family"));
    assertEquals(course.getId().toExternalString(), p.get("context_id"));
    assertEquals(course.getCourseId(), p.get("context_label"));
    // The roles field is matched by containment, not equality, with the map value as the failure
    // text.
    assertTrue(p.get("roles").contains("Learner"), p.get("roles"));
    assertEquals("key1", p.get("oauth_consumer_key"));
    assertEquals("HMAC-SHA1", p.get("oauth_signature_method"));

    // validateMessage throws on failure, so completing with the right key and secret is itself the
    // assertion.
    OAuthAccessor right = new OAuthAccessor(new OAuthConsumer(null, "key1", "secret1", null));
    new SimpleOAuthValidator().validateMessage(new OAuthMessage("POST", URL, p.entrySet()), right);

    // The same key with a different secret must make the validator throw OAuthProblemException.
    OAuthAccessor wrong = new OAuthAccessor(new OAuthConsumer(null, "key1", "other", null));
    assertThrows(OAuthProblemException.class,
        () -> new SimpleOAuthValidator().validateMessage(new OAuthMessage("POST", URL, p.entrySet()), wrong));
  }

  @Test
  void namespacedCartridgeDescriptorParses()
  {
    // The elements sit in the default basic LTI namespace, while the custom properties and vendor
    // fields use prefixed namespaces, so the parser must resolve all three.
    BasicLTIContent c = BasicLTIContentManagerFactory.getInstance().parseFromXML(
        "<cartridge_basiclti_link xmlns=\"http://www.imsglobal.org/xsd/imsbasiclti_v1p0\""
        + " xmlns:lticm=\"http://www.imsglobal.org/xsd/imslticm_v1p0\" xmlns:lticp=\"http://www.imsglobal.org/xsd/imslticp_v1p0\">"
        + "<launch_url>http://tool.example.com/l</launch_url><secure_launch_url>" + URL + "</secure_launch_url>"
        + "<custom><lticm:property name=\"a\">1</lticm:property><lticm:property name=\"b\">2</lticm:property></custom>"
        + "<vendor><lticp:code>ex</lticp:code><lticp:name>Example</lticp:name></vendor></cartridge_basiclti_link>");
    // The secure launch URL becomes getUrl, and the plain launch URL becomes the alternate URL.
    assertEquals(URL, c.getUrl());
    assertEquals("http://tool.example.com/l", c.getAlternateUrl());
    assertEquals(Map.of("a", "1", "b", "2"), c.getCustomParameters());
    assertEquals("Example", c.getVendorInfo().getName());
  }

  @Test
  void launchWithoutSecretIsSentUnsigned()
  {
    // A null secret yields a map with no oauth_ keys; the whole map is printed as the failure
    // text.
    Map<String, String> p = launch("key1", null);
    assertEquals("placement-1", p.get("resource_link_id"));
    assertFalse(p.keySet().stream().anyMatch(k -> k.startsWith("oauth_")), p.toString());
  }

  @Test
  void aContentHandlerPlacementGivenANewHandleRenamesItsOwnHandler() throws Exception
  {
    // A nanosecond suffix keeps the handle unused, so the first save creates a new handler.
    String handle = "resource/x-lti" + System.nanoTime();
    BasicLTIPlacementManager placements = new BasicLTIPlacementManagerImpl();
    BasicLTIPlacement placement = new BasicLTIPlacement();
    placement.setName("Tool");
    placement.setHandle(handle);
    placement.setUrl(URL);
    placements.saveContentHandlerPlacement(placement, ContentHandlerType.ActionType.none);
    Id handlerId = placement.getContentHandlerId();

    placement.setHandle(handle + "-renamed");
    placements.saveContentHandlerPlacement(placement, ContentHandlerType.ActionType.none);
    // Saving again with a changed handle must keep the same content handler id and rename that
    // handler, which is then found by the new handle.
    assertEquals(handlerId, placement.getContentHandlerId());
    assertEquals(handlerId, ContentHandlerDbLoader.Default.getInstance().loadByHandle(handle + "-renamed").getId());
  }
}
