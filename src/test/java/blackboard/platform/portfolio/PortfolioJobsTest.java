/*
 * Tests portfolios, their styles, shares and templates, and the evidence-area deployment
 * lifecycle, against the database. Each test starts the platform and adds System.nanoTime() to
 * names and batch uids, so rows from other runs do not collide; newUser persists a minimal user.
 * The deployment tests follow one sequence. An evidence-area template gets a unique instrument
 * key, and a Deployment using that key is created in a course. A recipient list of students is
 * then persisted and mapped to it, and starting the deployment creates the responses. The two
 * startDeployment helpers wrap that sequence and return the start report.
 */
package blackboard.platform.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.Id;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.DeploymentUrlManagerFactory;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.RecipientListDbLoader;
import blackboard.platform.listmanager.service.RecipientListDbPersister;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.listmanager.service.impl.RecipientListImpl;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioCourseDbLoader;
import blackboard.platform.portfolio.service.PortfolioCourseDbPersister;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.platform.portfolio.service.PortfolioPageManager;
import blackboard.platform.portfolio.service.PortfolioPageManagerFactory;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioUserDbLoader;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Portfolios with their folders, evidence-area templates, their deployments and the
 * responses to them.
 */
class PortfolioJobsTest
{
  /**
   * Persists a user with the name as both user name and batch uid, plus a fixed password, so the
   * caller must pass a unique name. The returned user carries its new id.
   */
  private static User newUser(String name) throws Exception
  {
    User user = new User();
    user.setUserName(name);
    user.setBatchUid(name);
    user.setGivenName("Port");
    user.setFamilyName("Folio");
    user.setPassword("x");
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  @Test
  void aPortfolioIsAddedFiledAndReadBack() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    User owner = newUser("t6p_" + s);
    PortfolioManager portfolios = PortfolioManagerFactory.getInstance();

    Portfolio p = new Portfolio();
    p.setTitle("My work " + s);
    p.setDescription("What I did");
    p.setUserId(owner.getId());
    p.setBasic(true);
    p.setAvailable(true);
    // addPortfolio gives p its id, which the reads below use.
    portfolios.addPortfolio(p);
    Portfolio back = portfolios.getPortfolio(p.getId());
    assertEquals("My work " + s, back.getTitle());
    assertEquals(owner.getId(), back.getUserId());

    PortfolioFolder folder = new PortfolioFolder();
    folder.setTitle("Year one");
    folder.setUserId(owner.getId());
    // The folder is saved first so that its id exists when the association is made.
    portfolios.saveFolder(folder);
    PortfolioFolderAssociation filed = new PortfolioFolderAssociation();
    filed.setPortfolioId(p.getId());
    filed.setPortfolioFolderId(folder.getId());
    portfolios.saveFolderAssociation(filed);
    // The owner is new, so the one folder saved here is the only one.
    assertEquals(1, portfolios.loadUserFolders(owner.getId()).size());
    assertTrue(portfolios.hasFolderAssociations(folder.getId()));
  }

  @Test
  void aCopiedPortfolioStylePointsItsHeaderAtItsOwnFolder() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Portfolio p = new Portfolio();
    p.setTitle("Styled " + s);
    p.setUserId(newUser("t6y_" + s).getId());
    p.setBasic(true);
    PortfolioManagerFactory.getInstance().addPortfolio(p);
    PortfolioStyleDbLoader styles = PortfolioStyleDbLoader.Default.getInstance();
    // The style id read back here was set when the portfolio was added, and its layout is the one
    // with id default.
    PortfolioStyle style = styles.loadById(PortfolioManagerFactory.getInstance().getPortfolio(p.getId()).getPortfolioStyleId());
    assertEquals("default", styles.getPortfolioLayoutById(style.getPortfolioLayoutId()).getLayoutId());
    // The header refers to an image under the style's own external id; the copy below must point
    // that path at the copy's id instead.
    style.setHeader(new FormattedText("<img src=\"portfolio/style/" + style.getId().toExternalString() + "/top.png\">",
        FormattedText.Type.HTML));
    PortfolioStyleDbPersister.Default.getInstance().persist(style);

    // copy returns the new style, whose id is then used to load the stored header afresh.
    Id copyId = PortfolioStyleDbPersister.Default.getInstance().copy(style.getId(), null).getId();
    String header = styles.loadById(copyId).getHeader().getText();
    assertTrue(header.contains("portfolio/style/" + copyId.toExternalString() + "/top.png"), header);
  }

  @Test
  void portfoliosReceivedByAUserAreOnlyThoseSharedWithThatUser() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Portfolio p = new Portfolio();
    p.setTitle("Shared " + s);
    p.setUserId(newUser("t6r_" + s).getId());
    p.setBasic(true);
    PortfolioManagerFactory.getInstance().addPortfolio(p);
    User reader = newUser("t6r1_" + s);
    // Shared with the reader and with a second user; the reader's received list must still hold
    // only the one portfolio.
    for (User to : new User[] { reader, newUser("t6r2_" + s) })
    {
      PortfolioUser share = new PortfolioUser();
      share.setPortfolioId(p.getId());
      share.setUserId(to.getId());
      PortfolioUserDbPersister.Default.getInstance().persist(share);
    }
    assertEquals(1, PortfolioDbLoader.Default.getInstance().loadReceivedPortfoliosByUserId(reader.getId()).size());
  }

  @Test
  void aShareWithAUserOrACourseReadsBackThePortfolioUserAndCourseIds() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    User reader = newUser("t6k_" + s);
    Portfolio p = new Portfolio();
    p.setTitle("Linked " + s);
    p.setUserId(reader.getId());
    p.setBasic(true);
    PortfolioManagerFactory.getInstance().addPortfolio(p);
    PortfolioUser share = new PortfolioUser();
    share.setPortfolioId(p.getId());
    share.setUserId(reader.getId());
    PortfolioUserDbPersister.Default.getInstance().persist(share);
    // Reloaded by id, so the portfolio id and user id are checked after a round trip through the
    // database.
    PortfolioUser shareBack = PortfolioUserDbLoader.Default.getInstance().loadById(share.getId());
    assertEquals(p.getId(), shareBack.getPortfolioId());
    assertEquals(reader.getId(), shareBack.getUserId());

    Course course = new Course();
    course.setCourseId("t6kc_" + s);
    course.setBatchUid("t6kc_" + s);
    course.setTitle("Shared in");
    CourseDbPersister.Default.getInstance().persist(course);
    PortfolioCourse link = new PortfolioCourse();
    link.setPortfolioId(p.getId());
    link.setCourseId(course.getId());
    PortfolioCourseDbPersister.Default.getInstance().persist(link);
    // The portfolio is new, so the link just persisted is the first and only one.
    PortfolioCourse linkBack = PortfolioCourseDbLoader.Default.getInstance().loadByPortfolioId(p.getId()).get(0);
    assertEquals(p.getId(), linkBack.getPortfolioId());
    assertEquals(course.getId(), linkBack.getCourseId());
  }

  @Test
  void aTemplateReadsBackItsStyleIdAndItsPageTemplatesReadBackTheTemplateId() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    PortfolioTemplate t = new PortfolioTemplate();
    t.setTitle("Template " + s);
    PortfolioTemplateDbPersister.Default.getInstance().persist(t);
    // No style id was set before persist, yet the read-back style id is dereferenced below, so
    // persisting must have assigned one of the PortfolioStyle data type.
    PortfolioTemplate back = PortfolioTemplateDbLoader.Default.getInstance().loadById(t.getId());
    assertEquals(t.getPortfolioStyleId(), back.getPortfolioStyleId());
    assertEquals(PortfolioStyle.DATA_TYPE, back.getPortfolioStyleId().getDataType());

    EPortfolioTemplate e = new EPortfolioTemplate();
    e.setTitle("Open " + s);
    // The e-portfolio template persister must round-trip the style id in the same way.
    EPortfolioTemplateDbPersister.Default.getInstance().persist(e);
    assertEquals(e.getPortfolioStyleId(), EPortfolioTemplateDbLoader.Default.getInstance().loadById(e.getId()).getPortfolioStyleId());

    PortfolioPageTemplate page = new PortfolioPageTemplate();
    page.setPortfolioTemplateId(t.getId());
    page.setTitle("Page " + s);
    PortfolioPageTemplateDbPersister.Default.getInstance().persist(page);
    // The page template must keep the id of the template it belongs to.
    PortfolioPageTemplate pageBack = PortfolioPageTemplateDbLoader.Default.getInstance().loadById(page.getId());
    assertEquals(t.getId(), pageBack.getPortfolioTemplateId());
  }

  @Test
  void deletingAPageMovesTheLaterPagesUpOnePlace() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    User owner = newUser("t6g_" + s);
    PortfolioPageManager pages = PortfolioPageManagerFactory.getInstance();
    // pages numbered from 0 and from 1
    for (int first = 0; first <= 1; first++)
    {
      Portfolio p = new Portfolio();
      p.setTitle("Paged " + s);
      p.setUserId(owner.getId());
      p.setBasic(true);
      PortfolioManagerFactory.getInstance().addPortfolio(p);
      List<Id> ids = new ArrayList<Id>();
      for (int i = 0; i < 3; i++)
      {
        PortfolioPage page = new PortfolioPage();
        page.setPortfolioId(p.getId());
        page.setTitle("Page " + i);
        page.setDisplayOrder(first + i);
        // savePortfolioPage assigns each page its id, and the ids are recorded in creation order.
        pages.savePortfolioPage(page);
        ids.add(page.getId());
      }
      // Deletes the page with the lowest display order. When first is 1, the pages hold orders 1,
      // 2 and 3, and the two left must be renumbered to 1 and 2, so the gap closes from whatever
      // base the portfolio uses.
      pages.deleteById(ids.get(0));
      List<PortfolioPage> left = pages.getListByPortfolioIdOrderBydisplay(p.getId());
      assertEquals(2, left.size());
      // The old second page now comes first.
      assertEquals(ids.get(1), left.get(0).getId());
      assertEquals(first, left.get(0).getDisplayOrder());
      assertEquals(first + 1, left.get(1).getDisplayOrder());
    }
  }

  @Test
  void anEvidenceAreaTemplateIsDeployedInACourse() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    EvidenceAreaTemplate t = new EvidenceAreaTemplate();
    t.setTitle("Evidence " + s);
    t.setInstructions("Show it");
    t.setAvailable(true);
    // The unique instrument key ties deployments to this template through their collection key.
    t.setInstrumentKey(DeploymentManagerFactory.getInstance().createUniqueInstrumentKey());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(t);
    // Read back through the same manager to check that the title round-trips.
    assertEquals("Evidence " + s, EvidenceAreaTemplateManagerFactory.getInstance().loadById(t.getId()).getTitle());

    Course course = new Course();
    course.setCourseId("t6pc_" + s);
    course.setBatchUid("t6pc_" + s);
    course.setTitle("Deployed to");
    CourseDbPersister.Default.getInstance().persist(course);

    // The template's instrument type key names both the deployment's type and the response manager
    // used below.
    String type = t.getInstrumentType().getKey();
    Deployment d = new Deployment();
    d.setName("Collect " + s);
    d.setContextId(course.getId());
    d.setInstrumentType(type);
    d.setDeploymentCollectionKey(t.getInstrumentKey());
    // A created deployment stays in status Created until it is started.
    InternalDeploymentManagerFactory.getInstance().createDeployment(d, null);
    DeploymentManager deployments = DeploymentManagerFactory.getInstance();
    // Read back by name, type and course; the list by instrument key and course holds just this
    // one deployment.
    Deployment back = deployments.getDeployment("Collect " + s, type, course.getId(), null);
    assertEquals(Deployment.Status.Created, back.getStatus());
    assertEquals(1, deployments.getDeployments(t.getInstrumentKey(), course.getId(), null).size());

    // two students on the deployment's recipient list; starting it makes a response for each
    RecipientListImpl list = new RecipientListImpl();
    list.setName("Students " + s);
    List<Recipient> recipients = new ArrayList<Recipient>();
    User[] students = { newUser("t6s1_" + s), newUser("t6s2_" + s) };
    for (User student : students)
    {
      CourseMembership cm = new CourseMembership();
      cm.setCourseId(course.getId());
      cm.setUserId(student.getId());
      cm.setRole(CourseMembership.Role.STUDENT);
      // Each student is enrolled in the course as well as listed as a recipient.
      CourseMembershipDbPersister.Default.getInstance().persist(cm);
      RecipientImpl r = new RecipientImpl();
      r.setUserId(student.getId());
      r.setCourseId(course.getId());
      recipients.add(r);
    }
    list.setRecipients(recipients);
    // The list is persisted before the mapping, because the mapping's constructor takes the list's
    // id.
    RecipientListDbPersister.Default.getInstance().persist(list, null);
    // The mapping ties the list to the deployment, and starting the deployment then makes one
    // Pending response for each listed student.
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), back.getId()), null);
    InternalDeploymentManagerFactory.getInstance().startDeployment(back.getId(), DeploymentUrlManagerFactory.getInstance(), null);
    // Starting moves the deployment from Created to Deployed.
    assertEquals(Deployment.Status.Deployed, deployments.getDeployment(back.getId(), null).getStatus());
    ResponseManager responses = ResponseManagerFactory.getInstance(type);
    // portfolios submitted for review reach the same manager
    assertSame(responses, ResponseManagerFactory.getInstance(EPortfolioInstrumentType.getInstrumentType().getKey()));
    // The Pending responses are taken in the order returned: the first is submitted, and the
    // second is kept until after the stop.
    List<Response> pending = responses.getResponses(back.getId(), Response.Status.Pending, null);
    assertEquals(2, pending.size());

    // the first student submits an evidence area against the response
    Response first = pending.get(0);
    EvidenceArea ea = new EvidenceArea();
    ea.setTitle("Mine");
    ea.setUserId(first.getUserId());
    ea.setEvidenceAreaTemplateId(t.getId());
    ea.setResponseId(first.getId());
    EvidenceAreaDbPersister.Default.getInstance().persist(ea);
    // Submitting the evidence area moves its response from Pending to Received.
    EvidenceAreaManagerExFactory.getInstance().submitForReview(ea);
    assertEquals(1, responses.getResponses(back.getId(), Response.Status.Received, null).size());
    // The first of the deployment's associated courses is the course it was created in.
    assertEquals(course.getId(), responses.getAssociatedCourses(back, null).get(0).getId());

    // once the deployment has ended, the other response is refused
    Response second = pending.get(1);
    InternalDeploymentManagerFactory.getInstance().stopDeployment(back.getId(), null);
    // Validation names the reason, DeploymentEnded, and registration fails as closed rather than
    // recording the response.
    assertEquals(ResponseManager.ValidationResult.DeploymentEnded, responses.validateResponse(second, null));
    assertEquals(ResponseManager.RegistrationResult.ResponseClosedFailure, responses.registerResponse(second, null));
  }

  @Test
  void aRecipientListReadsBackTheUserAndCourseIdsOfItsRecipients() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Course course = new Course();
    course.setCourseId("t6lc_" + s);
    course.setBatchUid("t6lc_" + s);
    course.setTitle("Listed in");
    CourseDbPersister.Default.getInstance().persist(course);
    User student = newUser("t6l_" + s);
    RecipientImpl r = new RecipientImpl();
    r.setUserId(student.getId());
    r.setCourseId(course.getId());
    RecipientListImpl list = new RecipientListImpl();
    list.setName("Listed " + s);
    list.setRecipients(new ArrayList<Recipient>(List.of(r)));
    RecipientListDbPersister.Default.getInstance().persist(list, null);
    // Loaded by list id; the single recipient comes back first with both of its ids intact.
    Recipient back = RecipientListDbLoader.Default.getInstance().loadById(list.getId(), null).getRecipients().get(0);
    assertEquals(student.getId(), back.getUserId());
    assertEquals(course.getId(), back.getCourseId());
  }

  /** Creates a deployment of the template in the course for the students and starts it. */
  private static DeploymentReport startDeployment(EvidenceAreaTemplate t, Course course, String name, User... students)
      throws Exception
  {
    // Delegates with a fresh Deployment, for callers that set no e-mail fields.
    return startDeployment(new Deployment(), t, course, name, students);
  }

  /**
   * Sets the name, the course, the instrument type and the template's key as collection key. It
   * then creates the deployment, lets the template handle the creation, maps a recipient list of
   * the students with their addresses, and starts the deployment. The deployment must be created
   * before the mapping, because the mapping needs its id.
   */
  private static DeploymentReport startDeployment(Deployment d, EvidenceAreaTemplate t, Course course, String name,
      User... students) throws Exception
  {
    d.setName(name);
    d.setContextId(course.getId());
    d.setInstrumentType(t.getInstrumentType().getKey());
    d.setDeploymentCollectionKey(t.getInstrumentKey());
    InternalDeploymentManagerFactory.getInstance().createDeployment(d, null);
    // The template is told of the new deployment before the recipients are mapped.
    t.handleDeploymentCreate(d, null);
    RecipientListImpl list = new RecipientListImpl();
    list.setName("Students " + name);
    List<Recipient> recipients = new ArrayList<Recipient>();
    for (User student : students)
    {
      RecipientImpl r = new RecipientImpl();
      r.setUserId(student.getId());
      r.setCourseId(course.getId());
      // Addresses are copied so that an e-mail deployment has somewhere to send.
      r.setEmailAddress(student.getEmailAddress());
      recipients.add(r);
    }
    list.setRecipients(recipients);
    RecipientListDbPersister.Default.getInstance().persist(list, null);
    RecipientListMappingDbPersister.Default.getInstance().persist(new RecipientListMapping(list.getId(), d.getId()), null);
    // The returned report counts the notifications and e-mails of this start.
    return InternalDeploymentManagerFactory.getInstance().startDeployment(d.getId(), DeploymentUrlManagerFactory.getInstance(), null);
  }

  @Test
  void aDeploymentByEmailCountsARecipientWithAnInvalidAddressAsFailedOnly() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Course course = new Course();
    course.setCourseId("t6ec_" + s);
    course.setBatchUid("t6ec_" + s);
    course.setTitle("Mailed to");
    CourseDbPersister.Default.getInstance().persist(course);
    User student = newUser("t6es_" + s);
    student.setEmailAddress("not an address");
    // Persisted again so the stored user also carries the invalid address, which the helper copies
    // into the recipient.
    UserDbPersister.Default.getInstance().persist(student);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(student.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    EvidenceAreaTemplate t = new EvidenceAreaTemplate();
    t.setTitle("Mailed " + s);
    t.setAvailable(true);
    t.setInstrumentKey(DeploymentManagerFactory.getInstance().createUniqueInstrumentKey());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(t);

    Deployment d = new Deployment();
    // Marks the deployment for e-mail, with a sender, a subject and a message.
    d.setIsEmailDeployment(true);
    d.setEmailFrom("sender@example.com");
    d.setEmailSubject("Your evidence");
    d.setEmailMessage("Please collect it");
    DeploymentReport report = startDeployment(d, t, course, "Mailed " + s, student);
    // The one recipient counts as a failed notification only: there is no successful notification
    // and no e-mail sent.
    assertEquals(1, report.getFailedNotificationsCount());
    assertEquals(0, report.getSuccessfulNotificationsCount());
    assertEquals(0, report.getSuccessfulEmailCount());
  }

  @Test
  void anInstantEvaluationTemplateLinksItsRubricOncePerSubmissionAndStaysOutOfTheOtherTemplates() throws Exception
  {
    TestPlatform.start();
    String s = Long.toString(System.nanoTime());
    Course course = new Course();
    course.setCourseId("t6ic_" + s);
    course.setBatchUid("t6ic_" + s);
    course.setTitle("Evaluated in");
    CourseDbPersister.Default.getInstance().persist(course);
    User student = newUser("t6is_" + s);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(student.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    EvidenceAreaTemplate t = new EvidenceAreaTemplate();
    t.setTitle("Instant " + s);
    t.setAvailable(true);
    // Marks the template for instant evaluation, the case in which deployments get the rubric when
    // they start.
    t.setInstantEvalInd(true);
    t.setInstrumentKey(DeploymentManagerFactory.getInstance().createUniqueInstrumentKey());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(t);
    // A numeric, active rubric in the course, which is persisted and then associated with the
    // template by id.
    Rubric rubric = new Rubric(course.getId(), course.getId(), "Rubric " + s, "", Rubric.Type.NUMERIC, 1,
        Rubric.Status.ACTIVE, false, student.getId(), null, 10f, null, false);
    RubricDbPersister.Default.getInstance().persist(rubric);
    RubricAssociationManager.getInstance().createNewRubricAssociation(rubric.getId(), t.getId());

    // each start evaluates the deployment's own evidence areas at once: every one of them gets
    // the template's rubric, and none gets it twice
    startDeployment(t, course, "First " + s, student);
    // A second start of the same template for the same student; if a link were added again to
    // earlier evidence areas, it would show up as a repeated id.
    startDeployment(t, course, "Second " + s, student);
    List<Id> evaluated = new ArrayList<Id>();
    for (RubricLink link : RubricLinkDbLoader.Default.getInstance().loadAllByRubricId(rubric.getId()))
    {
      // Each link's evaluation entity id is collected; these are the evidence areas that received
      // the rubric.
      evaluated.add(link.getEvalEntityId());
    }
    assertFalse(evaluated.isEmpty());
    // Equal sizes mean no evaluated id repeats. Links to ids x and y give a set size of 2 and a
    // list size of 2, while x twice would give 1 against 2.
    assertEquals(new HashSet<Id>(evaluated).size(), evaluated.size());

    // the templates that are not evaluated at once leave it out, with no search filter too
    EvidenceAreaTemplate later = new EvidenceAreaTemplate();
    // This template is persisted without the instant-evaluation flag.
    later.setTitle("Reviewed " + s);
    later.setAvailable(true);
    later.setInstrumentKey(DeploymentManagerFactory.getInstance().createUniqueInstrumentKey());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(later);
    List<Id> offered = new ArrayList<Id>();
    // Null arguments apply no further filter; the student is offered the later template but not
    // the instant one.
    for (Instrument i : EvidenceAreaTemplateManagerFactory.getInstance().loadByUserIdAndInstantEvaInd(student.getId(), null, null, null))
    {
      // Results come back typed as Instrument and are cast back to read the template ids.
      offered.add(((EvidenceAreaTemplate) i).getId());
    }
    assertTrue(offered.contains(later.getId()));
    assertFalse(offered.contains(t.getId()));
  }
}
