/*
 * Tests cover two validation paths. The first applies rule definitions, loaded from a
 * bb-datavalidation.xml written into a temporary directory, to a User through ObjectDef.validate.
 * The second is the bean constraint validator that PeerServiceDAO consults before it writes. Most
 * tests start the shared TestPlatform first. One test instead runs DataValidationUtility's main in
 * a child JVM whose working directory is a built installation root, then reads that JVM's output
 * from a log file. The persisted row uses a service name derived from the clock and is deleted in
 * a finally block.
 */
package blackboard.platform.datavalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.discovery.PeerService;
import blackboard.platform.discovery.impl.PeerServiceDAO;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.service.ValidatorFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule service (DataValidationService, bb-datavalidation.xml) and the bean constraints
 * (Validator) as the persisters use them.
 */
class DataValidationJobsTest
{
  /**
   * JUnit gives each test a fresh temporary directory and deletes it afterwards, so config files
   * and logs from one test never reach another.
   */
  @TempDir
  File _dir;

  @Test
  void ruleServiceReportsAMissingMappingAndRulesFromAConfigFileRun() throws Exception
  {
    // The platform must be running before any factory lookup, because the service factory resolves
    // against it.
    TestPlatform.start();
    User user = new User();
    user.setGivenName("Jordan");
    // No config file has been loaded into the service, so it has no mapping for the User class
    // name and throws instead of passing the object.
    ValidationException none = assertThrows(ValidationException.class,
        () -> DataValidationServiceFactory.getInstance().validate(user, "blackboard.data.user.User"));
    // The message is passed as the assertion text so that a failure shows the full wording.
    assertTrue(none.getMessage().contains("Mapping does not exist"), none.getMessage());

    File config = new File(_dir, "bb-datavalidation.xml");
    Files.write(config.toPath(), ("<datavalidation>"
        + "<objectdef java.target=\"blackboard.data.user.User\" perl.target=\"User\">"
        + "<propertydef name=\"givenName\" title=\"Given name\" type=\"text\" uitype=\"text\">"
        + "<isRequired value=\"Y\"/><maxLength value=\"11\"/></propertydef>"
        + "<propertydef name=\"birthDate\" title=\"Birth date\" type=\"text\" uitype=\"text\"><isRequired value=\"Y\"/></propertydef>"
        + "<propertydef name=\"emailAddress\" title=\"Email\" type=\"email\" uitype=\"text\"><minLength value=\"3\"/></propertydef>"
        + "</objectdef></datavalidation>").getBytes(StandardCharsets.UTF_8));
    // The returned map is keyed by each objectdef's java.target attribute, so the User class name
    // finds the one definition written above.
    ObjectDef def = DataValidationXmlUtility.loadFromXmlStream(config).get("blackboard.data.user.User");

    // With these two values set, every rule holds: the 6-character given name is within maxLength
    // 11, the required date is present, and the email is longer than minLength 3. validate
    // therefore returns without throwing.
    user.setBirthDate(java.util.Calendar.getInstance());
    user.setEmailAddress("jsample@example.com");
    def.validate(user);

    // Each property now breaks one rule: 16 characters exceeds 11, the required date is null, and
    // the 2-character email is under 3.
    user.setGivenName("Jordan Alexander");
    user.setBirthDate(null);
    user.setEmailAddress("j@");
    ValidationException ve = assertThrows(ValidationException.class, () -> def.validate(user));
    // All failures come back in one exception as one warning per property, and each warning names
    // the propertydef's title attribute, not its name.
    assertEquals(Set.of("Rule constraint failed on Given name", "Rule constraint failed on Birth date",
                        "Rule constraint failed on Email"),
                 ve.getWarnings().stream().map(ValidationWarning::getError).collect(Collectors.toSet()));
  }

  @Test
  void aDatePropertyTakesADayAndRefusesATimeOfDay() throws Exception
  {
    TestPlatform.start();
    File config = new File(_dir, "bb-datavalidation.xml");
    Files.write(config.toPath(), ("<datavalidation>"
        + "<objectdef java.target=\"blackboard.data.user.User\" perl.target=\"User\">"
        + "<propertydef name=\"birthDate\" title=\"Birth date\" type=\"date\" uitype=\"date\"/>"
        + "</objectdef></datavalidation>").getBytes(StandardCharsets.UTF_8));
    // The date type is the only rule on birthDate here.
    ObjectDef def = DataValidationXmlUtility.loadFromXmlStream(config).get("blackboard.data.user.User");

    User user = new User();
    java.util.Calendar day = java.util.Calendar.getInstance();
    // The time is midnight and milliseconds are zeroed on the next line, so the value is a bare
    // day that the date type accepts.
    day.set(1990, java.util.Calendar.MAY, 17, 0, 0, 0);
    day.set(java.util.Calendar.MILLISECOND, 0);
    user.setBirthDate(day);
    def.validate(user);

    // Only the hour changes, to 10:00 on the same day, and the date type rejects any time part.
    day.set(java.util.Calendar.HOUR_OF_DAY, 10);
    assertThrows(ValidationException.class, () -> def.validate(user));
  }

  @Test
  void mainValidatesWithTheStartedServiceAndEnds() throws Exception
  {
    // main reads its services file from a fixed relative path: an installation root around it
    // shares the shipped configuration
    File root = new File(_dir, "blackboard");
    // File(parent, child) places this path beneath root, which is where main looks for it relative
    // to its working directory.
    File services = new File(root, "C:/dvplmnt/P4Root/bbcore/projects/bb5/bbservices/base/config/service-config-standalone.properties");
    services.getParentFile().mkdirs();
    // The test platform's own services file is copied in, so the child JVM starts with the same
    // configuration.
    Files.copy(new File(TestPlatform.SERVICES).toPath(), services.toPath());
    for (String dir : new String[] { "config", "content" })
    {
      // Links point back at the project's config and content folders rather than copying them.
      Files.createSymbolicLink(new File(root, dir).toPath(), new File("blackboard", dir).getAbsoluteFile().toPath());
    }
    File log = new File(_dir, "main.log");
    // The child JVM reuses this JVM's java.home and classpath. Merged stdout and stderr go to a
    // file, so the child never blocks on a full pipe and the output can be read after it exits.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), DataValidationUtility.class.getName()).directory(root)
        .redirectErrorStream(true).redirectOutput(log).start();
    // waitFor returns false if the child is still running after 120 seconds.
    boolean ended = p.waitFor(120, TimeUnit.SECONDS);
    // A child still running after the timeout is killed so it does not outlive the test; on a
    // child that has already ended this has no effect.
    p.destroyForcibly();
    String out = Files.readString(log.toPath());
    // The log is read before asserting so that the failure message carries the child's output.
    assertTrue(ended, out);
    // The service prints with the default toString, which is the class name, "@" and a hash, so
    // only the prefix up to "@" is compared.
    assertTrue(out.contains("dataservice: blackboard.platform.datavalidation.DataValidationService@"), out);
  }

  @Test
  void beanConstraintsAreCheckedAndStopThePersister() throws Exception
  {
    TestPlatform.start();
    // nodeId is null and serviceId is 33 characters long, so two properties fail while the payload
    // "p" passes.
    PeerService bad = new PeerService(null, "s".repeat(33), "p");
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(bad);
    // toMap throws on a repeated property name, so this also checks there is exactly one violation
    // for each failing property.
    assertEquals(Map.of("nodeId", "required", "serviceId", "serviceId too long"),
                 java.util.Arrays.stream(violations)
                     .collect(Collectors.toMap(ConstraintViolation::getPropertyName, ConstraintViolation::getMessage)));
    // getLocalizedMessage gives readable text, whereas getMessage above gives a short key-like
    // string.
    assertEquals("A required value is missing.", java.util.Arrays.stream(violations)
        .filter(v -> v.getPropertyName().equals("nodeId")).findFirst().get().getLocalizedMessage());

    // Taking the clock modulo 100000000 keeps at most 8 digits in the suffix and makes a collision
    // with an earlier run's row unlikely.
    String service = "t1-" + System.nanoTime() % 100000000L;
    PeerServiceDAO dao = PeerServiceDAO.get();
    // The 256-character payload breaks a constraint. The DAO wraps the ValidationException in a
    // PersistenceRuntimeException, which is checked on the next lines.
    PersistenceRuntimeException e = assertThrows(PersistenceRuntimeException.class,
        () -> dao.addOrUpdate(new PeerService("node-" + service, service, "x".repeat(256))));
    assertInstanceOf(ValidationException.class, e.getCause());
    // Validation stops the write, so no row exists for the service.
    assertTrue(dao.loadByService(service).isEmpty());

    // The same key with a valid payload is written, which shows that only the invalid payload
    // caused the refusal.
    dao.addOrUpdate(new PeerService("node-" + service, service, "payload"));
    try
    {
      assertEquals("payload", dao.loadByService(service).get(0).getPayload());
    }
    finally
    {
      // The finally block deletes the row even when the assertion fails, so reruns start clean.
      dao.deleteByServiceAndPayloads(service, Set.of("payload"));
    }
  }
}
